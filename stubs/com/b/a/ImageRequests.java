// Stand-in for Glide's RequestManager as the sources chain it after d_2.a/c:
// b(...) loads a File, a drawable resource id or a Bitmap (RequestManager.load).
package com.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.RequestManager;

import java.io.File;

public final class ImageRequests {
    private final RequestManager manager;

    ImageRequests(RequestManager manager) {
        this.manager = manager;
    }

    public ImageRequest b(File file) {
        return new ImageRequest(manager.load(file));
    }

    public ImageRequest b(int resourceId) {
        return new ImageRequest(manager.load(resourceId));
    }

    public ImageRequest b(Bitmap bitmap) {
        return new ImageRequest(manager.load(bitmap));
    }
}
