/*
 * Shows one image file with its name and lets the user crop it with uCrop or print it. The path
 * and name come in as fragment arguments and are loaded into the view with Glide. cropImage picks
 * a new timestamped JPEG target under external storage, stores it in newpath and newName, and
 * starts the crop screen. updateUI then makes that target the current file and reloads the view.
 * The target is written to saved state so it outlives a recreation between those two calls.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.print.PrintHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;

public class EditPhotoFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "EditPhotoFragment";

    /**
     * Bundle keys: the first two carry the arguments from newInstance, the last two carry the
     * pending crop target through saved state.
     */
    private static final String FILE_PATH_PHOTO = "FILE_PATH_PHOTO";
    private static final String FILE_NAME_PHOTO = "FILE_NAME_PHOTO";
    private static final String NEW_PATH_PHOTO = "NEW_PATH_PHOTO";
    private static final String NEW_NAME_PHOTO = "NEW_NAME_PHOTO";

    private View parentEditPhoto;
    private ImageView ivHideEditPhoto;
    private ImageView imgDisplay;
    private TextView tvEditPhoto;

    private FloatingActionMenu menu_function;
    private FloatingActionButton function_edit;
    private FloatingActionButton function_print;

    /**
     * filePath and fileName describe the image on screen; newpath and newName stay empty until
     * cropImage sets them.
     */
    private String filePath = "";
    private String fileName = "";
    private String newpath = "";
    private String newName = "";

    private FullAdHelper admobFullHelper = null;

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.show();
        }
    }

    private void initAdmob() {
        // Auto-show is off, so the ad loaded here only appears when showFullAds is called.
        admobFullHelper = FullAdHelper.with(getContext()).setEnabled(true).setAdUnitId(getString(R.string.full_admob)).setAutoShow(false);
        admobFullHelper.load();
    }

    public static EditPhotoFragment newInstance(String filePath, String fileName) {
        EditPhotoFragment fragment = new EditPhotoFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH_PHOTO, filePath);
        args.putString(FILE_NAME_PHOTO, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH_PHOTO);
            fileName = getArguments().getString(FILE_NAME_PHOTO);
        }
        // The crop target survives a recreation of the host while the crop screen is open.
        if (savedInstanceState != null) {
            newpath = savedInstanceState.getString(NEW_PATH_PHOTO, "");
            newName = savedInstanceState.getString(NEW_NAME_PHOTO, "");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NEW_PATH_PHOTO, newpath);
        outState.putString(NEW_NAME_PHOTO, newName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        initAdmob();

        parentEditPhoto = view.findViewById(R.id.parentEditPhoto);
        ivHideEditPhoto = view.findViewById(R.id.ivHideEditPhoto);
        imgDisplay = view.findViewById(R.id.imgDisplay);
        tvEditPhoto = view.findViewById(R.id.tvEditPhoto);
        menu_function = view.findViewById(R.id.menu_function_edit);
        function_edit = view.findViewById(R.id.function_edit);
        function_print = view.findViewById(R.id.function_print);

        menu_function.setClosedOnTouchOutside(true);
        File imgFile = new File(filePath);
        // Both Glide caches are skipped so the file is read from disk on each load rather than
        // served from an earlier cached copy.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_pdf).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(mContext).load(imgFile).apply(options).into(imgDisplay);
        tvEditPhoto.setText(fileName);
    }

    private void setListener() {
        ivHideEditPhoto.setOnClickListener(this);
        function_edit.setOnClickListener(this);
        function_print.setOnClickListener(this);
        parentEditPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHideEditPhoto:
                mContext.onBackPressed();
                break;
            case R.id.function_edit:
                // The crop screen is launched before the menu is closed; both run in the same
                // click.
                cropImage();
                if (menu_function != null) {
                    if (menu_function.isOpened()) {
                        menu_function.close(true);
                    }
                }
                // The parity of the current millisecond decides, so an ad is shown on roughly
                // every other edit tap.
                if (System.currentTimeMillis() % 2 == 0) {
                    showFullAds();
                }
                break;
            case R.id.function_print:
                doPhotoPrint();
                if (menu_function != null) {
                    if (menu_function.isOpened()) {
                        menu_function.close(true);
                    }
                }
                break;
        }
    }

    private void cropImage() {
        Uri sourceUri = Uri.fromFile(new File(filePath));

        // The output folder is created when missing, because uCrop writes its result into it.
        File f = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/ScreenShot/");
        if (!f.exists()) {
            f.mkdirs();
        }

        // The name comes from the clock in milliseconds, e.g. 12345 gives IMG_12345 and a file
        // IMG_12345.jpg in the screenshot folder.
        newName = "IMG_" + System.currentTimeMillis();
        // newpath is built from the same folder and name as imgCrop, so it points at the file
        // uCrop will write.
        newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/ScreenShot/" + newName + ".jpg";
        File imgCrop = new File(f, newName + ".jpg");
        Uri destinationUri = Uri.fromFile(imgCrop);

        // uCrop runs in its own activity and returns its result to the host activity under
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri).start(mContext, UCrop.REQUEST_CROP);
    }

    private void doPhotoPrint() {
        PrintHelper printHelper = new PrintHelper(mContext);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.setOrientation(PrintHelper.ORIENTATION_PORTRAIT);
        try {
            // filePath serves as both the print job name and the image source; a
            // FileNotFoundException is only logged, and no print dialog opens.
            printHelper.printBitmap(filePath, Uri.fromFile(new File(filePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the crop target from cropImage as the current file; with the initial empty newpath,
     * filePath becomes empty too.
     */
    public void updateUI() {
        filePath = newpath;
        fileName = newName;
        // The new file is passed to PDFUtil.scanMediaStore before it is displayed.
        PDFUtil.scanMediaStore(mContext, filePath);
        File imgFile = new File(filePath);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_pdf).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        Glide.with(mContext).load(imgFile).apply(options).into(imgDisplay);
        tvEditPhoto.setText(fileName);
    }
}
