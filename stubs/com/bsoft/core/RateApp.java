// Stand-in for the ad library's rate dialog (its native ad is not shown): a plain AlertDialog.
// Its Close button calls RateAppListener.onClose(); a Later button, when enabled, only dismisses it.
package com.bsoft.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class RateApp {
    private final AlertDialog dialog;

    private RateApp(Builder builder) {
        final RateAppListener listener = builder.listener;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context)
                .setTitle("Rate this app")
                .setCancelable(builder.cancelable)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        listener.onClose();
                    }
                });
        if (builder.laterEnabled) {
            dialogBuilder.setNegativeButton("Later", null);
        }
        dialog = dialogBuilder.create();
    }

    public void show() {
        dialog.show();
    }

    public static final class Builder {
        private final Context context;
        private final RateAppListener listener;
        private boolean cancelable = true;
        private boolean laterEnabled = true;

        public Builder(Context context, String nativeAdId, RateAppListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setLaterEnabled(boolean laterEnabled) {
            this.laterEnabled = laterEnabled;
            return this;
        }

        public RateApp build() {
            return new RateApp(this);
        }
    }
}
