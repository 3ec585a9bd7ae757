// Stand-in for the download library's response header type: carries one HTTP response header
// as loopj's httpclient (cz.msebera.android.httpclient.Header) gives it.
package http.client.message.header;

import cz.msebera.android.httpclient.Header;

public class ResponseHeader {
    private final Header header;

    public ResponseHeader(Header header) {
        this.header = header;
    }
}
