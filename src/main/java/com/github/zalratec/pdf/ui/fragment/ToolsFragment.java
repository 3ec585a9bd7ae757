/*
 * Shows a screen of PDF tools for one file, whose path and display name travel in the fragment
 * arguments built by newInstance and are read back in onCreate. Once the layout is inflated,
 * onViewCreated finds the views, shows the file name, sets up a banner and a full-screen ad, and
 * then sends every click to onClick. For merge, split, rotate, delete and reorder, onClick opens
 * the matching tool fragment in the host MainActivity only when the file is not
 * password-protected. Lock and unlock need Lollipop or newer, and each is gated the opposite way
 * from the other. After a tool opens, a full-screen ad may follow, depending on the parity of the
 * current time.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

public class ToolsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onCreate; if one side changes without the other,
     * getString finds no value for the key and returns null into the fields.
     */
    private static final String FILE_PATH = "FILE_PATH_TOOLS";
    private static final String FILE_NAME = "FILE_NAME_TOOLS";
    /**
     * Empty defaults keep the fields non-null when the fragment has no arguments, because onCreate
     * overwrites them only when arguments exist.
     */
    private String filePath = "";
    private String fileName = "";
    private RelativeLayout layoutToolsMerge, layoutToolsSplit, layoutToolsRotate, layoutToolsDelete,
            layoutToolsReorder, layoutToolsLock, layoutToolsUnLock;
    private View parentTools;
    private ImageView ivHideTools, ivADSTool;
    private TextView tvToolsFileName;
    private FrameLayout admod;
    /**
     * Stays null until initAdmob runs from setUpViews, which is why showFullAds checks it before
     * use.
     */
    private FullAdHelper admobFullHelper = null;

    private void showFullAds() {
        if (admobFullHelper != null)
            this.admobFullHelper.show();
    }

    private void initAdmob() {
        // Reads the ad unit id from resources and starts loading at once, so an ad can be ready by
        // the time a tool is picked; getContext() must be non-null here, so this runs only while
        // the fragment is attached.
        this.admobFullHelper = FullAdHelper.with(this.getContext()).setEnabled(true).setAdUnitId(getString(R.string.full_admob)).setDebug(false);
        this.admobFullHelper.load();
    }

    /**
     * Passes path and name through arguments rather than a constructor, because arguments are
     * restored when the system re-creates the fragment.
     */
    public static ToolsFragment newInstance(String filePath, String fileName) {
        ToolsFragment toolsPdfFragment = new ToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(FILE_PATH, filePath);
        bundle.putString(FILE_NAME, fileName);
        toolsPdfFragment.setArguments(bundle);
        return toolsPdfFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the bare constructor has null arguments, and this check leaves the
        // empty defaults in place instead of throwing.
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            fileName = getArguments().getString(FILE_NAME);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tools, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: setListener dereferences the view fields that setUpViews assigns, and it
        // would throw a NullPointerException if it ran first.
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_tool);
        AppUtil.initAd(mContext, admod);
        initAdmob();
        parentTools = view.findViewById(R.id.parentTools);
        ivHideTools = view.findViewById(R.id.ivHideTools);
        ivADSTool = view.findViewById(R.id.ivADSTool);
        tvToolsFileName = view.findViewById(R.id.tvToolsFileName);
        layoutToolsMerge = view.findViewById(R.id.layoutToolsMerge);
        tvToolsFileName.setText(fileName);
        // Selecting the TextView is what allows a marquee ellipsize, if the layout sets one, to
        // scroll a long file name.
        tvToolsFileName.setSelected(true);
        layoutToolsSplit = view.findViewById(R.id.layoutToolsSplit);
        layoutToolsRotate = view.findViewById(R.id.layoutToolsRotate);
        layoutToolsDelete = view.findViewById(R.id.layoutToolsDelete);
        layoutToolsReorder = view.findViewById(R.id.layoutToolsReorder);
        layoutToolsLock = view.findViewById(R.id.layoutToolsLock);
        layoutToolsUnLock = view.findViewById(R.id.layoutToolsUnLock);
    }

    private void setListener() {
        // Giving the root a listener makes it clickable, so taps on empty space are consumed here
        // instead of passing through to views underneath.
        parentTools.setOnClickListener(this);
        ivHideTools.setOnClickListener(this);
        layoutToolsSplit.setOnClickListener(this);
        layoutToolsMerge.setOnClickListener(this);
        layoutToolsRotate.setOnClickListener(this);
        layoutToolsDelete.setOnClickListener(this);
        layoutToolsReorder.setOnClickListener(this);
        layoutToolsLock.setOnClickListener(this);
        layoutToolsUnLock.setOnClickListener(this);
        ivADSTool.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id with no case falls out of the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.parentTools:
                // Do nothing
                break;
            case R.id.ivHideTools:
                // Hides the tools through the host's back handling rather than removing the
                // fragment directly.
                mContext.onBackPressed();
                break;
            case R.id.ivADSTool:
                showFullAds();
                break;
            case R.id.layoutToolsMerge:
                // A protected file is refused with a toast, because the tool fragment is given
                // only the path and name and no password.
                if (PDFUtil.CheckPdfProtection(filePath)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).addFragment(R.id.myLayout, ToolsMergeFragment.newInstance(filePath, fileName));
                    // Shows the interstitial only when the current millisecond count is even, so a
                    // click at 5000 ms shows it and one at 5001 ms does not, which gives an ad
                    // after about every other tool launch on average.
                    if (System.currentTimeMillis() % 2 == 0)
                        showFullAds();
                }
                break;
            case R.id.layoutToolsSplit:
                if (PDFUtil.CheckPdfProtection(filePath)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).addFragment(R.id.myLayout, ToolsSplitFragment.newInstance(filePath, fileName));
                    if (System.currentTimeMillis() % 2 == 0)
                        showFullAds();
                }
                break;
            case R.id.layoutToolsRotate:
                if (PDFUtil.CheckPdfProtection(filePath)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).addFragment(R.id.myLayout, ToolRotatePageFragment.newInstance(filePath, fileName));
                    if (System.currentTimeMillis() % 2 == 0)
                        showFullAds();
                }
                break;
            case R.id.layoutToolsDelete:
                if (PDFUtil.CheckPdfProtection(filePath)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).addFragment(R.id.myLayout, ToolDeletePageFragment.newInstance(filePath, fileName));
                    if (System.currentTimeMillis() % 2 == 0)
                        showFullAds();
                }
                break;
            case R.id.layoutToolsReorder:
                if (PDFUtil.CheckPdfProtection(filePath)) {
                    Toast.makeText(mContext, mContext.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
                } else {
                    ((MainActivity) mContext).addFragment(R.id.myLayout, ToolReorderFragment.newInstance(filePath, fileName));
                    if (System.currentTimeMillis() % 2 == 0)
                        showFullAds();
                }
                break;
            case R.id.layoutToolsLock:
                // Lock and unlock run only on API 21 (Lollipop) and above; older devices get a
                // toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // This is the inverse of the other tools: an already protected file is
                    // refused, so only an unprotected one opens ToolLockFragment.
                    if (PDFUtil.CheckPdfProtection(filePath)) {
                        Toast.makeText(mContext, mContext.getString(R.string.password_available), Toast.LENGTH_SHORT).show();
                    } else {
                        ((MainActivity) mContext).addFragment(R.id.myLayout, ToolLockFragment.newInstance(filePath, fileName));
                        if (System.currentTimeMillis() % 2 == 0)
                            showFullAds();
                    }
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.request_android_kitkat), Toast.LENGTH_SHORT).show();
                break;
            case R.id.layoutToolsUnLock:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Unlock needs the opposite precondition from lock: only a protected file
                    // opens ToolUnlockFragment, and an unprotected one gets the
                    // password_not_available toast.
                    if (PDFUtil.CheckPdfProtection(filePath)) {
                        ((MainActivity) mContext).addFragment(R.id.myLayout, ToolUnlockFragment.newInstance(filePath, fileName));
                        if (System.currentTimeMillis() % 2 == 0)
                            showFullAds();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.password_not_available), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(mContext, mContext.getString(R.string.request_android_kitkat), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
