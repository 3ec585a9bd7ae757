/*
 * Shows the PDFs that the PDF tools have produced, filtered by the selected tool, and lets the
 * user pick a source file to open in ToolsFragment. listToolID comes from the newInstance argument
 * or from the tool menu dialog. setList uses it to set the header icon and name and then starts a
 * ToolPdfLoadTask, which picks the matching list in the background. onPostExecute copies that list
 * into listPDF, which the adapter displays, and switches between the list with its fab and the
 * choose-file prompt. The choose-file dialog browses folders from the storage root;
 * currentDirectory, listChooseFile and tvDirectory are shared between the dialog's back row in
 * onClick and onAdapterChooseFileCliked. A full-screen ad is loaded when the view is created and
 * shown on some clicks, depending on whether the clock reading is even.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.FileItem;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.ListChooseFileAdapter;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.util.ArrayList;

public class ListToolFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ListChooseFileAdapter.OnAdapterChooseFileListener, ListPDFAdapter.onAdapterListPdfListener {
    /**
     * Bundle key that newInstance writes the tool id under and onCreate reads it back from.
     */
    private static final String LIST_TOOL_ID = "LIST_TOOL_ID";
    private ImageView ivHideListTools, ivIconListTool, ivADsListTool;
    private FrameLayout admod;
    private TextView tvToolName;
    private SwipeRefreshLayout swipe;
    private View parentListTool, layoutToolID, layoutChooseFileListTool, layoutBackFolder;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;

    private ListPDFAdapter adapter;

    private ArrayList<PDF> listPDF = new ArrayList<>();

    private TextView tvDirectory;
    private ListChooseFileAdapter adapterChooseFile;
    private Dialog dialogChooseFile;
    /**
     * Selected tool category, compared against the Constant.TOOL_* values. It stays 0 if the
     * fragment has no arguments and no menu entry has been picked.
     */
    private int listToolID;
    private ArrayList<FileItem> listChooseFile = new ArrayList<>();

    /**
     * Folder the choose-file dialog is showing. Each dialog open resets it to the storage root,
     * the back row trims its last segment, and tapping an item sets it to that item's path.
     */
    private String currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Stays null until initAdmob runs from setUpViews, and showFullAds checks for null, so an
     * early call shows nothing.
     */
    private FullAdHelper admobFullHelper = null;

    private void showFullAds() {
        // Shows the ad only when the current millisecond count is even. Callers that test the
        // clock's parity first need both readings to be even.
        if (System.currentTimeMillis() % 2 == 0 && admobFullHelper != null) {
            admobFullHelper.show();
        }
    }

    private void initAdmob() {
        // Builds the interstitial with auto-load on and close-on-click off, then starts the first
        // load so an ad may be ready before showFullAds is called.
        admobFullHelper = FullAdHelper.with(getContext())
                .setAutoLoad(true)
                .setAdId(getString(R.string.full_admob))
                .setCloseOnClick(false);
        admobFullHelper.load();
    }

    /**
     * Passing the id through the argument bundle, not a field, lets it survive when the framework
     * recreates the fragment; onCreate restores it into listToolID.
     */
    public static ListToolFragment newInstance(int id) {
        ListToolFragment fragment = new ListToolFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TOOL_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, listToolID keeps its current value.
        if (getArguments() != null) {
            listToolID = getArguments().getInt(LIST_TOOL_ID);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_tool, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUpViews has to run first, because setListener attaches listeners to the views it
        // finds.
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_list_tool);
        AppUtil.initAd(mContext, admod);
        initAdmob();
        parentListTool = view.findViewById(R.id.parentListTool);
        ivHideListTools = view.findViewById(R.id.ivHideListTools);
        layoutToolID = view.findViewById(R.id.layoutToolID);
        ivIconListTool = view.findViewById(R.id.ivIconListTool);
        ivADsListTool = view.findViewById(R.id.ivADsListTool);
        tvToolName = view.findViewById(R.id.tvToolName);
        layoutChooseFileListTool = view.findViewById(R.id.layoutChooseFileListTool);
        fab = view.findViewById(R.id.fabListTool);
        recyclerView = view.findViewById(R.id.rvListTool);
        swipe = view.findViewById(R.id.swipeListTool);
        swipe.setOnRefreshListener(this);
        // The adapter wraps listPDF itself. The load task and onDelete therefore change that same
        // list and then notify the adapter, and replacing the list object would leave the adapter
        // showing the old one.
        adapter = new ListPDFAdapter(mContext, listPDF, Constant.FRAGMENT_LIST_TOOL).setListener(this);
        // The saved column preference selects a one-column list or a three-column grid;
        // updateColumsList repeats this choice later.
        if (PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
        // setList fills the header from listToolID and starts a load.
        setList();
        new ToolPdfLoadTask().execute();
    }

    private void setListener() {
        parentListTool.setOnClickListener(this);
        ivHideListTools.setOnClickListener(this);
        ivADsListTool.setOnClickListener(this);
        layoutToolID.setOnClickListener(this);
        layoutChooseFileListTool.setOnClickListener(this);
        fab.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A negative or zero dy means the list scrolled up or did not move, so the fab
                // shows; scrolling down hides it.
                if (dy <= 0) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        new ToolPdfLoadTask().execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHideListTools:
                // The hide icon acts like the system back key on the host activity.
                mContext.onBackPressed();
                break;
            case R.id.layoutToolID:
                showDialogListTool(layoutToolID);
                break;
            case R.id.layoutChooseFileListTool:
                showDialogChooseFile();
                break;
            case R.id.fabListTool:
                showDialogChooseFile();
                break;
            case R.id.ivADsListTool:
                showFullAds();
                break;
            case R.id.layout_back_choose_file:
                // Back row of the choose-file dialog. At the storage root it stays put and shows a
                // toast; anywhere else it moves to the parent folder and lists that folder's
                // contents.
                if (!currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    // Cuts at the last slash, so root + "/Docs/Old" becomes root + "/Docs" and the
                    // label then reads "Docs".
                    currentDirectory = currentDirectory.substring(0, currentDirectory.lastIndexOf("/"));
                    listChooseFile.clear();
                    listChooseFile.addAll(PDFUtil.listAllFolderTool(new File(currentDirectory)));
                    adapterChooseFile.notifyDataSetChanged();
                    tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.root_directory), Toast.LENGTH_SHORT).show();
                    // At the root the label shows the full root path instead of a single segment.
                    tvDirectory.setText(currentDirectory);
                }
                break;
        }
    }

    /**
     * Called from outside the fragment when the column preference changes. Setting the adapter
     * again makes the RecyclerView bind its rows with the new layout manager.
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
    public void onToolClicked() {

    }

    /**
     * dialog choose file
     */
    private void showDialogChooseFile() {
        // A new dialog is built on each open. The browser and currentDirectory restart at the
        // storage root.
        currentDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A new dialog is built each time, and touches outside it don't close it; the cancel text
        // dismisses it.
        dialogChooseFile = new Dialog(mContext);
        dialogChooseFile.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogChooseFile.setContentView(R.layout.dialog_choose_file);
        dialogChooseFile.setCanceledOnTouchOutside(false);
        TextView cancelView = dialogChooseFile.findViewById(R.id.tvCancelChooseFile);
        RecyclerView chooseFileList = dialogChooseFile.findViewById(R.id.rvChooseFile);
        // Replaces listChooseFile with a new list that the new adapter wraps. Later clear and
        // addAll calls change this same list in place, so notifyDataSetChanged reaches the
        // adapter.
        listChooseFile = PDFUtil.listAllFolderTool(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        adapterChooseFile = new ListChooseFileAdapter(mContext, listChooseFile).setListener(this);
        chooseFileList.setLayoutManager(new LinearLayoutManager(mContext));
        chooseFileList.setAdapter(adapterChooseFile);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChooseFile.dismiss();
            }
        });
        layoutBackFolder = dialogChooseFile.findViewById(R.id.layout_back_choose_file);
        tvDirectory = dialogChooseFile.findViewById(R.id.tvDirectory);
        tvDirectory.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "");
        // The back row goes through this fragment's onClick, in the layout_back_choose_file case.
        layoutBackFolder.setOnClickListener(this);
        dialogChooseFile.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogChooseFile.show();
    }


    /**
     * Handles a tap on an item in the choose-file dialog. A folder is listed in place of the
     * current contents; a file is opened in ToolsFragment, the dialog closes, and an ad may show.
     */
    @Override
    public void onAdapterChooseFileCliked(int position) {
        // currentDirectory is set even when a file is chosen; the next open starts again at the
        // storage root.
        boolean isDirectory = listChooseFile.get(position).isDirectory();
        String path = listChooseFile.get(position).getPath();
        String name = listChooseFile.get(position).getName();
        currentDirectory = path;
        // Shows only the last path segment, e.g. ".../Docs/report.pdf" shows "report.pdf".
        tvDirectory.setText(currentDirectory.substring(currentDirectory.lastIndexOf("/") + 1, currentDirectory.length()));
        if (isDirectory) {
            listChooseFile.clear();
            listChooseFile.addAll(PDFUtil.listAllFolderTool(new File(path)));
            adapterChooseFile.notifyDataSetChanged();
        } else {
            ((MainActivity) mContext).addFragment(R.id.myLayout, ToolsFragment.newInstance(path, name));
            dialogChooseFile.dismiss();
            if (System.currentTimeMillis() % 2 == 0) {
                showFullAds();
            }
        }
    }

    /**
     * dialog list tools
     */
    private void showDialogListTool(View anchor) {
        // Tool menu. Each entry dismisses the dialog, stores its Constant.TOOL_* value in
        // listToolID and calls setList, which updates the header and reloads the list.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_tool);
        View menuAll = dialog.findViewById(R.id.dialogToolAll);
        View menuSplit = dialog.findViewById(R.id.dialogToolSplit);
        View menuMerge = dialog.findViewById(R.id.dialogToolMerge);
        View menuRotate = dialog.findViewById(R.id.dialogToolRotate);
        View menuDelete = dialog.findViewById(R.id.dialogToolDelete);
        View menuReorder = dialog.findViewById(R.id.dialogToolReorder);
        View menuLock = dialog.findViewById(R.id.dialogToolLock);
        View menuUnLock = dialog.findViewById(R.id.dialogToolUnLock);

        menuAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_ALL;
                setList();
            }
        });
        menuSplit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_SPLIT;
                setList();
            }
        });
        menuMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_MERGE;
                setList();
            }
        });
        menuRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_ROTATE;
                setList();
            }
        });
        menuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_DELETE;
                setList();
            }
        });
        menuReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_REORDER;
                setList();
            }
        });
        menuLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_LOCK;
                setList();
            }
        });
        menuUnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                listToolID = Constant.TOOL_UNLOCK;
                setList();
            }
        });

        // Places the dialog at the top-left, offset by the anchor's left and top edges, which are
        // measured within the anchor's parent.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setAttributes(wlp);
        wlp.gravity = Gravity.TOP | Gravity.LEFT;
        wlp.x = anchor.getLeft();
        wlp.y = anchor.getTop();
        dialog.show();
    }

    /**
     * An id not matched below leaves the icon and name as they were, but a load still starts, and
     * for such an id the load returns an empty list.
     */
    private void setList() {
        switch (listToolID) {
            case Constant.TOOL_ALL:
                ivIconListTool.setImageResource(R.drawable.ic_list_all);
                tvToolName.setText(mContext.getString(R.string.all));
                break;
            case Constant.TOOL_SPLIT:
                ivIconListTool.setImageResource(R.drawable.ic_list_split);
                tvToolName.setText(mContext.getString(R.string.tool_split));
                break;
            case Constant.TOOL_MERGE:
                ivIconListTool.setImageResource(R.drawable.ic_list_merge);
                tvToolName.setText(mContext.getString(R.string.tool_merge));
                break;
            case Constant.TOOL_ROTATE:
                ivIconListTool.setImageResource(R.drawable.ic_list_rotate);
                tvToolName.setText(mContext.getString(R.string.tool_rotate));
                break;
            case Constant.TOOL_DELETE:
                ivIconListTool.setImageResource(R.drawable.ic_list_delete);
                tvToolName.setText(mContext.getString(R.string.tool_delete));
                break;
            case Constant.TOOL_REORDER:
                ivIconListTool.setImageResource(R.drawable.ic_list_reorder);
                tvToolName.setText(mContext.getString(R.string.tool_reorder));
                break;
            case Constant.TOOL_LOCK:
                ivIconListTool.setImageResource(R.drawable.ic_list_lock);
                tvToolName.setText(mContext.getString(R.string.tool_lock));
                break;
            case Constant.TOOL_UNLOCK:
                ivIconListTool.setImageResource(R.drawable.ic_list_unlocked);
                tvToolName.setText(mContext.getString(R.string.tool_unlock));
                break;
        }
        new ToolPdfLoadTask().execute();
    }

    @Override
    public void onRename(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Removes the row at the given position from listPDF. A full refresh keeps later rows in step
     * with their new positions.
     */
    @Override
    public void onDelete(int position, String name) {
        listPDF.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * A non-static inner class, so it reads listToolID, mContext and the views of this fragment
     * instance.
     */
    @SuppressLint("StaticFieldLeak")
    private class ToolPdfLoadTask extends AsyncTask<Void, Void, ArrayList<PDF>> {

        @Override
        protected void onPreExecute() {
            // The refresh spinner stays on until onPostExecute turns it off.
            swipe.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            // Each run reads all seven tool folders and the combined list, then returns only the
            // one matching listToolID. listToolID is read on the background thread after these
            // reads, so a change made during the load decides which list is returned.
            String pathExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
            ArrayList<PDF> listSplit = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/Split/"));
            ArrayList<PDF> listMerge = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/Merge/"));
            ArrayList<PDF> listRotate = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/Rotate/"));
            ArrayList<PDF> listDelete = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/Delete/"));
            ArrayList<PDF> listReorder = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/Reorder/"));
            ArrayList<PDF> listLock = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/LockPDF/"));
            ArrayList<PDF> listUnlock = PDFUtil.getChildPDFListTool(mContext, new File(pathExternal + "/PdfReaderV2/Tool/UnLockPDF/"));
            ArrayList<PDF> listAllInFolders = PDFUtil.getAllPDFListTool(mContext);
            switch (listToolID) {
                case Constant.TOOL_ALL:
                    return listAllInFolders;
                case Constant.TOOL_SPLIT:
                    return listSplit;
                case Constant.TOOL_MERGE:
                    return listMerge;
                case Constant.TOOL_ROTATE:
                    return listRotate;
                case Constant.TOOL_DELETE:
                    return listDelete;
                case Constant.TOOL_REORDER:
                    return listReorder;
                case Constant.TOOL_LOCK:
                    return listLock;
                case Constant.TOOL_UNLOCK:
                    return listUnlock;
            }
            // An unknown id gives an empty list, so the choose-file prompt appears.
            return new ArrayList<>();
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> list) {
            swipe.setRefreshing(false);
            listPDF.clear();
            listPDF.addAll(list);
            // An empty result shows the choose-file prompt and hides the fab; a non-empty result
            // does the opposite.
            if (listPDF.size() > 0) {
                layoutChooseFileListTool.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
            } else {
                layoutChooseFileListTool.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(int position) {
        if (System.currentTimeMillis() % 2 == 0) {
            showFullAds();
        }
    }
}
