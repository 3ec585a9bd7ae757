// Stand-in for Glide's DiskCacheStrategy under its short name: b is NONE (nothing cached on disk,
// so an image file changed under the same path, e.g. after a crop, is read again).
package com.b.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class i {
    public static final DiskCacheStrategy b = DiskCacheStrategy.NONE;

    private i() {
    }
}
