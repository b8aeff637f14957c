/*
 * Pairs the Authorization header name with an implementation-supplied encoding of that header's
 * value.
 */
package nl.melbetra.support.networking.http.authentication;

public interface IHttpAuthorization {

  String HEADER_NAME = "Authorization";

  String encodeAuthorization();

}
