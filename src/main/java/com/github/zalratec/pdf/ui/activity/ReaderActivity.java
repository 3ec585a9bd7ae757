/*
 * Runs the document reader screen. It asks the presenter to open the file named by the launching
 * intent, and it builds the page view over the opened core at once unless the core needs a
 * password; in that case the OK handler of requestPassword builds it. Taps on the page show or
 * hide the top and bottom bars. The top bar switches between main, search and annotation panels,
 * and the child it shows in the view switcher is the ordinal of TopBarMode. Annotation tools set
 * an AcceptMode that onAcceptButtonClick later turns into a copy, markup, ink save or delete on
 * the displayed page, while bookmarks, screenshots, go-to-page, colors, brightness and night mode
 * run through dialogs, fragments, PrefUtils and BookMarkDao.
 */
package com.github.zalratec.pdf.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.core.base.BaseMvpActivity;
import com.github.zalratec.core.model.entity.BaseAnnotation;
import com.github.zalratec.core.ui.adapter.PageAdapter;
import com.github.zalratec.core.ui.view.BaseDocView;
import com.github.zalratec.core.ui.view.IBaseDocView;
import com.github.zalratec.core.ui.view.MuPdfDocView;
import com.github.zalratec.core.util.AppContext;
import com.github.zalratec.core.util.DisplayState;
import com.github.zalratec.core.util.Logger;
import com.github.zalratec.core.util.ToastHelper;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.bean.SpinnerItem;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.github.zalratec.pdf.model.Hit;
import com.github.zalratec.pdf.model.MuPDFAlert;
import com.github.zalratec.pdf.model.MuPDFCore;
import com.github.zalratec.pdf.model.SearchTaskResult;
import com.github.zalratec.pdf.presenter.PdfMainPresenter;
import com.github.zalratec.pdf.ui.adapter.CustomSpinnerAdapter;
import com.github.zalratec.pdf.ui.fragment.BookmarkFragment;
import com.github.zalratec.pdf.ui.fragment.ListPageFragment;
import com.github.zalratec.pdf.ui.fragment.PhotoLibraryFragment;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.FileUtils;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Serves as the presenter's view and as the single click and popup-menu listener, so every widget
 * registered in setListener is routed through the switch on view id in onClick.
 */
public class ReaderActivity extends BaseMvpActivity<PdfMainPresenter> implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, IPdfMainView {
    private static final String TAG = "ReaderActivity";
    /**
     * Public and static, so its value is shared beyond this instance; when true, onResume shows
     * the page only after this instance has accepted a password.
     */
    public static boolean havePass = false;
    /**
     * Request code used by startActivityForResult(Intent); onActivityResult reads the result code
     * as a page index only for this code.
     */
    private final int OUTLINE_REQUEST = 0;
    /**
     * Values for viewBottom, the selected bottom tab. updateViewBottom highlights one icon per
     * value, and BOTTOM_NONE greys all four.
     */
    private final int BOTTOM_NONE = 0;
    private final int BOTTOM_UTILITI = 1;
    private final int BOTTOM_BRIGHTNESS = 2;
    private final int BOTTOM_ROTATE = 3;
    private final int BOTTOM_CONTROL = 4;
    private View alphaNightMode;
    private EditText mPasswordView;
    private TextView mTitle;
    private WindowManager.LayoutParams layout;
    private RelativeLayout layout_menu_top_search;
    /**
     * showButtons and hideButtons return early when the flag already matches, so it has to stay in
     * step with the bar animations.
     */
    private boolean mButtonsVisible = false;
    /**
     * The ordinal of this mode is also the child index shown by mTopMenuSwitcher.
     */
    private TopBarMode mTopBarMode = TopBarMode.Main;
    /**
     * Set by the tool buttons and read by onAcceptButtonClick; Okdefault means no tool is armed.
     */
    private AcceptMode mAcceptMode = AcceptMode.Okdefault;
    private FrameLayout mReadWidget;
    private MuPdfDocView mDocView;
    /**
     * Taken from the presenter. It is null before a document opens, after a failed open and after
     * onDestroy, and many methods return early on null.
     */
    private MuPDFCore core;
    private AlertDialog mAlertDialog;
    private PageAdapter mAdapter;
    private AlertDialog.Builder mAlertBuilder;
    private EditText mSearchText;
    private ImageView mSearchButton, ivHideReader, ivMoreReader, mIvCancelSearch, ivDeleteTextSearch
            , ivnextPage, ivPreviousPage;
    private ImageView mCancelAccept, mSureAccept;
    private ViewAnimator mTopMenuSwitcher;
    private View mTopMenuContainer;
    private TextView mAnnotTypeText;
    private LinearLayout mIvInk, mTvCopy, mTvHighlight, mTvUnderLine, mTVStrikeOut;
    private TextView mPageNum;
    private View layoutProgress;
    private View rootParent;
    private View bottom_operator;
    private View mBottomContainer;
    private LinearLayout boton_utilities, boton_brightness, botton_rotate, botton_control;
    private TextView tvUtilities, tvBrightness, tvRotate, tvControl;
    private ImageView ivUtilities, ivBrightness, ivRotate, ivControl;
    /**
     * Brightness as a percentage from 0 to 100, or -1 when no preference is stored, in which case
     * the window keeps its default brightness.
     */
    private int BRIGHTNESS;
    private int viewBottom = BOTTOM_NONE;
    /**
     * Records the orientation requested last. onCreate overwrites it from the actual
     * configuration, so a saved value does not survive that step.
     */
    private int idRoatate = Constant.ROTARTE_PORTRAIT;
    /**
     * Zero-based index of the page to show on the next displayCurPageFromDoc.
     */
    private int curPage = 0;
    private String filePath = "";
    private String fileName = "";
    /**
     * Set once the password dialog of this instance succeeds; onResume reads it together with
     * havePass.
     */
    private boolean checkPass = false;
    /**
     * Time of the last accepted search-navigation press; nextPage and previousPage drop presses
     * that come within 800 ms of it.
     */
    private long timePreSearch;
    private FullAdHelper admobFullHelper = null;

    /**
     * Strips the last extension, e.g. "report.v2.pdf" gives "report.v2". With no dot, lastIndexOf
     * returns -1 and substring(0, -1) throws, so the catch returns the name unchanged; a null name
     * throws before the try.
     */
    private static String getNameWithoutExtenstion(String fileName) {
        int pos = fileName.lastIndexOf(".");
        String result = fileName;
        try {
            result = fileName.substring(0, pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the ad that initAdmob loaded, and does nothing until that helper has been built.
     */
    private void showFullAds() {
        if (admobFullHelper != null)
            admobFullHelper.showAd();
    }

    private void initAdmob() {
        // With auto-show turned off, loadAd only fetches the ad; it is displayed only through
        // showFullAds.
        admobFullHelper = FullAdHelper.with(getApplicationContext()).setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob)).
                        setAdListener(new FullAdHelper.AdListener() {
                            @Override
                            public void onAdFailedToLoad(int error_code) {

                            }

                            @Override
                            public void onAdLoaded() {
                                Flog.e("xxxxxx", "onAdLoaded");
                            }

                            @Override
                            public void onAdClosed() {

                            }
                        }).setAutoShow(false);
        admobFullHelper.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is one-based and 1 is assumed when it is missing, so the default lands on
            // index 0; an extra of 5 gives curPage 4.
            curPage = intent.getIntExtra("NUMBER_OF_PAGE", 1) - 1;
        }

        // A recreated activity resumes from the page and rotation it saved, which override the
        // page from the intent.
        if (savedInstanceState != null) {
            curPage = savedInstanceState.getInt("cur_page", 0);
            idRoatate = savedInstanceState.getInt("ID_ROTATE", Constant.ROTARTE_PORTRAIT);

        }
        // Locks the requested orientation to whatever the screen has now and records it, which
        // replaces any ID_ROTATE value restored above.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            idRoatate = Constant.ROTARTE_LANDSCAPE;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            idRoatate = Constant.ROTARTE_PORTRAIT;
        }

        // The presenter opens the file and exposes the result through getDocManager; core can
        // still be null after a failed open.
        if (core == null) {
            mvpPresenter.openDocument(intent);
        }

        core = mvpPresenter.getDocManager();
        // With a null core createUI returns at once. With a password-protected core the UI is
        // built only after requestPassword's OK handler authenticates.
        if (core == null || !core.needsPassword()) {
            createUI();
        }
    }


    @Override
    public void requestPassword() {
        // getIntExtra returns -1 when the intent has no NUMBER_OF_PAGE extra. Such launches are
        // refused for protected files and the activity closes without prompting.
        if (getIntent() != null && getIntent().getIntExtra("NUMBER_OF_PAGE", -1) == -1) {
            Toast.makeText(this, getString(R.string.not_open_file_have_password), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Flog.d("PdfMainPresenter== 111");
        // Ask for the document password
        mAlertBuilder = new AlertDialog.Builder(this);
        mPasswordView = new EditText(this);
        // The input type and the transformation method together hide the typed characters.
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setTransformationMethod(new PasswordTransformationMethod());
        AlertDialog alert = mAlertBuilder.create();
        alert.setTitle(R.string.enter_password);
        // The dialog cannot be cancelled, so it ends only through OK or Cancel.
        alert.setCancelable(false);
        alert.setView(mPasswordView);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // On success the UI is built before the page is displayed, because
                        // displayCurPageFromDoc needs mDocView. A wrong password shows a toast and
                        // calls this method again, so a fresh dialog appears until the password is
                        // accepted or Cancel is pressed.
                        if (core.authenticatePassword(mPasswordView.getText().toString())) {
                            createUI();
                            checkPass = true;
                            displayCurPageFromDoc();

                        } else {
                            Toast.makeText(ReaderActivity.this, getString(R.string.password_invalid), Toast.LENGTH_SHORT).show();
                            requestPassword();
                        }
                    }
                });
        // Cancel closes the reader, since nothing can be shown without the password.
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Alerts from the core start here and stop in onStop, so the alert waiter lives only while
        // the activity is visible.
        if (core != null) {
            core.startAlerts();
            mvpPresenter.createAlertWaiter();
        }
        mvpPresenter.onResume();
        // When havePass is set, the page is shown only after this instance has accepted the
        // password; otherwise it is shown on every resume.
        if (havePass) {
            if (checkPass) {
                displayCurPageFromDoc();
            }
        } else {
            displayCurPageFromDoc();
        }
    }

    /**
     * Reads the file name and path from DisplayState, shows the name without its extension, and
     * then positions the doc view.
     */
    private void displayCurPageFromDoc() {
        fileName = DisplayState.fileName;
        fileName = getNameWithoutExtenstion(fileName);
        if (mTitle != null) {
            mTitle.setText(fileName);
        }
        filePath = DisplayState.filePath;
        // When curPage is 0 and the view already shows a later page, that page is kept, so curPage
        // 0 with a current page of 4 stays on 4. Otherwise the view jumps to curPage, the counter
        // shows curPage + 1 and the page is rendered again.
        if (curPage == 0 && mDocView.getCurrent() > 0) {
            mDocView.setDisplayedViewIndex(mDocView.getCurrent());
        } else {
            mDocView.setDisplayedViewIndex(curPage);
            updatePageNumView(curPage);
            mDocView.refreshCurrentPage();
        }
    }

    @Override
    protected PdfMainPresenter setPresenter() {
        return new PdfMainPresenter(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvpPresenter.onPause();
    }

    @Override
    protected void onStop() {
        // The alert dialog is closed and the waiter destroyed before the core stops alerts. The
        // visible index is then kept in curPage for the next onResume.
        if (core != null) {
            if (mAlertDialog != null) {
                mAlertDialog.cancel();
                mAlertDialog = null;
            }
            mvpPresenter.destroyAlertWaiter();
            core.stopAlerts();
            if (mDocView != null) {
                curPage = mDocView.getDisplayedViewIndex();
            }
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Page history is stored one-based and keyed by filePath before the view is released, so
        // index 6 is saved as 7.
        if (mDocView != null) {
            PrefUtils.putPrefNumPageHistory(this, filePath, mDocView.getDisplayedViewIndex() + 1);
            mDocView.release();
        }
        if (core != null) {
            core.onDestroy();
        }
        mvpPresenter.onDestory();

        // Clearing core makes the overridden onPageMoved and the other null checks ignore calls
        // that arrive late.
        core = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            // A fragment's tag is its class name, the same name addFragment gives its back-stack
            // entry, so POP_BACK_STACK_INCLUSIVE removes that entry and everything above it. Other
            // fragments and the reader itself get the default back handling, which is also used if
            // anything here throws.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layoutReaderFragment);
            if (fragment instanceof BookmarkFragment) {
                String tag = fragment.getClass().getName();
                getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else if (fragment instanceof PhotoLibraryFragment) {
                String tag = fragment.getClass().getName();
                getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the presenter reach the page view and the query field through IPdfMainView; both stay
     * null until createUI runs.
     */
    @Override
    public MuPdfDocView getDocView() {
        return mDocView;
    }

    @Override
    public EditText getSearchTextView() {
        return mSearchText;
    }

    @Override
    public void createUI() {
        if (core == null)
            return;
        // This anonymous subclass routes the view's taps, moves and hits into the bar and
        // annotation state of this activity.
        mDocView = new MuPdfDocView(ReaderActivity.this) {
            @Override
            protected void onPageMoved(int moveBy) {
                // Page moves that arrive after onDestroy has cleared the core are dropped.
                if (core == null) {
                    return;
                }
                super.onPageMoved(moveBy);
            }

            @Override
            protected void onTapMainArea() {
                if (!mButtonsVisible) {
                    showButtons();
                } else {
                    hideButtons();
                }
            }

            @Override
            protected void onDocMoved() {
                hideButtons();
            }

            @Override
            protected void onHit(Hit item) {
                // In Main mode with the bars shown, a tap clears any annotation selection; with
                // the bars hidden, a tap on an annotation arms Delete and shows the annotation
                // panel. In Annot mode the panel is simply shown again, and Search mode has no
                // case, so hits are ignored there.
                switch (mTopBarMode) {
                    case Main:
                        if (mButtonsVisible) {
                            IBaseDocView pageView = (IBaseDocView) mDocView.getDisplayedView();
                            if (pageView != null) {
                                pageView.deselectAnnotation();
                            }
                        } else if (item == Hit.Annotation) {
                            mTopBarMode = TopBarMode.Annot;
                            mAcceptMode = AcceptMode.Delete;
                            mAnnotTypeText.setText(R.string.delete);
                            // The switcher index is the enum ordinal, so Annot selects the third
                            // child.
                            mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
                            showTopMenuAnim();
                        }
                        break;
                    case Annot:
                        showTopMenuAnim();
                        break;
                }
            }
        };
        mAdapter = new PageAdapter(this, core);
        mDocView.setAdapter(mAdapter);

        // setUpView sets the content view and finds every widget, so it must run before the
        // listeners below and before mDocView is added to mReadWidget.
        setUpView();

        mSearchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
                // When the query no longer matches the text of the stored search result, the
                // result is cleared and the pages are redrawn so the old hit marks disappear.
                // Typing the same text again keeps the result.
                if (SearchTaskResult.get() != null
                        && !mSearchText.getText().toString().equals(SearchTaskResult.get().txt)) {
                    SearchTaskResult.set(null);
                    mDocView.refreshPages();
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The IME Done action and a hardware Enter key both start a forward search.
                // Returning false lets the default handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    layoutProgress.setVisibility(View.GONE);
                    mvpPresenter.search(1);
                }
                return false;
            }
        });

        mSearchText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        layoutProgress.setVisibility(View.GONE);
                        mvpPresenter.search(1);
                    }
                return false;
            }
        });
        // The doc view is added last because mReadWidget is only found during setUpView.
        mReadWidget.addView(mDocView);
    }

    private void setUpView() {
        // Every view field below is looked up from this layout, so none of them can be used before
        // this call.
        setContentView(R.layout.activity_reader);
        initAdmob();
        // Starting the throttle clock here means next and previous presses in the first 800 ms
        // after setup are ignored.
        timePreSearch = System.currentTimeMillis();
        rootParent = findViewById(R.id.rootParent);
        mReadWidget = findViewById(R.id.flReadWidget);
        mBottomContainer = findViewById(R.id.bottom_container);
        mTopMenuContainer = findViewById(R.id.top_menu_container);
        mTopMenuSwitcher = findViewById(R.id.top_menu_switcher);
        bottom_operator = findViewById(R.id.bottom_operator);
        mPageNum = findViewById(R.id.progress);
        layoutProgress = findViewById(R.id.layoutProgress);
        mTitle = findViewById(R.id.tv_title);
        ivHideReader = findViewById(R.id.ivHideReader);
        mSearchButton = findViewById(R.id.iv_search);
        mAnnotTypeText = findViewById(R.id.annotType);
        mCancelAccept = findViewById(R.id.cancelAcceptButton);
        mSureAccept = findViewById(R.id.acceptButton);
        mIvInk = findViewById(R.id.iv_ink);
        mTvCopy = findViewById(R.id.copytext_ly);
        mTvHighlight = findViewById(R.id.highlight_ly);
        mTvUnderLine = findViewById(R.id.underline_ly);
        mTVStrikeOut = findViewById(R.id.strikeOut_ly);
        mSearchText = findViewById(R.id.searchText);
        mIvCancelSearch = findViewById(R.id.ivCancelSearch);
        ivPreviousPage = findViewById(R.id.ivPreviousPage);
        ivnextPage = findViewById(R.id.ivNextPage);
        ivDeleteTextSearch = findViewById(R.id.ivDeleteTextSearch);
        boton_utilities = findViewById(R.id.boton_utilities);
        boton_brightness = findViewById(R.id.boton_brightness);
        botton_rotate = findViewById(R.id.botton_rotate);
        botton_control = findViewById(R.id.botton_control);
        ivMoreReader = findViewById(R.id.ivMoreReader);
        tvUtilities = findViewById(R.id.tvUtilities);
        tvBrightness = findViewById(R.id.tvBrightness);
        tvRotate = findViewById(R.id.tvRotate);
        tvControl = findViewById(R.id.tvControl);
        ivUtilities = findViewById(R.id.ivUtilities);
        ivBrightness = findViewById(R.id.ivBrightness);
        ivRotate = findViewById(R.id.ivRotate);
        ivControl = findViewById(R.id.ivControl);
        alphaNightMode = findViewById(R.id.alphaNightMode);
        layout_menu_top_search = findViewById(R.id.layout_menu_top_search);

        // fileName can still be empty at this point; displayCurPageFromDoc sets the real title
        // later. setSelected(true) is what lets a marquee-ellipsized TextView scroll.
        mTitle.setText(fileName);
        mTitle.setSelected(true);

        layout = getWindow().getAttributes();
        BRIGHTNESS = PrefUtils.getPrefBrightness(this);
        // A stored percentage becomes the window brightness from 0 to 1, so 40 becomes 0.4f. With
        // -1 the window attribute is left unchanged.
        if (BRIGHTNESS != -1 && layout != null) {
            layout.screenBrightness = (float) BRIGHTNESS / 100;
            getWindow().setAttributes(layout);
        }
        // The label and icon of the control tab follow the reading direction held in
        // DisplayState.horizontalMode.
        if (DisplayState.horizontalMode) {
            tvControl.setText(getString(R.string.horizoltal));
            ivControl.setImageResource(R.drawable.ic_control_horizontal);
        } else {
            tvControl.setText(getString(R.string.vertical));
            ivControl.setImageResource(R.drawable.ic_control_vertical);
        }
        if (PrefUtils.getPrefSwitchNightMode(this)) {
            alphaNightMode.setVisibility(View.VISIBLE);
        } else alphaNightMode.setVisibility(View.GONE);
        // The night-mode value runs from 0 to 80, the range of its seek bar, and is doubled into
        // an alpha out of 255, so 50 gives 100 and the maximum gives 160.
        int alphaValue = PrefUtils.getPrefNightMode(this);
        alphaNightMode.getBackground().setAlpha(alphaValue * 2);
        // The bars start out shown once the UI is built. Listeners are attached last, after every
        // view has been found.
        showButtons();
        setListener();

    }

    /**
     * Every clickable control uses this activity as its listener, so each view id needs a case in
     * onClick to do anything.
     */
    private void setListener() {
        ivHideReader.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
        mCancelAccept.setOnClickListener(this);
        mSureAccept.setOnClickListener(this);
        mIvInk.setOnClickListener(this);
        mTvCopy.setOnClickListener(this);
        mTvHighlight.setOnClickListener(this);
        mTvUnderLine.setOnClickListener(this);
        mTVStrikeOut.setOnClickListener(this);
        boton_utilities.setOnClickListener(this);
        boton_brightness.setOnClickListener(this);
        botton_rotate.setOnClickListener(this);
        botton_control.setOnClickListener(this);
        ivDeleteTextSearch.setOnClickListener(this);
        mIvCancelSearch.setOnClickListener(this);
        ivMoreReader.setOnClickListener(this);
        layoutProgress.setOnClickListener(this);
        ivPreviousPage.setOnClickListener(this);
        ivnextPage.setOnClickListener(this);
        // This search layout has no case in onClick, so its clicks are consumed without any
        // action.
        layout_menu_top_search.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHideReader:
                finish();
                break;
            case R.id.iv_search:
                searchModeOn();
                break;
            case R.id.cancelAcceptButton:
                onCancelAcceptButtonClick();
                break;
            case R.id.acceptButton:
                onAcceptButtonClick();
                break;
            case R.id.copytext_ly:
                onCopyTextButtonClick();
                break;
            case R.id.highlight_ly:
                onHighlightButtonClick();
                break;
            case R.id.underline_ly:
                onUnderlineButtonClick();
                break;
            case R.id.strikeOut_ly:
                onStrikeOutButtonClick();
                break;
            case R.id.iv_ink:
                onInkButtonClick();
                break;
            case R.id.ivCancelSearch:
                searchModeOff();
                break;
            // Clearing the field also fires the TextWatcher, which drops a stale search result.
            case R.id.ivDeleteTextSearch:
                mSearchText.setText("");
                break;
            case R.id.boton_utilities:
                onUtilitiesClicked();
                break;
            case R.id.boton_brightness:
                onBrightnessClicked();
                break;
            case R.id.botton_rotate:
                onRotateClicked();
                break;
            case R.id.botton_control:
                onControlClicked();
                break;
            case R.id.ivMoreReader:
                onMoreClicked();
                break;
            // Tapping the page counter opens the same go-to-page dialog as the menu item.
            case R.id.layoutProgress:
                goToPage();
                break;
            case R.id.ivPreviousPage:
                previousPage();
                break;
            case R.id.ivNextPage:
                nextPage();
                break;

        }
    }

    /**
     * Steps to the next search hit by asking the presenter to search forward (1) rather than
     * moving the page itself; the guard only checks whether the last page is shown. With 10 pages
     * and index 9 a toast appears instead. The timestamp is updated even when the toast shows.
     */
    private void nextPage() {
        long currentTime = System.currentTimeMillis();
        if (currentTime >= timePreSearch + 800) {
            layoutProgress.setVisibility(View.GONE);
            if (mDocView.getDisplayedViewIndex() >= DisplayState.pageCount - 1) {
                Toast.makeText(this, getString(R.string.already_is_the_last_page), Toast.LENGTH_SHORT).show();
            } else
                mvpPresenter.search(1);
            timePreSearch = currentTime;
        }
    }

    /**
     * Mirrors nextPage: a backward search (-1) unless index 0 is shown. The 800 ms window is
     * shared with nextPage through timePreSearch.
     */
    private void previousPage() {
        long currentTime = System.currentTimeMillis();
        if (currentTime >= timePreSearch + 800) {
            layoutProgress.setVisibility(View.GONE);
            if (mDocView.getDisplayedViewIndex() <= 0) {
                Toast.makeText(this, getString(R.string.first_page), Toast.LENGTH_SHORT).show();
            } else
                mvpPresenter.search(-1);
            timePreSearch = currentTime;
        }
    }

    private void onUtilitiesClicked() {
        // Only the utilities tab opens the operator panel; the other tabs close it.
        showBottomOperator();
        viewBottom = BOTTOM_UTILITI;
        updateViewBottom();
    }

    private void onBrightnessClicked() {
        hideBottomOperator();
        viewBottom = BOTTOM_BRIGHTNESS;
        updateViewBottom();
        // Any armed annotation tool is dropped and the page returns to viewing mode before the
        // brightness dialog opens.
        onCancelAcceptButtonClick();
        showDialogBrightness();
    }

    private void onRotateClicked() {
        hideBottomOperator();
        viewBottom = BOTTOM_ROTATE;
        updateViewBottom();
        onCancelAcceptButtonClick();

        // Switches between the two locked orientations and tells the doc view which way it turned;
        // idRoatate records the new request for onSaveInstanceState.
        if (idRoatate == Constant.ROTARTE_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            idRoatate = Constant.ROTARTE_LANDSCAPE;
            mDocView.rotatedToLandscape = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            idRoatate = Constant.ROTARTE_PORTRAIT;
            mDocView.rotatedToPortrait = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the doc view exists, for example while the password prompt is
        // open, so a recreation at that point falls back to the page from the intent.
        if (mDocView != null) {
            outState.putInt("cur_page", mDocView.getDisplayedViewIndex());
            outState.putInt("ID_ROTATE", idRoatate);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDocView != null) {
            // Records the visible page so the next displayCurPageFromDoc comes back to it.
            curPage = mDocView.getDisplayedViewIndex();
        }
    }

    private void onControlClicked() {
        hideBottomOperator();
        viewBottom = BOTTOM_CONTROL;
        updateViewBottom();
        onCancelAcceptButtonClick();
        // The label and icon are read from DisplayState.horizontalMode after the presenter call,
        // so they show whichever mode it leaves in place.
        mvpPresenter.switchReadMode();
        if (DisplayState.horizontalMode) {
            tvControl.setText(getString(R.string.horizoltal));
            ivControl.setImageResource(R.drawable.ic_control_horizontal);
        } else {
            tvControl.setText(getString(R.string.vertical));
            ivControl.setImageResource(R.drawable.ic_control_vertical);
        }
    }

    private void onMoreClicked() {
        android.widget.PopupMenu popup = new android.widget.PopupMenu(this, ivMoreReader);
        popup.getMenuInflater().inflate(R.menu.menu_more_reder, popup.getMenu());
        try {
            // PopupMenu does not draw item icons by default. Reflection finds its private field
            // mPopup and calls setForceShowIcon(true) on the helper it holds. If the field or the
            // method cannot be found, the exception is caught and the menu opens without icons.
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
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every id, including unknown ones, reports the click as handled.
        switch (item.getItemId()) {
            case R.id.add_bookmark:
                createBookmark();
                return true;

            case R.id.open_bookmark:
                openBookmark();
                return true;

            case R.id.open_photo_library:
                openPhotoLibrary();
                return true;

            case R.id.screen_capture:
                createBitmapScreenshot();
                return true;

            case R.id.go_to_page:
                goToPage();
                return true;
            case R.id.settingColor:
                settingColor();
                return true;

        }
        return true;
    }

    private void settingColor() {
        // Each spinner edits one preference key; innitColor fills it and writes the user's choice
        // back when an item is selected.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting_color);
        final Spinner spHighlight = dialog.findViewById(R.id.spHighlight);
        final Spinner spUnderline = dialog.findViewById(R.id.spUnderline);
        final Spinner spStrikeout = dialog.findViewById(R.id.spStrikeout);
        final Spinner spInk = dialog.findViewById(R.id.spInk);
        innitColor("COLOR_HIGHLIGHT", spHighlight, Constant.ID_SPINER_READER);
        innitColor("COLOR_UNDERLINE", spUnderline, Constant.ID_SPINER_READER);
        innitColor("COLOR_STRIKEOUT", spStrikeout, Constant.ID_SPINER_READER);
        innitColor("COLOR_INK", spInk, Constant.ID_SPINER_READER);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

    }

    /**
     * The item list, the colorResIds array and the switch cases share one order (green, red,
     * black, pink, orange, yellow, blue), so position i means the same color in all three.
     * Highlight uses its own drawables and color resources.
     */
    private void innitColor(final String colorKey, Spinner sp, int idSpinner) {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        if (colorKey.equals("COLOR_HIGHLIGHT")) {
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_green, getString(R.string.green)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_red, getString(R.string.red)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_black, getString(R.string.black)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_pink, getString(R.string.pink)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_orange, getString(R.string.orange)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_yellow, getString(R.string.yellow)));
            items.add(new SpinnerItem(R.drawable.ic_setting_highlight_color_blue, getString(R.string.blue)));
        } else {
            items.add(new SpinnerItem(R.drawable.ic_setting_color_green, getString(R.string.green)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_red, getString(R.string.red)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_black, getString(R.string.black)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_pink, getString(R.string.pink)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_orange, getString(R.string.orange)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_yellow, getString(R.string.yellow)));
            items.add(new SpinnerItem(R.drawable.ic_setting_color_blue, getString(R.string.blue)));
        }
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ReaderActivity.this, items, idSpinner);

        sp.setAdapter(adapter);
        // The stored value is a color resource id, not an ARGB color, and the matching position is
        // selected; spinner_highlight_color_yellow selects index 5. With no match the spinner
        // keeps its first item.
        int color = PrefUtils.getPrefColorReader(this, colorKey);
        Flog.d("ajfgifgahfaaf=" + colorKey + ".." + color);
        if (colorKey.equals("COLOR_HIGHLIGHT")) {
            Integer colorResIds[] = {R.color.spinner_highlight_color_green,
                    R.color.spinner_highlight_color_red,
                    R.color.spinner_highlight_color_black,
                    R.color.spinner_highlight_color_pink,
                    R.color.spinner_highlight_color_orange,
                    R.color.spinner_highlight_color_yellow,
                    R.color.spinner_highlight_color_blue};
            for (int i = 0; i < colorResIds.length; i++) {
                if (color == colorResIds[i]) {
                    sp.setSelection(i);
                }
            }
        } else {
            Integer colorResIds[] = {R.color.spinner_color_green,
                    R.color.spinner_color_red,
                    R.color.spinner_color_black,
                    R.color.spinner_color_pink,
                    R.color.spinner_color_orange,
                    R.color.spinner_color_yellow,
                    R.color.spinner_color_blue};
            for (int i = 0; i < colorResIds.length; i++) {
                if (color == colorResIds[i]) {
                    sp.setSelection(i);
                }
            }
        }
        // Choosing a position stores the color resource for that position under colorKey;
        // positions outside 0 to 6 store nothing.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                switch (position) {
                    case 0:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_green);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_green);
                        }
                        break;
                    case 1:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_red);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_red);
                        }
                        break;
                    case 2:

                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_black);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_black);
                        }
                        break;
                    case 3:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_pink);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_pink);
                        }
                        break;
                    case 4:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_orange);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_orange);
                        }
                        break;
                    case 5:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_yellow);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_yellow);
                        }
                        break;
                    case 6:
                        if (colorKey.equals("COLOR_HIGHLIGHT")) {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_highlight_color_blue);
                        } else {
                            PrefUtils.putPrefColorReader(ReaderActivity.this, colorKey, R.color.spinner_color_blue);
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * The read widget's drawing cache is copied before the cache is disabled, because disabling it
     * discards the cached bitmap. A null cache ends with a failure toast.
     */
    private void createBitmapScreenshot() {
        FrameLayout layoutScreenshot = mReadWidget;
        layoutScreenshot.setDrawingCacheEnabled(true);
        layoutScreenshot.buildDrawingCache(true);
        Bitmap cache = layoutScreenshot.getDrawingCache();
        Bitmap b = cache == null ? null : Bitmap.createBitmap(cache);
        layoutScreenshot.setDrawingCacheEnabled(false);
        if (b != null) {
            showDialogSavePhoto(b);
        } else {
            Toast.makeText(this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialogSavePhoto(final Bitmap screenshot) {

        // Creates the screenshot folder under external storage before the dialog opens, so
        // saveScreenshot can write straight into it.
        File file = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/ScreenShot/");
        if (!file.exists()) {
            file.mkdirs();
        }

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = dialog.findViewById(R.id.tvRename);
        TextView btnCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView btnSave = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtRenameTitle = dialog.findViewById(R.id.edtRename);
        edtRenameTitle.setFilters(new InputFilter[]{PDFUtil.filter});
        tvTitle.setText(getString(R.string.please_enter_title));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: blank name, more than 100 characters, then an existing file
                // at the same path. Only then does the dialog close and the bitmap get saved, so
                // "page 3" is written to the ScreenShot folder as "page 3.jpg".
                String name = edtRenameTitle.getText().toString().trim();
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/ScreenShot/";
                final String filename = path + name + ".jpg";
                if (edtRenameTitle.getText() != null && !name.isEmpty()) {
                    if (name.length() > 100) {
                        Toast.makeText(ReaderActivity.this, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    } else if (checkFileExists(new File(path), filename)) {
                        Toast.makeText(ReaderActivity.this, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        saveScreenshot(screenshot, filename);
                    }
                } else {
                    Toast.makeText(ReaderActivity.this, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
                }

            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

    }

    /**
     * Compares each entry's absolute path with the full target string, so only exactly the same
     * path text matches. A null listing, as for a missing or unreadable folder, counts as no
     * match.
     */
    private boolean checkFileExists(File dirSource, String fileName) {
        File[] files = dirSource.listFiles();
        if (files != null)
            for (File file : files) {
                if (file != null) {
                    if (file.getAbsolutePath().equals(fileName)) {
                        return true;
                    }
                }
            }
        return false;
    }

    /**
     * Any file already at the path is removed first. The stream is closed by try-with-resources,
     * and any failure while writing shows a failure toast and skips the media scan and preview.
     */
    private void saveScreenshot(Bitmap screenshot, String fileName) {
        try {
            File screenshotFile = new File(fileName);
            if (screenshotFile.exists()) {
                screenshotFile.delete();
            }
            try (FileOutputStream out = new FileOutputStream(screenshotFile)) {
                // Quality 100 is the highest JPEG quality. The media scan afterwards makes the
                // file visible to gallery apps. compress returns false when the write fails.
                if (!screenshot.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("screenshot not written");
                }
                out.flush();
                Toast.makeText(ReaderActivity.this, getString(R.string.create_image_succses),
                        Toast.LENGTH_SHORT).show();
                PDFUtil.scanMediaStore(this, fileName);
                showDialogScreenshot(screenshot, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(ReaderActivity.this, getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a preview of the saved screenshot; Glide loads the in-memory bitmap, while delete and
     * share act on the file at path.
     */
    private void showDialogScreenshot(Bitmap bmScreenShot, final String path) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_capture_screen);
        ImageView ivScreenCapture = dialog.findViewById(R.id.ivScreenCapture);
        LinearLayout btnCancel = dialog.findViewById(R.id.layoutCaptureCancel);
        LinearLayout btnShare = dialog.findViewById(R.id.layoutCaptureShare);
        LinearLayout btnDelete = dialog.findViewById(R.id.layoutCaptureDelete);


        Glide.with(this).load(bmScreenShot).into(ivScreenCapture);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete reports one of three outcomes: removed, removal refused, or the file
                // already gone.
                dialog.dismiss();
                File screenshotFile = new File(path);
                if (screenshotFile.exists()) {
                    if (screenshotFile.delete()) {
                        Toast.makeText(ReaderActivity.this, R.string.delete_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(ReaderActivity.this, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReaderActivity.this, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();

                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Sharing uses a URI that FileUtils builds from the saved file.
                Uri uri = FileUtils.getUrifromFile(getApplicationContext(), new File(path));
                PDFUtil.shareFile(ReaderActivity.this, uri);
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Adds a bookmark for the visible page only when this file has none on that page. With
     * bookmarks on pages 3 and 7 of this file and index 6 shown, page 7 already exists and a toast
     * appears instead of the dialog.
     */
    private void createBookmark() {
        if (mDocView == null) {
            return;
        }
        // This local shadows the curPage field and, unlike the field, is one-based.
        final int curPage = mDocView.getDisplayedViewIndex() + 1;
        // The DAO opened here is passed to the dialog, which uses it once the user confirms.
        final BookMarkDao bookMarkDao = new BookMarkDao(this);
        bookMarkDao.open();
        ArrayList<Bookmark> bookmarksDb = bookMarkDao.getBookmakDB();
        ArrayList<Bookmark> listBm = new ArrayList<>();
        // A null result from the DAO is handled as an empty list.
        if (bookmarksDb == null) {
            bookmarksDb = new ArrayList<>();
        }
        // Three branches lead to the same dialog: no bookmarks at all, none for this file, or none
        // on this page.
        if (bookmarksDb.size() > 0) {
            for (int i = 0; i < bookmarksDb.size(); i++) {
                if (bookmarksDb.get(i).getFilePath().equals(filePath)) {
                    listBm.add(bookmarksDb.get(i));
                }
            }
            if (listBm.size() > 0) {
                boolean avaiable = false;
                for (int i = 0; i < listBm.size(); i++) {
                    if (listBm.get(i).getNumPage() == curPage) {
                        avaiable = true;
                    }
                }
                if (avaiable) {
                    Toast.makeText(this, getString(R.string.page_available), Toast.LENGTH_SHORT).show();
                } else {
                    dialogAddBookmark(bookMarkDao, curPage);
                }
            } else {
                dialogAddBookmark(bookMarkDao, curPage);
            }
        } else {
            dialogAddBookmark(bookMarkDao, curPage);
        }
    }

    private void dialogAddBookmark(final BookMarkDao bookMarkDao, final int curPage) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_to_bookmark);
        final AppCompatEditText edtAddBookmark = dialog.findViewById(R.id.edtAddBookmark);
        edtAddBookmark.setFilters(new InputFilter[]{PDFUtil.filter});
        TextView tvCreateBookmark = dialog.findViewById(R.id.tvOkBookmark);
        TextView tvCancelBookmark = dialog.findViewById(R.id.tvCancelBookmark);
        tvCancelBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvCreateBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank title or one longer than 100 characters keeps the dialog open with a
                // toast. Both checks use the trimmed text, while the bookmark stores the text as
                // typed.
                if (edtAddBookmark.getText() == null || edtAddBookmark.getText().toString().trim().isEmpty()) {
                    Toast.makeText(ReaderActivity.this, getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                } else if (edtAddBookmark.getText().toString().trim().length() > 100) {
                    Toast.makeText(ReaderActivity.this, getString(R.string.file_name_too_long), Toast.LENGTH_SHORT).show();
                } else {

                    Bookmark bookmark = new Bookmark(fileName, filePath, curPage, edtAddBookmark.getText().toString(),
                            System.currentTimeMillis());
                    // The dialog closes after the DAO call whether the add succeeded or failed.
                    if (bookMarkDao.addBookmarkDB(bookmark)) {
                        Toast.makeText(ReaderActivity.this, getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT).show();
                        // MainActivity's handler is notified, if it exists, so it can refresh.
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_LIST_PAGE);

                        }
                    } else {
                        Toast.makeText(ReaderActivity.this, getString(R.string.cannot_add_bookmark), Toast.LENGTH_SHORT).show();

                    }

                    dialog.dismiss();
                }


            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Both panels open over the reader in R.id.layoutReaderFragment and are closed with back.
     */
    private void openPhotoLibrary() {
        addFragment(R.id.layoutReaderFragment, new PhotoLibraryFragment());
    }

    private void openBookmark() {
        addFragment(R.id.layoutReaderFragment, ListPageFragment.newInstance(filePath, fileName));
    }

    /**
     * Tags the back-stack entry with the fragment's class name, which onBackPressed uses to pop
     * it. The fragment is added rather than replaced, so the reader view stays underneath.
     */
    public void addFragment(int idView, Fragment fragment) {
        String tag = fragment.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(idView, fragment);
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();
    }

    private void goToPage() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_go_to_page);
        final AppCompatEditText pageText = dialog.findViewById(R.id.edtGoToPage);
        TextView tvAccept = dialog.findViewById(R.id.tvOkDialogGoToPage);
        TextView tvCancel = dialog.findViewById(R.id.tvCancelDialogGoToPage);
        // The hint shows the allowed range, e.g. "(1 - 12)" for 12 pages.
        pageText.setHint(getResources().getString(R.string.page_number) + "(1 - " + DisplayState.pageCount + ")");

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before any checks, so a wrong entry means opening it again;
                // with a null core the input is ignored.
                dialog.dismiss();
                if (core != null) {
                    // Only the blank check trims. parseInt receives the untrimmed text, so " 5"
                    // fails to parse, becomes 0 and is refused.
                    if (pageText.getText() == null || pageText.getText().toString().trim().equals("")) {
                        Toast.makeText(ReaderActivity.this, getString(R.string.please_enter_random_number), Toast.LENGTH_SHORT).show();
                    } else {
                        // The input is 1-based. For example, 1 shows index 0, and values outside 1
                        // to pageCount, or too long for an int, are refused with a toast.
                        int page;
                        try {
                            page = Integer.parseInt(pageText.getText().toString());
                        } catch (NumberFormatException e) {
                            page = 0;
                        }
                        if (page > 0 && page <= DisplayState.pageCount) {
                            mDocView.setDisplayedViewIndex(page - 1);
                            updatePageNumView(page - 1);

                        } else {
                            Toast.makeText(ReaderActivity.this, getString(R.string.the_number_false), Toast.LENGTH_SHORT).show();

                        }
                    }


                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }


    /**
     * Tints the selected tab icon with the primary color and the other three with the neutral
     * color; SRC_IN keeps each icon's shape. Any other value, including BOTTOM_NONE, greys all
     * four.
     */
    private void updateViewBottom() {
        switch (viewBottom) {
            case BOTTOM_UTILITI:
                ivUtilities.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivBrightness.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivRotate.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivControl.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                break;
            case BOTTOM_BRIGHTNESS:
                ivUtilities.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivBrightness.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivRotate.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivControl.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                break;
            case BOTTOM_ROTATE:
                ivUtilities.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivBrightness.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivRotate.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivControl.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                break;
            case BOTTOM_CONTROL:
                ivUtilities.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivBrightness.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivRotate.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivControl.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                break;
            default:
                ivUtilities.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivBrightness.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivRotate.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                ivControl.setColorFilter(ContextCompat.getColor(this, R.color.colorViewBottomNone), PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * Shows a short message through the shared ToastHelper instance.
     */
    private void showInfo(String message) {
        ToastHelper.getInstance().showToast(message);
    }

    // Called by the Copy/Highlight/Underline/StrikeOut buttons
    public void onCopyTextButtonClick() {
        // Arms text selection for copying: accept mode, label, selecting mode, annotation panel,
        // then the button highlight. The highlight, underline and strike-out handlers follow the
        // same steps with their own mode.
        mAcceptMode = AcceptMode.CopyText;
        mAnnotTypeText.setText(getString(R.string.copy_text));
        mDocView.setMode(BaseDocView.Mode.Selecting);
        onAnnotItemClick();
        updateViewOperator(mAcceptMode);
    }

    public void onHighlightButtonClick() {
        mAcceptMode = AcceptMode.Highlight;
        mAnnotTypeText.setText(R.string.highlight);
        mDocView.setMode(BaseDocView.Mode.Selecting);
        onAnnotItemClick();
        updateViewOperator(mAcceptMode);
    }

    public void onUnderlineButtonClick() {
        mAcceptMode = AcceptMode.Underline;
        mAnnotTypeText.setText(R.string.underline);
        mDocView.setMode(BaseDocView.Mode.Selecting);
        onAnnotItemClick();
        updateViewOperator(mAcceptMode);
    }

    public void onStrikeOutButtonClick() {
        mAcceptMode = AcceptMode.StrikeOut;
        mAnnotTypeText.setText(R.string.strike_out);
        mDocView.setMode(BaseDocView.Mode.Selecting);
        onAnnotItemClick();
        updateViewOperator(mAcceptMode);
    }

    public void onInkButtonClick() {
        // Any text selection, annotation selection or unsaved drawing on the visible page is
        // cleared before drawing mode starts.
        IBaseDocView pageView = (IBaseDocView) mDocView.getDisplayedView();
        if (pageView != null) {
            pageView.deselectText();
            pageView.deselectAnnotation();
            pageView.cancelDraw();
        }
        mAcceptMode = AcceptMode.Ink;
        mAnnotTypeText.setText(R.string.ink);
        mDocView.setMode(BaseDocView.Mode.Drawing);
        onAnnotItemClick();
        updateViewOperator(mAcceptMode);
    }

    /**
     * The parameter shadows the field. Exactly one tool button gets the busy background;
     * Okdefault, Comment and Delete fall to the default, which clears all five.
     */
    private void updateViewOperator(AcceptMode mAcceptMode) {
        switch (mAcceptMode) {
            case CopyText:
                mIvInk.setBackgroundColor(Color.TRANSPARENT);
                mTvCopy.setBackgroundResource(R.color.busy_indicator);
                mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
                mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
                mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
                break;
            case Underline:
                mIvInk.setBackgroundColor(Color.TRANSPARENT);
                mTvCopy.setBackgroundColor(Color.TRANSPARENT);
                mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
                mTvUnderLine.setBackgroundResource(R.color.busy_indicator);
                mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
                break;
            case StrikeOut:
                mIvInk.setBackgroundColor(Color.TRANSPARENT);
                mTvCopy.setBackgroundColor(Color.TRANSPARENT);
                mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
                mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
                mTVStrikeOut.setBackgroundResource(R.color.busy_indicator);
                break;
            case Highlight:
                mIvInk.setBackgroundColor(Color.TRANSPARENT);
                mTvCopy.setBackgroundColor(Color.TRANSPARENT);
                mTvHighlight.setBackgroundResource(R.color.busy_indicator);
                mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
                mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
                break;
            case Ink:
                mIvInk.setBackgroundResource(R.color.busy_indicator);
                mTvCopy.setBackgroundColor(Color.TRANSPARENT);
                mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
                mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
                mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                mIvInk.setBackgroundColor(Color.TRANSPARENT);
                mTvCopy.setBackgroundColor(Color.TRANSPARENT);
                mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
                mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
                mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    /**
     * Switches the top bar to the annotation panel and leaves the accept mode as it is.
     */
    public void onAnnotItemClick() {
        mTopBarMode = TopBarMode.Annot;
        mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
    }

    /**
     * Fully disarms annotation work: clears page selections and drawing, returns to viewing,
     * resets both modes, hides the bars and clears every tool highlight. The brightness, rotate
     * and control tabs call it as well.
     */
    public void onCancelAcceptButtonClick() {
        IBaseDocView pageView = (IBaseDocView) mDocView.getDisplayedView();
        if (pageView != null) {
            pageView.deselectText();
            pageView.deselectAnnotation();
            pageView.cancelDraw();
        }
        mDocView.setMode(BaseDocView.Mode.Viewing);
        mTopBarMode = TopBarMode.Main;
        mAcceptMode = AcceptMode.Okdefault;
        mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
        hideButtons();
        mIvInk.setBackgroundColor(Color.TRANSPARENT);
        mTvCopy.setBackgroundColor(Color.TRANSPARENT);
        mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
        mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
        mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
    }

    public void onAcceptButtonClick() {
        IBaseDocView pageView = (IBaseDocView) mDocView.getDisplayedView();
        switch (mAcceptMode) {
            case CopyText:
                Logger.log(TAG, "OnAcceptButtonClick CopyText");
                // A missing page view counts as failure, so the no-text message is shown.
                boolean success = pageView != null && pageView.copySelection();
                // Because Main is set before hideButtons runs below, the top menu slides away
                // there.
                mTopBarMode = TopBarMode.Main;
                showInfo(success ? getString(R.string.copied_to_clipboard) : getString(R.string.no_text_selected));
                break;
            case Underline:
                Logger.log(TAG, "OnAcceptButtonClick Underline");
                success = pageView != null && pageView.markupSelection(BaseAnnotation.Type.Underline);
                mTopBarMode = TopBarMode.Main;
                if (!success)
                    showInfo(getString(R.string.no_text_selected));
                break;
            case StrikeOut:
                Logger.log(TAG, "OnAcceptButtonClick StrikeOut");
                success = pageView != null && pageView.markupSelection(BaseAnnotation.Type.StrikeOut);
                mTopBarMode = TopBarMode.Main;
                if (!success)
                    showInfo(getString(R.string.no_text_selected));
                break;
            case Highlight:
                Logger.log(TAG, "OnAcceptButtonClick Highlight");
                success = pageView != null && pageView.markupSelection(BaseAnnotation.Type.Highlight);
                mTopBarMode = TopBarMode.Main;
                if (!success)
                    showInfo(getString(R.string.no_text_selected));
                break;
            case Ink:
                Logger.log(TAG, "OnAcceptButtonClick Ink");
                success = pageView != null && pageView.saveDraw();
                mTopBarMode = TopBarMode.Main;
                if (!success)
                    showInfo(getString(R.string.nothing_to_save));
                break;
            // Delete does its own cleanup, including hideButtons, so the hideButtons call below
            // returns early. Okdefault and Comment have no case and get only the common reset.
            case Delete:
                onDeleteButtonClick();
                break;
        }
        // Common reset after every mode: viewing mode, the switcher moved to the current top bar
        // mode, bars hidden and tool highlights cleared. The accept mode is left as it was, except
        // after Delete.
        mDocView.setMode(BaseDocView.Mode.Viewing);
        mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
        hideButtons();
        mIvInk.setBackgroundColor(Color.TRANSPARENT);
        mTvCopy.setBackgroundColor(Color.TRANSPARENT);
        mTvHighlight.setBackgroundColor(Color.TRANSPARENT);
        mTvUnderLine.setBackgroundColor(Color.TRANSPARENT);
        mTVStrikeOut.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Removes the selected annotation on the visible page, then returns to Main with no tool
     * armed.
     */
    public void onDeleteButtonClick() {
        IBaseDocView pageView = (IBaseDocView) mDocView.getDisplayedView();
        if (pageView != null)
            pageView.deleteSelectedAnnotation();
        mTopBarMode = TopBarMode.Main;
        mAcceptMode = AcceptMode.Okdefault;
        hideButtons();
    }

    /**
     * Does nothing before the core exists or when the bars are already shown. Otherwise it
     * refreshes the page counter, gives the query focus and the keyboard in search mode, and
     * slides both bars in.
     */
    private void showButtons() {
        if (core == null)
            return;
        if (!mButtonsVisible) {
            mButtonsVisible = true;
            // Update page number text
            updatePageNumView(mDocView.getDisplayedViewIndex());

            if (mTopBarMode == TopBarMode.Search) {
                mSearchText.requestFocus();
                AppContext.showKeyboard(mSearchText);
            }

            showTopMenuAnim();
            showBottomAnim();
        }
    }

    private void showTopMenuAnim() {
        if (mTopMenuContainer.getVisibility() != View.VISIBLE) {
            // Slides in from one container height above its resting place over 200 ms and becomes
            // visible as the animation starts. It also sets mButtonsVisible, which matters when
            // onHit calls it without going through showButtons.
            Animation anim = new TranslateAnimation(0, 0, -mTopMenuContainer.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mTopMenuContainer.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            mTopMenuContainer.startAnimation(anim);
            mButtonsVisible = true;
        }
    }

    private void showBottomAnim() {
        if (mBottomContainer.getVisibility() != View.VISIBLE) {
            // Uses the same slide, from below, for the bottom bar, then tints the tabs again for
            // the current viewBottom.
            Animation anim = new TranslateAnimation(0, 0, mBottomContainer.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    mBottomContainer.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            mBottomContainer.startAnimation(anim);
            mButtonsVisible = true;
            updateViewBottom();
        }
    }

    private void hideTopMenuAnim() {
        // Returns to the main panel before sliding out, so the next show starts on Main. INVISIBLE
        // keeps the container's space in the layout.
        mTopBarMode = TopBarMode.Main;
        mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
        if (mTopMenuContainer.getVisibility() == View.VISIBLE) {
            Animation anim = new TranslateAnimation(0, 0, 0, -mTopMenuContainer.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mTopMenuContainer.setVisibility(View.INVISIBLE);
                }
            });
            mTopMenuContainer.startAnimation(anim);
        }
    }

    private void hideBottomAnim() {
        // Besides sliding out, it closes the operator panel and clears the selected tab.
        if (mBottomContainer.getVisibility() == View.VISIBLE) {
            Animation anim = new TranslateAnimation(0, 0, 0, mBottomContainer.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    Flog.d(TAG, "onAnimationEnd: INVISIBLE");
                    mBottomContainer.setVisibility(View.INVISIBLE);
                }
            });
            mBottomContainer.startAnimation(anim);
            hideBottomOperator();
            viewBottom = BOTTOM_NONE;
        }
    }

    private void hideButtons() {
        if (mButtonsVisible) {
            mButtonsVisible = false;
            AppContext.hideKeyboard(mSearchText);

            Flog.d(TAG, "hideButtons: mTopBarMode=" + mTopBarMode.ordinal() + " mAcceptMode=" + mAcceptMode.ordinal());
            // The top menu stays up in search mode and while a tool other than Delete is armed in
            // the annotation panel, so the query or the accept and cancel buttons remain
            // reachable. The bottom bar and the counter always hide.
            if (mTopBarMode == TopBarMode.Main ||
                    (mTopBarMode == TopBarMode.Annot &&
                            (mAcceptMode == AcceptMode.Okdefault || mAcceptMode == AcceptMode.Delete))) {
                hideTopMenuAnim();
            }
            boolean isVisible = mBottomContainer.getVisibility() == View.VISIBLE;
            Flog.d(TAG, "hideButtons: mBottomContainer. isVisible=" + isVisible);
            hideBottomAnim();
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The operator panel slides in from below. hideBottomOperator sets it to GONE, so it takes no
     * space while closed.
     */
    private void showBottomOperator() {
        if (bottom_operator.getVisibility() != View.VISIBLE) {
            Animation anim = new TranslateAnimation(0, 0, bottom_operator.getHeight(), 0);
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    bottom_operator.setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            bottom_operator.startAnimation(anim);
        }
    }

    private void hideBottomOperator() {
        if (bottom_operator.getVisibility() == View.VISIBLE) {
            Animation anim = new TranslateAnimation(0, 0, 0, bottom_operator.getHeight());
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    bottom_operator.setVisibility(View.GONE);

                }
            });
            bottom_operator.startAnimation(anim);
        }
    }

    @SuppressLint("SetTextI18n")
    public void updatePageNumView(int index) {
        // Shows a one-based counter, so index 2 of 10 pages reads "3/10", and makes the counter
        // layout visible.
        if (core == null)
            return;
        if (mPageNum == null) return;
        layoutProgress.setVisibility(View.VISIBLE);
        mPageNum.setText((index + 1) + "/" + DisplayState.pageCount);
    }

    /**
     * Entering search mode focuses the query and opens the keyboard; pressing search again while
     * already searching does nothing.
     */
    private void searchModeOn() {
        if (mTopBarMode != TopBarMode.Search) {
            mTopBarMode = TopBarMode.Search;
            mSearchText.requestFocus();
            AppContext.showKeyboard(mSearchText);
            mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
        }
    }

    /**
     * Leaving search drops the stored result and redraws the pages so the hit marks disappear.
     */
    private void searchModeOff() {
        if (mTopBarMode == TopBarMode.Search) {
            mTopBarMode = TopBarMode.Main;
            AppContext.hideKeyboard(mSearchText);
            mTopMenuSwitcher.setDisplayedChild(mTopBarMode.ordinal());
            SearchTaskResult.set(null);
            mDocView.refreshPages();
        }
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void showDialogBrightness() {
        // Needs the window attributes captured in setUpView.
        if(layout==null)
            return;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_brightness);

        SeekBar seekBarBrightness = dialog.findViewById(R.id.seekBarBrightness);
        final TextView tvBrightness = dialog.findViewById(R.id.tvBrightnessDialog);
        // A range of 0 to 100 matches the stored percentage. Without a stored value the bar starts
        // at 40 and the label keeps its text from the layout.
        seekBarBrightness.setMax(100);
        if (BRIGHTNESS != -1) {
            seekBarBrightness.setProgress(BRIGHTNESS);
            tvBrightness.setText(BRIGHTNESS + "%");
        } else {
            seekBarBrightness.setProgress(40);
        }
        seekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pro, boolean b) {
                if (pro <= 0) {
                    pro = 0;
                }
                // Each move is applied and saved at once, so 75 sets screenBrightness to 0.75f and
                // stores 75.
                BRIGHTNESS = pro;
                layout.screenBrightness = (float) pro / 100;
                getWindow().setAttributes(layout);
                tvBrightness.setText(pro + "%");
                PrefUtils.putPrefBrightness(ReaderActivity.this, BRIGHTNESS);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SwitchCompat swNightMode = dialog.findViewById(R.id.swNightMode);
        final SeekBar seekBarNightMode = dialog.findViewById(R.id.seekBarNightMode);
        final TextView tvValueNightMode = dialog.findViewById(R.id.tvNightMode);
        // A range of 0 to 80 keeps the doubled alpha at no more than 160 of 255.
        seekBarNightMode.setMax(80);

        final int value = PrefUtils.getPrefNightMode(this);
        seekBarNightMode.setProgress(value);
        tvValueNightMode.setText(value + "%");
        final boolean isCheck = PrefUtils.getPrefSwitchNightMode(this);
        swNightMode.setChecked(isCheck);
        // The switch saves its state, shows or hides the overlay, and enables or disables the
        // strength bar. The bar starts enabled only when the switch is on.
        swNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PrefUtils.putPrefSwitchNightMode(ReaderActivity.this, b);
                if (b) {
                    alphaNightMode.setVisibility(View.VISIBLE);
                } else alphaNightMode.setVisibility(View.GONE);
                seekBarNightMode.setEnabled(b);

            }
        });

        seekBarNightMode.setEnabled(isCheck);

        // Each move saves the strength and applies it to the overlay, so 30 gives an alpha of 60.
        seekBarNightMode.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress <= 0) {
                    progress = 0;
                }

                tvValueNightMode.setText(progress + "%");
                PrefUtils.putPrefNightMode(ReaderActivity.this, progress);
                alphaNightMode.getBackground().setAlpha(progress * 2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AppUtil.setColorWitchCompat(swNightMode, ContextCompat.getColor(this, R.color.spinner_color_green)
                , ContextCompat.getColor(this, R.color.spinner_highlight_color_green));
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Starts an activity with OUTLINE_REQUEST so its result comes back through onActivityResult.
     */
    @Override
    public void startActivityForResult(Intent intent) {
        startActivityForResult(intent, OUTLINE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The result code itself is the target page index. Activity.RESULT_OK is -1 and is
        // skipped, while any value from 0 up moves the view to that index.
        switch (requestCode) {
            case OUTLINE_REQUEST:
                if (resultCode >= 0)
                    mDocView.setDisplayedViewIndex(resultCode);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The message passed in is not shown; a fixed toast appears and the activity finishes.
     */
    @Override
    public void showOpenErrorDialog(String s) {
        Toast.makeText(ReaderActivity.this, getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void showMupdfAlertDialog(final boolean hasChoices, final MuPDFAlert alert, final MuPDFAlert.ButtonPressed[] buttonPressed) {
        // Maps the clicked button to a slot in buttonPressed. BUTTON1, BUTTON2 and BUTTON3 equal
        // the positive, negative and neutral constants and give slots 0, 1 and 2, the same slots
        // the switch below fills. Only alerts with choices are answered, and the waiter is then
        // restarted for the next alert.
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog = null;
                if (hasChoices) {
                    int index = 0;
                    switch (which) {
                        case AlertDialog.BUTTON1:
                            index = 0;
                            break;
                        case AlertDialog.BUTTON2:
                            index = 1;
                            break;
                        case AlertDialog.BUTTON3:
                            index = 2;
                            break;
                    }
                    alert.buttonPressed = buttonPressed[index];
                    core.replyToAlert(alert);
                    mvpPresenter.createAlertWaiter();
                }
            }
        };
        mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.setTitle(alert.title);
        mAlertDialog.setMessage(alert.message);
        // OkCancel adds Cancel in slot 1 and falls through to add Ok in slot 0. YesNoCancel adds a
        // neutral Cancel in slot 2 and falls through to Yes and No, so pressing Yes replies with
        // buttonPressed[0], Yes.
        switch (alert.buttonGroupType) {
            case OkCancel:
                mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), listener);
                buttonPressed[1] = MuPDFAlert.ButtonPressed.Cancel;
            case Ok:
                mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), listener);
                buttonPressed[0] = MuPDFAlert.ButtonPressed.Ok;
                break;
            case YesNoCancel:
                mAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.cancel), listener);
                buttonPressed[2] = MuPDFAlert.ButtonPressed.Cancel;
            case YesNo:
                mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), listener);
                buttonPressed[0] = MuPDFAlert.ButtonPressed.Yes;
                mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), listener);
                buttonPressed[1] = MuPDFAlert.ButtonPressed.No;
                break;
        }
        // Closing the dialog without a button, as with back or the cancel in onStop, replies None
        // for alerts with choices.
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mAlertDialog = null;
                if (hasChoices) {
                    alert.buttonPressed = MuPDFAlert.ButtonPressed.None;
                    core.replyToAlert(alert);
                    mvpPresenter.createAlertWaiter();
                }
            }
        });
        mAlertDialog.show();
    }

    /**
     * The order matters: the ordinal picks the child of mTopMenuSwitcher, so Main, Search and
     * Annot must match the order of the layout's children.
     */
    enum TopBarMode {
        Main, Search, Annot
    }

    /**
     * The tool armed in the annotation panel; Comment has no branch anywhere in this class.
     */
    enum AcceptMode {
        Okdefault, CopyText, Highlight, Underline, StrikeOut, Ink, Comment, Delete
    }

}
