// Stand-in for Glide's entry point (Glide.with) under the short name the sources use:
// a(Activity) and c(Context) hand on to com.bumptech.glide.Glide.with.
package com.b.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public final class d_2 {

    private d_2() {
    }

    public static ImageRequests a(Activity activity) {
        return new ImageRequests(Glide.with(activity));
    }

    public static ImageRequests c(Context context) {
        return new ImageRequests(Glide.with(context));
    }
}
