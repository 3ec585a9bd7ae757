/*
 * Lists the photos found in a folder under external storage and lets the user re-sort, refresh,
 * delete or rename them. PhotoLoadTask scans the folder on a background thread and then refills
 * listPhoto, the one list the ListPhotoAdapter was built on. A swipe, a sort choice and a delete
 * each start a fresh task through onRefresh. The view must be set up first: root and the adapter
 * are assigned in onViewCreated before the first task runs, because the task reads root and
 * notifies the adapter. The fragment also loads a banner and a full-screen ad, which an item click
 * may show.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.Photo;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.adapter.ListPhotoAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class PhotoLibraryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PopupMenu.OnMenuItemClickListener, ListPhotoAdapter.ListPhotoAdapterListener {
    private ImageView ivHidePhoto, ivSortPhoto;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipePhoto;
    /**
     * A single list instance shared with the adapter; loads clear and refill it in place, so the
     * adapter keeps seeing the same object.
     */
    private ArrayList<Photo> listPhoto = new ArrayList<>();
    private ListPhotoAdapter adapter;
    private String root;
    private TextView tvNoData;
    /**
     * Stays null until initAdmob runs, and showFullAds checks for null, so a click before setup
     * shows nothing.
     */
    private FullAdHelper admobFullHelper = null;
    private FrameLayout admod;

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.showAd();
        }
    }

    /**
     * Builds the full-screen ad helper with the unit id from resources and starts loading an ad at
     * once, so that a later showAd call has one to show.
     */
    private void initAdmob() {
        admobFullHelper = FullAdHelper.with(getContext())
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setTestMode(false);
        admobFullHelper.loadAd();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_library, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        admod = view.findViewById(R.id.admob_list_photo);
        // Fills the banner container through AppUtil before the rest of the view is wired.
        AppUtil.initAd(mContext,admod);
        initAdmob();
        View parentPhotoLibrary = view.findViewById(R.id.parentPhotoLibrary);
        ivHidePhoto = view.findViewById(R.id.ivHidePhoto);
        ivSortPhoto = view.findViewById(R.id.ivSortPhoto);
        swipePhoto = view.findViewById(R.id.swipePhoto);
        recyclerView = view.findViewById(R.id.rvPhoto);

        // The adapter is created before the first PhotoLoadTask because showPhotos calls
        // notifyDataSetChanged on it when the load ends.
        adapter = new ListPhotoAdapter(mContext, listPhoto).setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        swipePhoto.setOnRefreshListener(this);
        // The folder to scan, under the external storage root; it is assigned before the load
        // below starts because loadPhotos builds a File from it.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/ScreenShot/";
        tvNoData = view.findViewById(R.id.tvNoData);
        // The first load runs as soon as the view exists, and the swipe indicator spins until it
        // finishes.
        new PhotoLoadTask().execute();

        ivHidePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is left to the host activity's back handling rather than to a fragment
                // transaction here.
                mContext.onBackPressed();
            }
        });
        ivSortPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSortBy(v);
            }
        });
        // An empty click listener makes the root view clickable, so taps on blank areas are
        // consumed instead of reaching views underneath.
        parentPhotoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    @Override
    public void onRefresh() {
        new PhotoLoadTask().execute();
    }

    private void showPopupSortBy(View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sort_by, popup.getMenu());

        // Force the popup to show menu icons via the hidden helper
        try {
            // Scans PopupMenu's declared fields for the one named mPopup, reads the helper object
            // from it, and calls that object's public setForceShowIcon(true) by reflection. Any
            // exception is only logged, and the menu is still shown, just without the forced
            // icons.
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Menu choices arrive in onMenuItemClick on this fragment.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The first pref is the sort key and the second is the direction. Each choice saves both,
        // then reloads the list so it is resorted.
        switch (item.getItemId()) {
            case R.id.sort_time_AZ:
                PrefUtils.putPrefSoftByPhoto(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrderPhoto(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                break;
            case R.id.sort_time_ZA:
                PrefUtils.putPrefSoftByPhoto(mContext,Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrderPhoto(mContext,Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                break;
            case R.id.sort_title_AZ:
                PrefUtils.putPrefSoftByPhoto(mContext,Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrderPhoto(mContext,Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                break;
            case R.id.sort_title_ZA:
                PrefUtils.putPrefSoftByPhoto(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrderPhoto(mContext,Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                break;
        }

        // Returns true for every item, so ids not matched by a case are treated as handled and do
        // nothing.
        return true;
    }
    /**
     * An inner class, so it reads the fragment's root, listPhoto, adapter and views directly. Each
     * refresh creates a new instance because an AsyncTask can run only once.
     */
    @SuppressLint("StaticFieldLeak")
    private class PhotoLoadTask extends AsyncTask<Void, Void, ArrayList<Photo>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background scan starts.
            swipePhoto.setRefreshing(true);
        }

        @Override
        protected ArrayList<Photo> doInBackground(Void... params) {
            return loadPhotos(params);
        }

        @Override
        protected void onPostExecute(ArrayList<Photo> photos) {
            showPhotos(photos);
        }

        protected ArrayList<Photo> loadPhotos(Void... params) {
            // Runs on the background thread and touches only mContext and root, not the views.
            return PDFUtil.getAllPhoto(mContext, new File(root));
        }

        protected void showPhotos(ArrayList<Photo> photos) {
            swipePhoto.setRefreshing(false);
            // Clear and addAll keep the list instance the adapter holds, rather than swapping in
            // the returned list.
            listPhoto.clear();
            listPhoto.addAll(photos);
            adapter.notifyDataSetChanged();
            // For example, an empty scan shows tvNoData and hides the list, while a scan that
            // finds three photos hides the text and shows the list.
            if (listPhoto != null && listPhoto.size() > 0) {
                tvNoData.setVisibility(View.GONE);
                swipePhoto.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
                swipePhoto.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onDelete(int pos) {
        // The row is removed at once for immediate feedback, and onRefresh then reloads from disk
        // so the list matches the folder again.
        listPhoto.remove(pos);
        adapter.notifyDataSetChanged();
        onRefresh();
    }

    @Override
    public void onRename(int pos) {
        // Only the row at pos is redrawn; the list is not reloaded.
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onItemClicked() {
        // Shows the full-screen ad only when the current time in milliseconds is even. For
        // example, a click at a time ending in 124 ms shows it, and one ending in 125 ms does not.
        if (System.currentTimeMillis()%2 ==0){
            showFullAds();
        }
    }
}
