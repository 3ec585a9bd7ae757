// Stand-in for Glide's RequestOptions under its short name: m() centre-crops, h(id) sets the
// placeholder drawable, b(strategy) sets the disk cache strategy, e(skip) skips the memory cache.
package com.b.a.h;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class g extends RequestOptions {

    public g m() {
        return (g) centerCrop();
    }

    public g h(int resourceId) {
        return (g) placeholder(resourceId);
    }

    public g b(DiskCacheStrategy strategy) {
        return (g) diskCacheStrategy(strategy);
    }

    public g e(boolean skip) {
        return (g) skipMemoryCache(skip);
    }
}
