package com.github.zalratec.pdf.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's fragments. The same fragments are hosted by MainActivity and ReaderActivity,
 * so the host is kept as an AppCompatActivity.
 */
public class BaseFragment extends Fragment {

    protected AppCompatActivity mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is not an AppCompatActivity.
        mContext = (AppCompatActivity) context;
    }
}
