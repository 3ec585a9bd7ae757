/*
 * Startup screen that makes sure read/write storage permission is granted before preparing the
 * app, then opens MainActivity. It overrides hooks of its base StartActivity: the layout id, init,
 * the full ad id, and startMainActivity. initViews runs only once permission is held. It opens the
 * database and preferences once per process, loads the full ad, creates the app's folders on
 * external storage, and then shows the loading animation. Until then the animation stays hidden,
 * and a permission callback or a returning result is what calls initViews.
 */
package com.github.zalratec.pdf.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.StartActivity;
import com.github.zalratec.core.model.manager.DatabaseManager;
import com.github.zalratec.core.util.PreferenceHelper;
import com.github.zalratec.pdf.base.PermissionHelper;
import com.github.zalratec.pdf.ui.view.LVCircularSmile;

import java.io.File;

public class SplashScreenActivity extends StartActivity {
    private LVCircularSmile mLVCircularSmile;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash_screen;
    }

    @Override
    protected void init() {
        mLVCircularSmile = findViewById(R.id.lv_circularSmile);
        // true means permission is already held, so setup runs at once. Otherwise the callback
        // passed in runs initViews from onPermissionsGranted.
        if (PermissionHelper.checkReadWritePermission(this,
                new PermissionHelper.IPermission() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        initViews();
                    }
                })) {
            initViews();
        } else {
            mLVCircularSmile.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // The singleton check keeps a repeated initViews call, after a grant or a returned result,
        // from reopening the database. Preferences are opened only together with that first
        // database init.
        if (!DatabaseManager.getInstance().isInitialized()) {
            DatabaseManager.getInstance().init(getApplicationContext());
            PreferenceHelper.open(getApplicationContext(), getApplicationContext().getPackageName() +
                    "_preference", Context.MODE_PRIVATE);
        }

        // Unlike the guarded setup above, this runs on every initViews call.
        loadFullAd();

        // Each folder is checked with exists before mkdirs, so repeat calls create nothing new.
        // mkdirs also creates missing parents, so the first PdfReaderV2 path brings in
        // PdfReaderV2, and the first Tool path brings in PdfReaderV2/Tool.
        File file = new File(Environment.getExternalStorageDirectory(), ".SaveDataPdfV2");
        if (!file.exists()) {
            file.mkdirs();
        }

        // The leading slash does not make the child path absolute: File(parent, child) still
        // resolves it under the external storage root.
        File createByText = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/CreateByText/");
        if (!createByText.exists()) {
            createByText.mkdirs();
        }

        File createByImage = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/CreateByImage/");
        if (!createByImage.exists()) {
            createByImage.mkdirs();
        }

        File createByDocument = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/CreateByDocument/");
        if (!createByDocument.exists()) {
            createByDocument.mkdirs();
        }

        File pdfToWord = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/PdfToWord/");
        if (!pdfToWord.exists()) {
            pdfToWord.mkdirs();
        }

        File screenShot = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/ScreenShot/");
        if (!screenShot.exists()) {
            screenShot.mkdirs();
        }

        File split = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Split/");
        if (!split.exists()) {
            split.mkdirs();
        }

        File merge = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Merge/");
        if (!merge.exists()) {
            merge.mkdirs();
        }

        File rotate = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Rotate/");
        if (!rotate.exists()) {
            rotate.mkdirs();
        }

        File deleteF = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Delete/");
        if (!deleteF.exists()) {
            deleteF.mkdirs();
        }

        File reorder = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/Reorder/");
        if (!reorder.exists()) {
            reorder.mkdirs();
        }

        File lockPdf = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/LockPDF/");
        if (!lockPdf.exists()) {
            lockPdf.mkdirs();
        }

        File unLockPdf = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/Tool/UnLockPDF/");
        if (!unLockPdf.exists()) {
            unLockPdf.mkdirs();
        }

        // Made visible only at the end of setup. This reverses the GONE set in init or
        // onActivityResult when permission was missing.
        mLVCircularSmile.setVisibility(View.VISIBLE);
        mLVCircularSmile.setViewColor(Color.rgb(144, 238, 146));
        mLVCircularSmile.startAnim(1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000, the permission check and callback are repeated, and initViews
        // runs if the check now passes. Any other code hides the animation. Extra initViews calls
        // only repeat the ad load and the animation, because the database guard and the exists
        // checks skip the rest.
        switch (requestCode) {
            case 1000: {
                if (PermissionHelper.checkReadWritePermission(this,
                        new PermissionHelper.IPermission() {
                            @Override
                            public void onPermissionsGranted(int requestCode) {
                                initViews();
                            }
                        })) {
                    initViews();
                }
            }
            break;
            default:
                mLVCircularSmile.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected String getFullAdId() {
        return getString(R.string.full_admob);
    }

    @Override
    protected void startMainActivity() {
        // The view is null only if init has not assigned it yet.
        if (mLVCircularSmile != null) {
            mLVCircularSmile.stopAnim();
        }
        startActivity(new Intent(this, MainActivity.class));
    }
}
