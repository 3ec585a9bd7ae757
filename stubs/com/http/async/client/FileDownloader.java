// Stand-in for the download library's file downloader: download(url, handler) hands on to
// loopj's AsyncHttpClient GET, whose body the handler saves to a file.
package com.http.async.client;

import com.loopj.android.http.AsyncHttpClient;

public class FileDownloader {
    private final AsyncHttpClient client = new AsyncHttpClient();

    public void download(String url, FileResponseHandler responseHandler) {
        client.get(url, responseHandler.handler);
    }
}
