/*
 * A file browser that starts at the external storage root and returns the file the user taps.
 * Tapping a directory refills the shared list mFileLists in place with that folder's entries that
 * are not hidden, directories first. Tapping a file finishes with RESULT_OK and a file Uri as the
 * result data. mLastFilePath holds the folder on screen. The on-screen back button climbs from it
 * one parent per press and cancels once it reaches "/".
 */
package com.github.zalratec.pdf.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.FileInfo;
import com.github.zalratec.pdf.ui.adapter.FileChooserAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WebpageFileChooserActivity extends Activity {

    public final static String INTENT_ACTION_SELECT_FILE = "com.weenysoft.word2pdf.WebpageFileChooserActivity.SELECT_FILE_ACTION";
    public final static String showCannotReadParameter = "com.weenysoft.word2pdf.WebpageFileChooserActivity.showCannotRead";
    private View btnBack;
    private TextView tvBack;
    private ListView lvFileChooser;
    private FileChooserAdapter mAdatper;
    private ArrayList<FileInfo> mFileLists;
    /**
     * This is the file-system root, not the storage root, and backProcess cancels only here. From
     * the storage root the back button keeps climbing, for example /storage/emulated/0, then
     * /storage/emulated, /storage, and "/" before it cancels.
     */
    private String mRootPath = "/";
    private String mSdcardRootPath;
    private String mLastFilePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_file_chooser);
        mSdcardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(mClickListener);
        tvBack = findViewById(R.id.tvBack);
        lvFileChooser = findViewById(R.id.lvFileChooser);
        lvFileChooser.setEmptyView(findViewById(R.id.tvEmptyHint));
        lvFileChooser.setOnItemClickListener(mItemClickListener);
        setFileListAdapter(mSdcardRootPath);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    backProcess();
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FileInfo fileInfo = ((FileChooserAdapter) parent.getAdapter()).getItem(position);
            if (fileInfo.isDirectory()) {
                updateFileItems(fileInfo.getFilePath());
            } else {
                try {
                    long filesize = new File(fileInfo.getFilePath()).length();
                    Intent intent = new Intent();
                    intent.setData(Uri.fromFile(new File(fileInfo.getFilePath())));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                }
            }
        }
    };

    private void setFileListAdapter(String filePath) {
        // The first load runs before mAdatper exists, so updateFileItems skips its notify and the
        // adapter is then built over the already filled list. Later loads reuse the same list
        // object and only notify.
        updateFileItems(filePath);
        mAdatper = new FileChooserAdapter(this, mFileLists);
        lvFileChooser.setAdapter(mAdatper);
    }

    private void updateFileItems(String filePath) {
        // Set before the scan, so even an unreadable folder becomes the current path, and back
        // climbs from it.
        mLastFilePath = filePath;
        if (mLastFilePath.equals(mRootPath)) {
            tvBack.setText(filePath);
        } else {
            tvBack.setText(filePath);
        }
        if (mFileLists == null) {
            mFileLists = new ArrayList<FileInfo>();
        }
        if (!mFileLists.isEmpty()) {
            mFileLists.clear();
        }
        File[] files = folderScan(filePath);
        // listFiles returns null for an unreadable path or a non-directory. The list is then left
        // empty, and the adapter is told so that no stale rows stay on screen.
        if (files == null) {
            if (mAdatper != null) {
                mAdatper.notifyDataSetChanged();
            }
            return;
        }
        for (int i = 0; i < files.length; i++) {
            // File.isHidden on Android's Unix file system means the name starts with a dot, so
            // such entries never appear.
            if (files[i].isHidden()) {
                continue;
            }
            String fileAbsolutePath = files[i].getAbsolutePath();
            String fileName = files[i].getName();
            boolean isDirectory = files[i].isDirectory();
            FileInfo fileInfo = new FileInfo(fileAbsolutePath, fileName, isDirectory);
            mFileLists.add(fileInfo);
        }
        // Sorted after filling because listFiles returns entries in no guaranteed order.
        Collections.sort(mFileLists, new FileInfoComparator());
        if (mAdatper != null) {
            mAdatper.notifyDataSetChanged();
        }
        // Jumps back to the top row for each newly opened folder.
        lvFileChooser.setSelection(0);
    }

    private File[] folderScan(String path) {
        File file = new File(path);
        return file.listFiles();
    }

    private class FileInfoComparator implements Comparator {
        public int compare(Object lhs, Object rhs) {
            FileInfo file1 = (FileInfo) lhs;
            FileInfo file2 = (FileInfo) rhs;
            return compareByTypeAndName(file1, file2);
        }

        // Directories sort before files, then by lower-cased name
        public int compareByTypeAndName(FileInfo lhs, FileInfo rhs) {
            // Example: folder "Docs" becomes "0-docs" and file "a.pdf" becomes "1-a.pdf". "0"
            // sorts before "1", so the folder comes first. Within one type the order is by
            // lower-cased name.
            String name1 = lhs.fileType == FileInfo.FileType.DIRECTORY ? "0-" + lhs.fileName.toLowerCase() : "1-" + lhs.fileName.toLowerCase();
            String name2 = rhs.fileType == FileInfo.FileType.DIRECTORY ? "0-" + rhs.fileName.toLowerCase() : "1-" + rhs.fileName.toLowerCase();
            return name1.compareTo(name2);
        }
    }

    public void backProcess() {
        if (mLastFilePath.equals(mRootPath)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Every path reaching here is absolute and not "/", so getParent is non-null and each
            // press moves up exactly one level.
            File file = new File(mLastFilePath);
            String parentPath = file.getParent();
            updateFileItems(parentPath);
        }
    }
}
