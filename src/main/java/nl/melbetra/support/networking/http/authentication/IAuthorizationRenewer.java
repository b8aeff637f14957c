/*
 * Declares one operation that renews authorization and reports success or failure to a
 * SimpleCallback.
 */
package nl.melbetra.support.networking.http.authentication;

import nl.melbetra.support.networking.http.callbacks.SimpleCallback;

public interface IAuthorizationRenewer {

  void renewAuthorization(SimpleCallback callback);

}
