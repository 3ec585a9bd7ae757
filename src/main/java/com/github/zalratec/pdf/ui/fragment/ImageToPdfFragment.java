/*
 * A fragment that lists the PDFs kept in one folder on external storage and builds new PDFs from
 * images picked in a gallery. Tapping the FAB or the empty-state layout checks permissions and
 * opens the picker. Accepted image paths go into tempUris, and showDialogTitlePDF copies them into
 * imagesUri and asks for a title. CreatingPdf then writes each image onto its own A4 page under
 * root. When it finishes, LoadPdfTask reloads listPDF and MainActivity's handler is told to
 * refresh too. Sorting and column choices are stored through PrefUtils, and a full-screen ad is
 * shown whenever a list item is clicked.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.github.zalratec.application.MyApplication;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;
import com.github.zalratec.pdf.utils.gallery.MyGalleryLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh, click, popup-menu and adapter listener for itself, so every view and the
 * adapter call back into this one object.
 */
public class ImageToPdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, ListPDFAdapter.onAdapterListPdfListener {
    private static  final String TAG = "ImageToPdfFragment";
    private View parentImageToPDF;
    private ImageView ivHideImageToPdf;
    private ImageView ivSettingImageToPdf;
    private ImageView ivColumnImageToPdf;
    private ImageView ivSortImageToPdf;

    /**
     * Backing list handed to the adapter. It is only cleared and refilled in place, so the adapter
     * keeps seeing the same instance.
     */
    private ArrayList<PDF> listPDF = new ArrayList<>();
    /**
     * Paths accepted from the most recent gallery pick. It is cleared before the picker opens and
     * again when each result arrives.
     */
    private ArrayList<String> tempUris = new ArrayList<>();
    /**
     * Paths the running or next CreatingPdf reads. It is a separate list so a new pick can refill
     * tempUris without touching this one.
     */
    private ArrayList<String> imagesUri = new ArrayList<>();
    /**
     * Per-image byte limit: 20 * 1024 * 1024 = 20,971,520 bytes, which matches the "20mb" in the
     * toast.
     */
    private final long MAX_SIZE = 20*1024*1024;
    private final static int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT = 1111;
    /**
     * Only this write permission is checked before picking, although the request also asks for
     * read and camera.
     */
    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Absolute folder path ending in a slash, set in setUpViews. Both tasks and the title dialog
     * join file names straight onto it.
     */
    private String root;
    private ProgressDialog progressDialog;
    private LinearLayout layoutCreateImageToPDF;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeImageToPdf;
    private ListPDFAdapter adapter;

    private FullAdHelper admobFullHelper = null;
    private FrameLayout admod;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_to_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // setUpViews must run before setListener, because the listeners are attached to views that
        // setUpViews finds.
        super.onViewCreated(view, savedInstanceState);
        setUpViews(view);
        setListener();

    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_image_to_pdf);
        // The banner is set up first, then the full-screen helper is loaded so it is ready by the
        // first item click.
        AppUtil.initAd(mContext, admod);
        initAdmob();
        parentImageToPDF = view.findViewById(R.id.parentImageToPDF);
        ivHideImageToPdf = view.findViewById(R.id.ivHideImageToPdf);
        ivSettingImageToPdf = view.findViewById(R.id.ivSettingImageToPdf);
        ivColumnImageToPdf = view.findViewById(R.id.ivColumnImageToPdf);
        ivSortImageToPdf = view.findViewById(R.id.ivSortImageToPdf);
        layoutCreateImageToPDF = view.findViewById(R.id.layoutCreateImageToPDF);
        fab = view.findViewById(R.id.fabImageToPdf);
        recyclerView = view.findViewById(R.id.rvImageToPdf);
        swipeImageToPdf = view.findViewById(R.id.swipeImageToPdf);
        // The adapter gets listPDF itself, so displayPdfList only needs notifyDataSetChanged after
        // changing it.
        adapter = new ListPDFAdapter(mContext, listPDF, Constant.FRAGMENT_IMAGE_TO_PDF).
                setListener(ImageToPdfFragment.this);
        // The stored column preference picks a single-column list or a three-column grid.
        // updateColumsList repeats this choice later.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
        // root has to be set before LoadPdfTask runs, because the task reads it on its background
        // thread.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() +"/PdfReaderV2/CreateByImage/";
        // The progress dialog is built here once and is only shown and hidden later.
        initDialog();

        new LoadPdfTask().execute();
    }

    private void setListener() {
        parentImageToPDF.setOnClickListener(this);
        ivHideImageToPdf.setOnClickListener(this);
        ivSettingImageToPdf.setOnClickListener(this);
        ivSortImageToPdf.setOnClickListener(this);
        ivColumnImageToPdf.setOnClickListener(this);
        layoutCreateImageToPDF.setOnClickListener(this);
        fab.setOnClickListener(this);
        swipeImageToPdf.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up or not moving (dy <= 0) shows the FAB, and scrolling down hides it.
                if (dy <= 0) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }           }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the column icon back in line with the stored preference, which may have changed
        // while the fragment was away.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            ivColumnImageToPdf.setImageResource(R.drawable.ic_column1);
        } else {
            ivColumnImageToPdf.setImageResource(R.drawable.ic_column2);
        }
    }

    @Override
    public void onRefresh() {
        // Each refresh starts a fresh task, since an AsyncTask instance can run only once.
        new LoadPdfTask().execute();
    }

    /**
     * Rebuilds the layout manager from the current preference. The adapter is set again so the new
     * manager lays out the same items.
     */
    public void updateColumsList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // The FAB and the empty-state layout both lead to startAddingImages. The settings icon and
        // the parent view have listeners but no case here, so clicks on them do nothing.
        switch (v.getId()) {
            case R.id.fabImageToPdf:
                startAddingImages();
                break;
            case R.id.ivColumnImageToPdf:
                toggleColumnList();
                break;
            case R.id.ivHideImageToPdf:
                mContext.onBackPressed();
                break;
            case R.id.ivSortImageToPdf:
                showPopupSortBy(v);
                break;
            case R.id.layoutCreateImageToPDF:
                startAddingImages();
                break;
        }
    }

    void startAddingImages() {
        // Runtime permissions exist only from Android M on. Older versions go straight to the
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!MyApplication.hasPermissions(mContext, PERMISSIONS)) {
                requestPermissions(new String[]
                        {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA
                        }, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT);
            } else {
                selectImages();
            }
        } else {
            selectImages();
        }
    }

    /**
     * The picker opens only if the write permission was granted, whatever happened to read and
     * camera. Otherwise a toast explains why it did not open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE_RESULT) {
            if (MyApplication.hasPermissions(mContext, PERMISSIONS)) {
                selectImages();
            }
            else {
                Toast.makeText(mContext, R.string.toast_insufficient_permissions, Toast.LENGTH_LONG).show();
            }
      }
    }



    private void selectImages() {
        //xu ly ket qua chon anh
        GalleryFinal.OnHanlderResultCallback callBack = new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // 562 is the request code passed to MyGalleryLib.display below, so only results of
                // this picker are handled.
                if (requestCode == 562) {
                    tempUris.clear();
                    StringBuilder unreadablePaths = new StringBuilder();
                    // Each picked file falls into one of three cases: bounds can't be decoded, it
                    // is larger than MAX_SIZE, or it is accepted into tempUris.
                    for (int i = 0; i < resultList.size(); i++) {
                        String imagePath = resultList.get(i).getPhotoPath();
                        Uri imageUri = Uri.fromFile(new File(imagePath));
                        // A null resolution means BitmapFactory could not read the image's
                        // dimensions.
                        if (getResolution(imageUri.getPath()) == null ) {
                            unreadablePaths.append(imageUri.getPath());
                            unreadablePaths.append("\n");
                        } else if (new File(imagePath).length() > MAX_SIZE) {
                            Toast.makeText(mContext, getString(R.string.image_size_limit) + ",  20mb", Toast.LENGTH_SHORT).show();
                        } else {
                            // The path goes through Uri.fromFile and back out with getPath, so
                            // tempUris holds plain file paths.
                            tempUris.add(imageUri.getPath());
                        }
                    }
                    // If any file was unreadable, the toast lists those paths and no title dialog
                    // opens, even when other images were accepted.
                    if (!unreadablePaths.toString().isEmpty()){
                        Toast.makeText(mContext, "2131623997: " + unreadablePaths, Toast.LENGTH_LONG).show();
                    } else if (tempUris.size() > 0){
                        Toast.makeText(getActivity(), R.string.toast_images_added, Toast.LENGTH_SHORT).show();
                            showDialogTitlePDF();
                    }
                    else {
                        Toast.makeText(getActivity(), R.string.toast_no_images, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
                Toast.makeText(mContext, getString(R.string.open_gallery_fail), Toast.LENGTH_LONG).show();
            }
        };
        // Clearing here as well means an old pick can't carry into a picker session that fails.
        tempUris.clear();
        // The second argument and the callback decide how the picker returns its results. 562 must
        // match the check in onHanlderSuccess.
        MyGalleryLib.display(getActivity(), true, callBack, 562);
    }

    private void showDialogTitlePDF() {
        // imagesUri is filled from the current selection only when it is empty. CreatingPdf and
        // Cancel clear it, so each title dialog uses the pick that opened it.
        if (imagesUri.size() == 0) {
            // Both lists empty means there is nothing to convert, so no dialog opens.
            if (tempUris.size() == 0) {
                Toast.makeText(getActivity(), R.string.toast_no_images, Toast.LENGTH_LONG).show();
                return;
            }
            // clone gives a shallow copy. Clearing tempUris later leaves this list's entries
            // alone, and the path strings are immutable.
            imagesUri = (ArrayList<String>) tempUris.clone();
        }


        final AlertDialog.Builder b = new AlertDialog.Builder(mContext);
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_rename_book, null);
        b.setView(convertView);

        final AlertDialog dialog = b.create();
        // Only the Cancel or OK buttons close the dialog. Cancel also clears imagesUri.
        dialog.setCanceledOnTouchOutside(false);

        TextView tvRename = convertView.findViewById(R.id.tvRename);
        final TextView tvRenameCancel = convertView.findViewById(R.id.tvRenameCancel);
        final TextView tvRenameOk = convertView.findViewById(R.id.tvRenameOk);
        final EditText edtRenameFile = convertView.findViewById(R.id.edtRename);
        // PDFUtil.filter limits what can be typed into the title field.
        edtRenameFile.setFilters(new InputFilter[]{PDFUtil.filter});

        tvRename.setText(getString(R.string.please_enter_title));
        tvRenameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagesUri.clear();
                dialog.dismiss();
            }
        });

        tvRenameOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName = edtRenameFile.getText().toString().trim();
                // The path is built from the trimmed name. For example, "Trip" under root becomes
                // root + "Trip.pdf".
                final String path = root + fileName + ".pdf";
                // An empty or whitespace-only name shows the blank-name toast and keeps the dialog
                // open.
                if (edtRenameFile.getText() != null && !fileName.isEmpty() ) {
                    // Names longer than 100 characters after trimming are rejected before any file
                    // check.
                    if (fileName.length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT ).show();
                    } else if (checkFileExists(new File(root), path)) {
                        Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT ).show();
                    } else {
                        try {
                            // The progress dialog is shown before the task starts. The task's
                            // onPostExecute hides it.
                            showDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // imagesUri is still filled at this point. CreatingPdf reads it on its
                        // background thread and clears it when done.
                        new CreatingPdf(path).execute();
                        KeyboardUtil.hideKeyboard(mContext, edtRenameFile);
                        dialog.dismiss();
                    }
                    } else {
                        Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_LONG ).show();
                    }
                }

        });
        dialog.show();
    }



    /**
     * Returns true only when a file directly inside dir has exactly this absolute path, compared
     * case-sensitively. A missing or unreadable dir gives a null listing and so false.
     */
    public  boolean checkFileExists(File dir, String path) {
        File[] listFile = dir.listFiles();
        if (listFile == null) {
            return false;
        }
        for (File f : listFile) {
            if (f != null) {
                if (f.getAbsolutePath().equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getResources().getString(R.string.feeching_file));
        progressDialog.setCancelable(false);
    }
    /**
     * Shows the dialog only if it is not already up, so repeated calls stack nothing.
     */
    private void showDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns "heightxwidth", for example "1080x1920" for a 1920-wide, 1080-high image, or null
     * when bounds can't be read. Callers here only test it for null.
     */
    public String getResolution(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read and no pixel memory is allocated, so
        // decodeFile returns null and fills in outHeight and outWidth.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int height = options.outHeight;
        int width = options.outWidth;

        // A failed decode leaves the sizes non-positive, and that is taken as unreadable.
        if (height > 0 && width > 0) {
            return height+"x"+width;
        }
        return null;
    }

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.show();
        }
    }
    private void initAdmob() {
        // The ad is loaded but not shown when it arrives. showFullAds displays it later, on an
        // item click.
        admobFullHelper = FullAdHelper
                            .with(getContext())
                            .setEnabled(true)
                            .setAdUnitId(getString(R.string.full_admob))
                            .setShowWhenLoaded(false);
        admobFullHelper.load();
    }

    @Override
    public void onClick(int position) {
        // A click on any list item only shows the full-screen ad. Rename, delete and tool actions
        // are left empty here.
        showFullAds();
    }

    @Override
    public void onToolClicked() {

    }

    @Override
    public void onRename(int position) {

    }

    @Override
    public void onDelete(int position, String pathPdf) {

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadPdfTask extends AsyncTask<Void, Void, ArrayList<PDF>> {

        @Override
        protected void onPreExecute() {
            // The spinner is turned on here and turned off in displayPdfList. This covers both the
            // swipe and the programmatic refreshes.
            swipeImageToPdf.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return loadAllPdfs();
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> list) {
            displayPdfList(list);
        }


        protected ArrayList<PDF> loadAllPdfs() {
            // Reads the PDFs under root. getAllPDF also gets mContext.
            return PDFUtil.getAllPDF(mContext, new File(root));
        }

        protected void displayPdfList(ArrayList<PDF> list) {
            swipeImageToPdf.setRefreshing(false);
            // The list is replaced rather than merged, so PDFs deleted from disk disappear on the
            // next load.
            listPDF.clear();
            listPDF.addAll(list);
            // A non-empty list hides the create-first layout and shows the FAB. An empty list does
            // the opposite.
            if(listPDF.size() > 0) {
                layoutCreateImageToPDF.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
            } else {
                layoutCreateImageToPDF.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class CreatingPdf extends AsyncTask<String, String, String> {
        private String path;
        private  Image image;
        /**
         * path is the complete output file path, root plus the title plus ".pdf", and it was
         * checked not to exist.
         */
        public CreatingPdf(String path) {
            this.path = path;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The folder is created only if it is missing, with PdfReaderV2 when that is absent
            // too. The task returns the path of the PDF it made, or null when none was made.
            File folder = new File(root);
            boolean made = false;
            if (folder.exists() || folder.mkdirs()) {
                // An A4 page with left, right, top and bottom margins of 38, 38, 50 and 38 points.
                // Images are placed at absolute positions, so these margins don't limit them.
                Document document = new Document(PageSize.A4, 38, 38, 50, 38);
                Rectangle pageRect = document.getPageSize();
                try {
                    // The writer is tied to the document before open. The output file is created
                    // here, and that is why a failed run deletes it.
                    PdfWriter.getInstance(document, new FileOutputStream(path));
                    document.open();
                    for (int x = 0; x < imagesUri.size(); x++) {
                        // The full bitmap is decoded only to read its pixel width and height.
                        // iText loads the image itself from the path below.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.fromFile(new File(imagesUri.get(x))));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG , 50 , stream);

                        image = Image.getInstance(imagesUri.get(x));

                        float hieghtReal = (float) bitmap.getHeight();
                        float widthReal = (float) bitmap.getWidth();

                        // The image is fitted inside the whole page while keeping its aspect
                        // ratio. On A4 (595 x 842 points), a 1190 x 842 image gives min(0.5, 1.0)
                        // = 0.5.
                        float boundRatio = Math.min(pageRect.getWidth() * 1.f / widthReal, pageRect.getHeight() * 1.f / hieghtReal);

                        // EXIF orientation 90, 180 or 270 turns into 270, 180 or 90 degrees here.
                        // A normal or missing tag gives 0, and 360 - 0 = 360 is a full turn.
                        float float_angel = getRotateAngle(imagesUri.get(x));
                         float_angel = 360 - float_angel;
                         image.setRotationDegrees(float_angel);
                         // In the 1190 x 842 example this scales to 595 x 421, and centring puts
                         // it at x = 0, y = (842 - 421) / 2 = 210.5.
                         image.scaleAbsolute(widthReal * boundRatio, hieghtReal * boundRatio);
                         image.setAbsolutePosition((pageRect.getWidth() - image.getScaledWidth()) / 2, (pageRect.getHeight() - image.getScaledHeight()) / 2);
                         image.setBorder(15);
                        image.setBorderWidth(1.0f);

                        // Each image gets its own page: it is added and then a new page is
                        // started.
                        document.add(image);
                        document.newPage();

                    }
                    // Closing happens both here and again after the try block, so the document is
                    // closed twice on success. On an exception, the partly written file is deleted.
                    document.close();
                    made = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    document.close();
                } catch (Exception e) {
                    // a document that failed before its first page cannot be closed
                    e.printStackTrace();
                }
                if (!made) {
                    new File(path).delete();
                }
                // Both lists are cleared whether or not writing worked, so the next title dialog
                // takes a fresh copy from the next pick.
                imagesUri.clear();
                tempUris.clear();

            }
            return made ? path : null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog shown before the task started is hidden here on the UI thread, before the
            // result toast.
            hideDialog();
            // s is null when the folder could not be created or writing the PDF failed.
            Toast.makeText(mContext, getString(s != null ? R.string.toast_successfully : R.string.toast_successfully_not), Toast.LENGTH_SHORT).show();
            // Reloads this fragment's list so the new file appears. The handler below tells
            // MainActivity to refresh its lists as well.
            onRefresh();

            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
            }

        }
    }



    /**
     * Gives 0, 90, 180 or 270. If the EXIF data can't be read, it returns 0, so the image is
     * placed unrotated.
     */
    public static float getRotateAngle(String path) {
        float angle = 0f;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            angle = (float) exifToDegrees(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * Flip and transpose orientations fall through to 0, so only the three pure rotations are
     * turned.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Menu choices come back to onMenuItemClick, because this fragment is the listener.
     */
    private void showPopupSortBy(View view) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sort_by, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * Each choice saves a sort field (title or time) and an order, reloads this list, and asks
     * MainActivity to refresh its PDF fragment list. Every case returns true, so the click counts
     * as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_title_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }

                break;
            case R.id.sort_title_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }
                break;
            case R.id.sort_time_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }

                break;
            case R.id.sort_time_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }

                break;
        }
        return  true;
    }
    /**
     * Only the preference and the icon change here. The handler message is sent so the change can
     * be applied elsewhere, and updateColumsList is what swaps the layout manager.
     */
    private void toggleColumnList() {
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_HORIZOLTAL);
            ivColumnImageToPdf.setImageResource(R.drawable.ic_column2);
        } else {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_LINEAR);
            ivColumnImageToPdf.setImageResource(R.drawable.ic_column1);
        }

        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_COLUMLIST);
        }
    }

}
