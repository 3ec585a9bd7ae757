// Stand-in for the download library's response header type: one per HTTP response header that
// loopj's httpclient gives (the callers read nothing from it).
package http.client.message.header;

public class ResponseHeader {
}
