/*
 * Shows saved bookmarks as one row per PDF file, or a no-data message when there are none.
 * LoadBookmarksTask reloads the list on first view creation, on swipe-to-refresh and after a
 * delete. It reads all bookmarks from BookMarkDao, deletes those whose file is gone, and keeps one
 * per file path. Tapping a row opens ListPageFragment for that file. The more button asks for
 * confirmation and then deletes every stored bookmark for that file. The dao is opened once in
 * onViewCreated and shared by the task and the delete dialog.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.ListBookmarkAdapter;
import com.github.zalratec.pdf.utils.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BookmarkFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ListBookmarkAdapter.OnAdapterListBookmarkListener {

    private SwipeRefreshLayout swipBookmark;
    private RecyclerView rvBookmark;
    private TextView tvNoData;
    private View parentBookmark;
    private ImageView ivHideBookmark;
    private FrameLayout admod;
    /**
     * The adapter holds this same list object. It is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged shows the current rows.
     */
    private ArrayList<Bookmark> listBookmark = new ArrayList<>();
    private ListBookmarkAdapter adapter;
    private BookMarkDao dao;
    /**
     * Full result of the last load before deduplication. It is written on the background thread in
     * doInBackground.
     */
    private ArrayList<Bookmark> listAll;

    public BookmarkFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookmark, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        admod = view.findViewById(R.id.admob_list_bookmark);
        AppUtil.initAd(mContext, admod);
        parentBookmark = view.findViewById(R.id.parentBookmark);
        ivHideBookmark = view.findViewById(R.id.ivHideBookmark);
        swipBookmark = view.findViewById(R.id.swipBookmark);
        rvBookmark = view.findViewById(R.id.rvBookmark);

        dao = new BookMarkDao(mContext);
        // Opened before the first LoadBookmarksTask below, which queries it on a worker thread.
        dao.open();
        adapter = new ListBookmarkAdapter(mContext, listBookmark).setListener(this);
        rvBookmark.setLayoutManager(new LinearLayoutManager(mContext));
        rvBookmark.setAdapter(adapter);

        swipBookmark.setOnRefreshListener(this);

        tvNoData = view.findViewById(R.id.tvNoData);

        new LoadBookmarksTask().execute();

        ivHideBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.onBackPressed();
            }
        });
        // Consumes clicks so they do not reach views underneath
        parentBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void onRefresh() {
        new LoadBookmarksTask().execute();
    }

    /**
     * position indexes listBookmark, the deduplicated list, so the page list opened is that row's
     * file. The cast requires the host activity to be MainActivity.
     */
    @Override
    public void onAdapterListBookmarkClicked(int position) {
        ((MainActivity) mContext).addFragment(R.id.myLayout, ListPageFragment.newInstance(listBookmark.get(position).getFilePath(), listBookmark.get(position).getFileName()));
    }

    @Override
    public void onMoreListBookmarkClicked(int position) {
        showDialogDelete(position);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch the views. doInBackground
     * does the database and file checks off the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadBookmarksTask extends AsyncTask<Void, Object, ArrayList<Bookmark>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipBookmark.setRefreshing(true);
        }

        @Override
        protected ArrayList<Bookmark> doInBackground(Void... voids) {
            // A null result from the dao is treated as an empty table.
            listAll = dao.getBookmakDB();
            if (listAll == null) {
                listAll = new ArrayList<>();
            }

            // Drop bookmarks whose file no longer exists
            if (listAll.size() > 0) {
                // Stepping i back after a removal re-checks the element that slid into slot i.
                // Example: [A missing, B present]. At i=0, A is deleted and i becomes -1; the loop
                // increments to 0 and checks B.
                for (int i = 0; i < listAll.size(); i++) {
                    String filePath = listAll.get(i).getFilePath();
                    // An entry with an empty path is never deleted here, even though no such file
                    // exists.
                    if (!new File(filePath).exists() && !filePath.equals("")) {
                        dao.deleteBookmarkDB(listAll.get(i).getId());
                        listAll.remove(i);
                        i--;
                    }
                }
            }

            // Keep one bookmark per file
            Set<String> filePathSet = new HashSet<>();
            ArrayList<Bookmark> bookmarkList = new ArrayList<>();
            for (Bookmark b : listAll) {
                // HashSet.add returns false for a path already seen, so only the first bookmark
                // per path survives, in dao order. Example: three bookmarks on a.pdf and one on
                // b.pdf give two rows.
                if (filePathSet.add(b.getFilePath())) {
                    bookmarkList.add(b);
                }
            }

            return bookmarkList;
        }

        @Override
        protected void onPostExecute(ArrayList<Bookmark> bookmarks) {
            showBookmarks(bookmarks);
        }

        protected void showBookmarks(ArrayList<Bookmark> bookmarks) {
            swipBookmark.setRefreshing(false);
            listBookmark.clear();
            listBookmark.addAll(bookmarks);

            // listBookmark is never null, so only its size decides. An empty list hides the swipe
            // layout and shows tvNoData.
            if (listBookmark != null && listBookmark.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                swipBookmark.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                swipBookmark.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletion works per file, matching the one-row-per-file list, not per single bookmark.
     */
    private void showDialogDelete(final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_delete_bookmark);

        TextView cancel = dialog.findViewById(R.id.deleteCancel);
        TextView ok = dialog.findViewById(R.id.deleteOK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String filePharBookmark = listBookmark.get(position).getFilePath();
                // Every stored bookmark whose path equals the row's path is removed, not just the
                // one shown. onRefresh then reloads and rebuilds listBookmark from the database.
                ArrayList<Bookmark> allBookmark = dao.getBookmakDB();
                for (int i = 0; i < allBookmark.size(); i++) {
                    if (allBookmark.get(i).getFilePath().equals(filePharBookmark)) {
                        dao.deleteBookmarkDB(allBookmark.get(i).getId());
                    }
                }
                onRefresh();

                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }
}
