package com.github.zalratec.core.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity that owns a presenter. The presenter exists once super.onCreate has returned; the
 * activity sets its own layout.
 */
public abstract class BaseMvpActivity<P> extends AppCompatActivity {
    protected P mvpPresenter;

    protected abstract P setPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is null until super.onCreate has returned, so subclasses may use
        // mvpPresenter only after that call.
        mvpPresenter = setPresenter();
    }
}
