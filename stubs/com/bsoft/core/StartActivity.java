// Stand-in for the ad library's splash base activity: sets getLayoutResId() as content and calls
// init(). loadFullAd() finds no ad (none is ever loaded), so it posts startMainActivity() to the
// main thread and finishes the splash after it.
package com.bsoft.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

public abstract class StartActivity extends AppCompatActivity {

    protected abstract int getLayoutResId();

    protected abstract void init();

    protected abstract String getFullAdId();

    protected abstract void startMainActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        init();
    }

    protected void loadFullAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                startMainActivity();
                finish();
            }
        });
    }
}
