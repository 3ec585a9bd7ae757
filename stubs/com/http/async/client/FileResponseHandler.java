// Stand-in for the download library's file response handler: hands on to loopj's
// FileAsyncHttpResponseHandler, which saves the response body into a temporary file in the
// context's cache dir and calls onSuccess/onFailure on the thread that made the handler.
package com.http.async.client;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import http.client.message.header.ResponseHeader;

public abstract class FileResponseHandler {
    final FileAsyncHttpResponseHandler handler;

    public FileResponseHandler(Context context) {
        handler = new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                FileResponseHandler.this.onFailure(statusCode, wrap(headers), throwable, file);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                FileResponseHandler.this.onSuccess(statusCode, wrap(headers), file);
            }
        };
    }

    public abstract void onFailure(int statusCode, ResponseHeader[] headers, Throwable e, File file);

    public abstract void onSuccess(int statusCode, ResponseHeader[] headers, File file);

    private static ResponseHeader[] wrap(Header[] headers) {
        // loopj passes no headers when the request failed before any response came.
        if (headers == null) {
            return null;
        }
        ResponseHeader[] result = new ResponseHeader[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new ResponseHeader();
        }
        return result;
    }
}
