/*
 * Stand-in for the Notificare push SDK (see Notificare.java): the error its calls report.
 */
package re.notifica;

public class NotificareError extends Exception {
}
