/*
 * Builds an Authorization header value from the stored token by putting the Bearer scheme and one
 * space in front of it.
 */
package nl.melbetra.support.networking.http.authentication;

public class BearerAuthentication implements IHttpAuthorization {

  private String bearerToken;

  public BearerAuthentication(String bearerToken) {
    this.bearerToken = bearerToken;
  }

  @Override
  public String encodeAuthorization() {
    return String.format("Bearer %s", bearerToken);
  }
}
