/*
 * Supplies a request body as a string, together with the content type that describes it.
 */
package nl.melbetra.support.networking.http.body;

public interface IHttpBodyEncoder {

  String getContentType();

  String encodeBody();

}
