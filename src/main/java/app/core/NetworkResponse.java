/*
 * An immutable result of a network request holding the URL, status code, header map, body bytes
 * and etag; the connected flag is accepted but not kept.
 */
package app.core;

import java.util.Map;

public final class NetworkResponse {
    public final byte[] body;
    public final String etag;
    public final Map headers;
    public final String url;
    public final int statusCode;

    public NetworkResponse(String url, int statusCode, Map headers,
                           byte[] body, String etag, boolean connected) {
        this.url = url;
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.etag = etag;
    }
}
