// Stand-in for Glide's RequestBuilder as the sources chain it: a(g) applies request options
// (RequestBuilder.apply), a(ImageView) shows the image in the view (RequestBuilder.into).
package com.b.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.b.a.h.g;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ViewTarget;

public final class ImageRequest {
    private RequestBuilder<Drawable> builder;

    ImageRequest(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public ImageRequest a(g options) {
        builder = builder.apply(options);
        return this;
    }

    public ViewTarget<ImageView, Drawable> a(ImageView view) {
        return builder.into(view);
    }
}
