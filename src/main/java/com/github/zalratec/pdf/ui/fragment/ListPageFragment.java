/*
 * Shows the bookmarks saved for one PDF file in a refreshable list, with sort, rename and delete
 * actions; the file is chosen by the path and name passed to newInstance. LoadBookmarksTask reads
 * every bookmark from BookMarkDao on a pool thread, keeps those whose path equals filePath, sorts
 * them with the sort settings stored in PrefUtils, and refills listPage, which is the list the
 * adapter draws. Sorting, pull-to-refresh and deletion all reload through that task, while a
 * rename changes one row in place. Tapping a row opens ReaderActivity at the bookmarked page, and
 * AddToRecentTask then scans storage to record the file as recent and notify MainActivity.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.ui.adapter.ListPageAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class ListPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PopupMenu.OnMenuItemClickListener, ListPageAdapter.OnAdapterListPageListener {

    /**
     * Bundle keys under which newInstance stores the file path and display name, for onCreate to
     * read back.
     */
    private static final String FILE_PATH_BOOKMARK = "FILE_PATH_BOOKMARK";
    private static final String FILE_NAME_BOOKMARK = "FILE_NAME_BOOKMARK";

    /**
     * Both stay empty when the fragment has no arguments. filePath is the exact string that each
     * bookmark's path is compared with.
     */
    private String filePath = "";
    private String fileName = "";

    private ImageView ivHideBookmarkChild;

    private ImageView ivSortByBookmarkChild;

    private TextView tvTitleBookmarkChild;
    private SwipeRefreshLayout swipBookmarkChild;
    private RecyclerView rvBookmarkChild;
    private ListPageAdapter adapter;

    private BookMarkDao dao;

    /**
     * The same list object is handed to the adapter, and showBookmarks clears and refills it in
     * place rather than assigning a new list.
     */
    private ArrayList<Bookmark> listPage = new ArrayList<>();

    /**
     * Row index of the bookmark whose more menu was opened last. onMenuItemClick uses it for the
     * edit and delete items.
     */
    private int morePosition = 0;
    private TextView tvNoData;
    private View parentListPage;
    private FrameLayout admod;

    /**
     * Packs the file path and name into the fragment arguments, so onCreate gets them back when
     * the system recreates the fragment.
     */
    public static ListPageFragment newInstance(String filePath, String fileName) {
        ListPageFragment fragment = new ListPageFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH_BOOKMARK, filePath);
        args.putString(FILE_NAME_BOOKMARK, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    public ListPageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onViewCreated uses fileName for the title and
        // LoadBookmarksTask uses filePath.
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH_BOOKMARK);
            fileName = getArguments().getString(FILE_NAME_BOOKMARK);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bookmark_child, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        admod = view.findViewById(R.id.admob_list_page);
        AppUtil.initAd(mContext, admod);
        parentListPage = view.findViewById(R.id.parentListPage);
        ivHideBookmarkChild = view.findViewById(R.id.ivHideBookmarkChild);
        ivSortByBookmarkChild = view.findViewById(R.id.ivSortByBookmarkChild);
        tvTitleBookmarkChild = view.findViewById(R.id.tvTitleBookmarkChild);
        swipBookmarkChild = view.findViewById(R.id.swipBookmarkChild);
        rvBookmarkChild = view.findViewById(R.id.rvBookmarkChild);

        //lay tat ca bookmark
        dao = new BookMarkDao(mContext);
        // The DAO is opened before the first LoadBookmarksTask starts below, because that task
        // reads from it; rename and delete reuse the same DAO.
        dao.open();
        //show page
        adapter = new ListPageAdapter(mContext, listPage).setListener(this);
        rvBookmarkChild.setLayoutManager(new LinearLayoutManager(mContext));
        rvBookmarkChild.setAdapter(adapter);

        // For a fileName of "guide.pdf" the title is the bookmark string, a colon and a space,
        // then "guide.pdf".
        tvTitleBookmarkChild.setText(mContext.getString(R.string.bookmark) + ": " + fileName);
        swipBookmarkChild.setOnRefreshListener(this);
        tvNoData = view.findViewById(R.id.tvNoData);
        //task để lấy tất cả bookmark của file đó
        new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ivHideBookmarkChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the list is left to the host's own back handling.
                mContext.onBackPressed();
            }
        });

        ivSortByBookmarkChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSortBy(ivSortByBookmarkChild);
            }
        });

        // The empty listener makes the root clickable, so touches on empty areas are consumed here
        // and do not reach views behind this fragment.
        parentListPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Opens the sort menu anchored at the given view. Its item clicks go to onMenuItemClick, the
     * same handler the more menu uses.
     */
    private void showPopupSortBy(View v) {

        PopupMenu popup = new PopupMenu(mContext, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_sort_list_page, popup.getMenu());
        // PopupMenu keeps its helper in the private field mPopup; reflection finds that field and
        // calls setForceShowIcon(true) on it so the menu items show their icons.
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            // A failed reflection step only loses the forced icons; the popup is still given its
            // listener and shown.
            e.printStackTrace();
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public void onRefresh() {
        // Every refresh starts a new task. Tasks running at the same time each read their own
        // list, and the last one to finish decides what is shown.
        new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the tapped bookmark's file in ReaderActivity at the page stored in the bookmark. Any
     * Exception or OutOfMemoryError ends in a "cannot open" message.
     */
    @Override
    public void onAdapterListPageClicked(int position) {
        try {
            // Before Android 5.0 a protected file is refused. The check uses the fragment's own
            // filePath, and the tap ends with a message without starting the reader.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                    && PDFUtil.CheckPdfProtection(filePath)) { // android < 5.0 and pdf was locked
                Toast.makeText(mContext,
                        mContext.getString(R.string.request_android_kitkat), Toast.LENGTH_SHORT)
                        .show();
                return;
            } else {
                String path = listPage.get(position).getFilePath();
                if (PDFUtil.CheckPdfProtection(path)) { //pdf was locked
                    // havePass is a static field on ReaderActivity, so it is set here before the
                    // activity is started and can read it.
                    ReaderActivity.havePass = true;
                } else //pdf was unlocked
                {
                    ReaderActivity.havePass = false;
                }

                // The plain file path is wrapped as the intent's data Uri, and NUMBER_OF_PAGE
                // carries the bookmark's page number.
                Uri uri = Uri.parse(path);
                Intent intent = new Intent(mContext, ReaderActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                intent.putExtra("NUMBER_OF_PAGE", listPage.get(position).getNumPage());
                mContext.startActivity(intent);

                // Adding the file to the recent list starts only after the reader has been
                // launched, and it runs off the UI thread.
                new AddToRecentTask(path).execute();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, mContext.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onMoreListPageClicked(int position, View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.menu_more_bookmark, popup.getMenu());
        try {
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(this);
        popup.show();
        // Although this is set after show() returns, it still comes before any item click, because
        // clicks arrive as later UI events.
        morePosition = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort_page_title_AZ:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                return true;
            case R.id.sort_page_title_ZA:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                return true;
            case R.id.sort_page_time_AZ:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                return true;
            case R.id.sort_page_time_ZA:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                return true;
            case R.id.sort_page_number_AZ:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_NUM_PAGE);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                return true;
            case R.id.sort_page_number_ZA:
                PrefUtils.putPrefSoftByListPage(mContext, Constant.SORT_BY_NUM_PAGE);
                PrefUtils.putPrefSoftOrderListPage(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                return true;
            case R.id.delete_bookmark:
                showDialogDelete(morePosition);
                return true;
            case R.id.edit_bookmark:
                showDialogRename(morePosition);
                return true;
        }
        return true;
    }

    /**
     * Shows a dialog prefilled with the bookmark's current name, and saves a valid new name to the
     * database and to the row.
     */
    private void showDialogRename(final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);

        final EditText text = dialog.findViewById(R.id.edtRename);
        text.setText(listPage.get(position).getNamePage());
        TextView cancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView oke = dialog.findViewById(R.id.tvRenameOk);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use the trimmed text: "   " is rejected as blank, and a name is
                // rejected as too long only when more than 100 characters remain after trimming.
                if (text.getText().toString().trim().isEmpty()) {
                    Toast.makeText(mContext, getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                } else if (text.getText().toString().trim().length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else {
                    // The untrimmed text is what gets saved, so "  Intro " passes the checks as
                    // "Intro" but is stored with its spaces.
                    String newName = text.getText().toString();

                    Bookmark bookmark = listPage.get(position);
                    String oldName = bookmark.getNamePage();
                    // The name is set on the list's own Bookmark before the database write, so if
                    // the write fails it is restored to oldName and the row keeps matching the
                    // database.
                    bookmark.setNamePage(newName);

                    if (dao.updateBookmarkDB(bookmark)) {
                        Toast.makeText(mContext, getString(R.string.toast_file_renamed), Toast.LENGTH_SHORT)
                                .show();
                        listPage.set(position, bookmark);
                        // Only this row is redrawn; the list is not sorted again after a rename.
                        adapter.notifyItemChanged(position);
                    } else {
                        bookmark.setNamePage(oldName);
                        Toast.makeText(mContext, getString(R.string.toast_file_not_renamed), Toast.LENGTH_SHORT).show();
                    }

                    // The dialog closes after any save attempt, successful or not. Invalid input
                    // keeps it open.
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Asks for confirmation, then deletes the bookmark at pos from the database and reloads the
     * list.
     */
    private void showDialogDelete(final int pos) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_delete_bookmark);

        TextView cancel = dialog.findViewById(R.id.deleteCancel);
        TextView oke = dialog.findViewById(R.id.deleteOK);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        oke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark is removed by its id, and the list is then reloaded from the
                // database instead of being edited in place, so the remaining rows keep the
                // current sort.
                dao.deleteBookmarkDB(listPage.get(pos).getId());
                onRefresh();
                dialog.dismiss();
                if (MainActivity.handler != null) {
                    // MSG_UPDATE_LIST_BOOK_MARK tells MainActivity that a bookmark was removed. It is
                    // skipped when no handler is registered.
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_LIST_BOOK_MARK);
                }
            }
        });

        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadBookmarksTask extends AsyncTask<Void, Void, ArrayList<Bookmark>> {

        @Override
        protected void onPreExecute() {
            // Because this runs before every load, the spinner also shows when the load was
            // started by a sort, a delete or the first display, not only by a swipe.
            swipBookmarkChild.setRefreshing(true);
        }

        @Override
        protected ArrayList<Bookmark> doInBackground(Void... voids) {
            return loadBookmarks();
        }

        @Override
        protected void onPostExecute(ArrayList<Bookmark> arrayList) {
            showBookmarks(arrayList);
        }

        protected ArrayList<Bookmark> loadBookmarks() {
            ArrayList<Bookmark> list = new ArrayList<>();
            // A null result from the DAO is treated as no bookmarks.
            ArrayList<Bookmark> listAll = dao.getBookmakDB();
            if (listAll == null) {
                listAll = new ArrayList<>();
            }
            // If the file no longer exists on disk, an empty list is returned even when the
            // database still holds bookmarks for it.
            if (!new File(filePath).exists()) {
                return new ArrayList<>();
            }
            if (listAll.size() > 0) {
                for (int i = 0; i < listAll.size(); i++) {
                    String pathBookmark = listAll.get(i).getFilePath();
                    // Paths are compared as exact strings, so the same file written in a different
                    // path form does not match.
                    if (pathBookmark.equals(filePath)) {
                        list.add(listAll.get(i));
                    }
                }
            }
            // Bookmark keeps its sort field and order in static fields. They are set from
            // preferences just before Collections.sort orders the list with Bookmark's own
            // comparison.
            Bookmark.sortBy = PrefUtils.getPrefPrefSoftByListPage(mContext);
            Bookmark.sortOrder = PrefUtils.getPrefSoftOrderListPage(mContext);
            Collections.sort(list);
            return list;
        }

        /**
         * Stops the spinner and refills listPage. With no bookmarks the list is hidden and the
         * empty-state text is shown; with any bookmarks it is the other way round.
         */
        protected void showBookmarks(ArrayList<Bookmark> arrayList) {
            swipBookmarkChild.setRefreshing(false);
            listPage.clear();

            listPage.addAll(arrayList);
            if (listPage != null && listPage.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                swipBookmarkChild.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                swipBookmarkChild.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class AddToRecentTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        String filePath;

        public AddToRecentTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            return scanPdfs(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> arrayList) {
            addToRecent(arrayList);
        }

        // get all pdf file in sdcard
        protected ArrayList<PDF> scanPdfs(Void... arg0) {
            // Called from doInBackground, so the storage scan runs off the UI thread.
            return PDFUtil.getAllPDF(mContext, new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        }

        protected void addToRecent(ArrayList<PDF> list) {
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // Each scanned entry with exactly this path is added and sends its own
                    // MSG_UPDATE_RECENT. An empty path never matches.
                    if (list.get(i).getPath().equals(filePath) && !filePath.equals("")) {
                        PDFUtil.addToRecent(mContext, list.get(i));
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_RECENT);
                        }
                    }
                }
            }
        }
    }
}
