/*
 * Turns typed text into a PDF file with the iText library and lists the PDFs already stored in a
 * fixed folder under external storage. The floating button or the empty-state layout opens a text
 * dialog. Its trimmed text is kept in content while a title dialog checks the file name against
 * the folder. convertToPdf then writes the text as one paragraph, using page and text settings
 * read from PrefUtils, and after that LoadPdfsTask reloads the list and MainActivity.handler is
 * told. The settings dialog edits a working copy held in the setting fields and saves it only on
 * OK. Sort and column choices are stored in preferences and also posted to MainActivity.handler.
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
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.bean.SpinnerItem;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.adapter.CustomSpinnerAdapter;
import com.github.zalratec.pdf.ui.adapter.ListPDFAdapter;
import com.github.zalratec.pdf.ui.view.MultiLineNoteEditText;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The fragment is its own listener for view clicks, pull-to-refresh, the sort popup and the list
 * adapter's callbacks. Every such event comes back to this one instance through onClick,
 * onRefresh, onMenuItemClick and the adapter methods at the bottom.
 */
public class TextToPdfFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener, ListPDFAdapter.onAdapterListPdfListener {
    private View parentTextToPDF;
    private ImageView ivHideTextToPdf;
    private ImageView ivSettingTextToPdf;
    private ImageView ivColumnTextToPdf;
    private ImageView ivSortTextToPdf;
    private LinearLayout layoutCreateNewPDF;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private ListPDFAdapter adapter;
    private SwipeRefreshLayout swipeTextToPDF;
    /**
     * Rows shown by the list. setUpViews hands this same list object to ListPDFAdapter, so
     * LoadPdfsTask and onDelete change it in place and then notify the adapter, instead of
     * assigning a new list.
     */
    private ArrayList<PDF> listPDF = new ArrayList<>();
    /**
     * Absolute path of the output folder, ending in a slash. LoadPdfsTask lists it, and the title
     * dialog scans it for a file with the same name. It is set in setUpViews before the first load
     * starts.
     */
    private String root;
    /**
     * Container passed to AppUtil.initAd for the in-page ad.
     */
    private FrameLayout admod;
    /**
     * Draft text carried between the text dialog and the title dialog. It is filled when the user
     * presses create and read by convertToPdf. It is reset to empty on cancel or after createPDF
     * returns, and reopening the text dialog shows whatever is still held here.
     */
    private String content  = "";
    /**
     * Kept as a field because createPdfOnclick dismisses it from outside showDialogNewPDF. Each
     * call to showDialogNewPDF replaces it with a new dialog.
     */
    private Dialog dialogContent;

    //Setting
    private int settingPageColor;
    /**
     * Working copy for the settings dialog, together with settingPageColor above.
     * showDialogSetting loads these from PrefUtils, the spinners, seek bar and margin fields
     * overwrite them, and only the OK button writes them back. Cancel leaves the stored settings
     * as they were.
     */
    private int settingPageSize;
    private boolean settingOrientation;
    private String settingFont;
    private int settingTextColor;
    private int settingTextStyle;
    private int settingTextSize;
    /**
     * Margins are in iText user units (points) and go straight to the Document constructor in
     * convertToPdf. innitMargin keeps each of them at zero or above.
     */
    private float settingMarginLeft;
    private float settingMarginRight;
    private float settingMarginTop;
    private float settingMarginBot;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container, as the fragment framework adds the returned
        // view itself.
        return inflater.inflate(R.layout.fragment_text_to_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before setListener attaches handlers to them, so these two calls
        // have to stay in this order.
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admod = view.findViewById(R.id.admob_text_to_pdf);
        // The in-page ad container is set up first. initAdmob then starts loading the full-screen
        // ad so it can be ready by the first item click.
        AppUtil.initAd(mContext,admod);
        initAdmob();
        parentTextToPDF = view.findViewById(R.id.parentTextToPDF);
        ivHideTextToPdf = view.findViewById(R.id.ivHideTextToPdf);
        ivSettingTextToPdf = view.findViewById(R.id.ivSettingTextToPdf);
        ivColumnTextToPdf = view.findViewById(R.id.ivColumnTextToPdf);
        ivSortTextToPdf = view.findViewById(R.id.ivSortTextToPdf);
        layoutCreateNewPDF = view.findViewById(R.id.layoutCreateNewPDF);
        fab = view.findViewById(R.id.fabTextToPDF);
        recyclerView = view.findViewById(R.id.rvTextToPDF);
        // The adapter is built around listPDF itself, not a copy, and reports renames, deletes and
        // item clicks back to this fragment through setListener(this).
        adapter = new ListPDFAdapter(mContext, listPDF, Constant.FRAGMENT_TEXT_TO_PDF).setListener(this);
        // Layout follows the stored column preference: COLUMN_LINEAR gives a single-column list,
        // and any other value gives a three-column grid.
        if(PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        }
        recyclerView.setAdapter(adapter);
        swipeTextToPDF = view.findViewById(R.id.swipeTextToPDF);
        // root must be set before LoadPdfsTask runs, because its background step builds a File
        // from it.
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PdfReaderV2/CreateByText/";
        // First load of the folder. The task shows the refresh indicator until its results arrive.
        new LoadPdfsTask().execute();
    }

    private void setListener() {
        parentTextToPDF.setOnClickListener(this);
        ivHideTextToPdf.setOnClickListener(this);
        ivSettingTextToPdf.setOnClickListener(this);
        ivSortTextToPdf.setOnClickListener(this);
        ivColumnTextToPdf.setOnClickListener(this);
        layoutCreateNewPDF.setOnClickListener(this);
        fab.setOnClickListener(this);
        swipeTextToPDF.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is the vertical scroll change since the last callback. No movement or
                // scrolling up (dy <= 0) shows the button, and scrolling down hides it. For
                // example, dy = 12 hides the button and dy = -5 shows it.
                if(dy <= 0) {
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The column preference can change while this fragment is not visible, so the icon is
        // resynced from it on every resume: ic_column1 for the linear list, ic_column2 otherwise.
        if(PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            ivColumnTextToPdf.setImageResource(R.drawable.ic_column1);
        } else {
            ivColumnTextToPdf.setImageResource(R.drawable.ic_column2);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabTextToPDF:
                // The floating button and the empty-state layout both open the same new-PDF
                // dialog.
                showDialogNewPDF();
                break;

            case R.id.ivColumnTextToPdf:
                toggleColumnList();
                break;

            case R.id.ivHideTextToPdf:
                // The hide button uses the host activity's back handling.
                mContext.onBackPressed();
                break;

            case R.id.ivSettingTextToPdf:
                showDialogSetting();
                break;

            case R.id.ivSortTextToPdf:
                showPopupSortBy(view);
                break;

            case R.id.layoutCreateNewPDF:
                showDialogNewPDF();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture and also from this class after sorting or creating a file.
        // Each call starts a new LoadPdfsTask.
        new LoadPdfsTask().execute();
    }

    /**
     * Rebuilds the layout manager from the stored column preference: linear for COLUMN_LINEAR, a
     * three-column grid otherwise. Setting the same adapter again makes the RecyclerView rebind
     * its rows under the new layout.
     */
    public void updateColumsList() {
        if(PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext,3));
        }
        recyclerView.setAdapter(adapter);
    }

    private void showPopupSortBy(final View view) {
        // Item clicks on this popup come back to onMenuItemClick on this fragment.
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_sort_by,  popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.sort_time_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }
                return true;
            case R.id.sort_time_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TIME);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }
                return true;
            case R.id.sort_title_AZ:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_A_Z);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }
                return true;
            case R.id.sort_title_ZA:
                PrefUtils.putPrefSoftBy(mContext, Constant.SORT_BY_TITLE);
                PrefUtils.putPrefSoftOrder(mContext, Constant.SORT_ORDER_ASC_Z_A);
                onRefresh();
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST_PDF_FRAGMENT);
                }
                return true;
            default:
                break;
        }
        return true;
    }

    private void toggleColumnList() {
        // Flips the stored value between COLUMN_LINEAR and COLUMN_HORIZOLTAL and shows the
        // matching icon at once. This method does not swap the layout manager itself.
        if(PrefUtils.getPrefColumnList(mContext) == Constant.COLUMN_LINEAR) {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_HORIZOLTAL);
            ivColumnTextToPdf.setImageResource(R.drawable.ic_column2);
        } else {
            PrefUtils.putPrefColumnList(mContext, Constant.COLUMN_LINEAR);
            ivColumnTextToPdf.setImageResource(R.drawable.ic_column1);
        }

        // The layout change is left to whoever handles MSG_UPDATE_COLUMLIST on
        // MainActivity.handler. No message is sent when the handler is null.
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_COLUMLIST);
        }
    }

    private void showDialogNewPDF() {
        // A new Dialog is built on every call. The field is overwritten so that later dismiss
        // calls reach the dialog now on screen.
        dialogContent = new Dialog(mContext);
        dialogContent.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContent.setContentView(R.layout.dialog_new_text_to_pdf);
        // Touches outside the dialog are ignored, so it is left only through the cancel icon or a
        // successful create.
        dialogContent.setCanceledOnTouchOutside(false);

        final MultiLineNoteEditText editText = dialogContent.findViewById(R.id.multilineEditText);
        Button btnCreatePDF = dialogContent.findViewById(R.id.btnCreatePDF);
        final ImageView ivCancelNewPDF = dialogContent.findViewById(R.id.ivCancelNewPDF);

        // Refills the editor with any kept draft, for example after the user presses back in the
        // title dialog.
        editText.setText(content);

        ivCancelNewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogContent.dismiss();
                // Cancelling throws the draft away, so the next dialog opens empty.
                content = "";
            }
        });

        btnCreatePDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPdfOnclick(editText);
            }
        });

        // The animation style is set on the window attributes before show() so it applies when the
        // dialog opens.
        dialogContent.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogContent.show();
    }

    private void createPdfOnclick(MultiLineNoteEditText editText) {
        // Creates the output folder, with any missing parents, before the text is checked. The
        // folder then exists by the time the title dialog looks for a file with the same name and
        // convertToPdf creates the file.
        File dir = new File(Environment.getExternalStorageDirectory(), "/PdfReaderV2/CreateByText/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Trimmed, so a draft of only spaces and newlines counts as empty: it keeps the dialog
        // open and shows please_enter_text.
        String contentDraf = editText.getText().toString().trim();
        if (editText.getText() == null || contentDraf.isEmpty()) {
            Toast.makeText(mContext, R.string.please_enter_text, Toast.LENGTH_LONG).show();
        } else {
            dialogContent.dismiss();
            // The trimmed text becomes the draft that convertToPdf will write. It has to be stored
            // before the title dialog opens, because that dialog keeps no text of its own.
            content = contentDraf;
            showDialogTitlePDF();
        }
    }

    private void showDialogTitlePDF() {
        // Reuses the rename layout as a title prompt, relabelled with please_enter_title.
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvRenameTitle = dialog.findViewById(R.id.tvRename);
        TextView tvBack = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtTitle = dialog.findViewById(R.id.edtRename);

        // Input is passed through PDFUtil.filter while the title is typed.
        edtTitle.setFilters(new InputFilter[]{PDFUtil.filter});
        tvRenameTitle.setText(getString(R.string.please_enter_title));
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Back returns to the text dialog. content still holds the draft, so the same text
                // appears again.
                showDialogNewPDF();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = edtTitle.getText().toString().trim();
                // Target path is the output folder plus the trimmed title and .pdf, so the title
                // notes gives .../PdfReaderV2/CreateByText/notes.pdf. The path is built before
                // validation but is used only once the title passes.
                String filePath = Environment.getExternalStorageDirectory() + "/PdfReaderV2/CreateByText/" + title + ".pdf";
                // Checks run in this order: empty title, then more than 100 characters, then an
                // existing file with the same path. Each failure shows a toast and leaves this
                // dialog open so the title can be edited.
                if (edtTitle.getText() == null || title.isEmpty()) {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                } else if (title.length() > 100) {
                    Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else {
                    File file = new File(root);
                    // Only a title of 1 to 100 characters reaches the folder scan, which looks for
                    // a file with exactly this path.
                    if (checkFileExists(file, filePath)) {
                        Toast.makeText(mContext, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                    } else {
                        createPDF(filePath);
                        // Draft cleared and dialog closed once createPDF returns, whether it
                        // succeeded or not. createPDF's own toast reports the outcome.
                        content = "";
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * On success the new path goes to PDFUtil.scanMediaStore, this list is reloaded, and
     * MainActivity.handler, if set, gets MSG_REFRESH_LIST. On failure only the
     * toast_successfully_not message is shown.
     */
    private void createPDF(String file_path) {
        if (convertToPdf(file_path)) {
            PDFUtil.scanMediaStore(mContext, file_path);
            Toast.makeText(mContext, getString(R.string.toast_successfully), Toast.LENGTH_SHORT).show();
            onRefresh();
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_successfully_not), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads every page and text setting from PrefUtils when it runs, so the PDF uses the last
     * saved settings and not unsaved choices in an open settings dialog. Returns true once the
     * document is closed, and false if any step throws; the exception is only printed.
     */
    private boolean convertToPdf(String path) {

        BaseColor pageColor = getPageColorDocument();
        Rectangle pageRectangle= getPageSizeDocument();

        String font = PrefUtils.getPrefSettingFont(mContext);
        int textStyle =  PrefUtils.getPrefSettingStyle(mContext);
        BaseColor textColor = getTextColorDocument();
        int textSize = PrefUtils.getPrefSettingTextSize(mContext);

        float marginLeft = PrefUtils.getPrefSettingMarginLeft(mContext);
        float marginRight = PrefUtils.getPrefSettingMarginRight(mContext);
        float marginTop = PrefUtils.getPrefSettingMarginTop(mContext);
        float marginBot = PrefUtils.getPrefSettingMarginBot(mContext);

        try {
            // Identity-H encoding with embedding turned on puts the font's glyphs for the written
            // Unicode text into the PDF. The stored font path is passed unchanged, so it must name
            // a font that BaseFont.createFont can load.
            BaseFont baseFont = BaseFont.createFont(font, "Identity-H", true);
            // textStyle is the iText style value stored by the settings dialog: 0 normal, 1 bold,
            // 2 italic, 3 bold italic, 4 underline. textSize is in points.
            Font pdfFont = new Font(baseFont, textSize, textStyle, textColor);

            File fileSource = new File(path);
            // Makes sure the file is there before the writer opens a stream on it.
            if (!fileSource.exists()) fileSource.createNewFile();

            // Copies the page size so the background color is set on a new Rectangle and not on
            // the shared PageSize constant.
            Rectangle rectangle = new Rectangle(pageRectangle);
            rectangle.setBackgroundColor(pageColor);

            // iText takes the margins in the order left, right, top, bottom.
            Document document = new Document(rectangle,marginLeft,marginRight,marginTop,marginBot);
            // The writer has to be attached before open() so that the document's output goes to
            // the file stream.
            PdfWriter.getInstance(document, new FileOutputStream(fileSource));
            document.open();

            // The whole draft goes in as one paragraph in the chosen font. iText wraps it inside
            // the margins and adds pages as the text fills them.
            Paragraph textParagraph = new Paragraph(content, pdfFont);
            document.add(textParagraph);
            // Closing the document finishes the PDF and closes the writer's output stream.
            document.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * Maps the stored page color value through the SETTING_NEW_PDF_PAGE_COLOR constants to an
     * iText color. A value that matches none of them gives white.
     */
    private BaseColor getPageColorDocument() {
        int pageColor = PrefUtils.getPrefSettingPageColor(mContext);
        BaseColor color = BaseColor.WHITE;
        switch (pageColor) {
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_WHITE:
                color = BaseColor.WHITE;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_GRAY:
                color = BaseColor.GRAY;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_BLACK:
                color = BaseColor.BLACK;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_RED:
                color = BaseColor.RED ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_PINK:
                color = BaseColor.PINK ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_ORANGE:
                color = BaseColor.ORANGE ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_YELLOW:
                color = BaseColor.YELLOW ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_GREEN:
                color = BaseColor.GREEN ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_CYAN:
                color = BaseColor.CYAN ;
                break;
            case Constant.SETTING_NEW_PDF_PAGE_COLOR_BLUE:
                color = BaseColor.BLUE ;
                break;
        }
        return color;
    }

    /**
     * Picks an iText ISO A page size, A0 to A7, from the stored size value, and rotate() swaps
     * width and height for landscape. A size value that matches none of the cases gives portrait
     * A4 even when landscape is stored.
     */
    private Rectangle getPageSizeDocument() {
        boolean isLandscape = PrefUtils.getPrefSettingOrientationLandsCape(mContext);
        int pageSize = PrefUtils.getPrefSettingPageSize(mContext);
        Rectangle pageRectangle = PageSize.A4;
        switch (pageSize) {
            case Constant.SETTING_NEW_PDF_PAGE_A0:
                if(isLandscape) {
                    pageRectangle = PageSize.A0.rotate();
                } else {
                    pageRectangle = PageSize.A0 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A1:
                if(isLandscape) {
                    pageRectangle = PageSize.A1.rotate();
                } else {
                    pageRectangle = PageSize.A1 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A2:
                if(isLandscape) {
                    pageRectangle = PageSize.A2.rotate();
                } else {
                    pageRectangle = PageSize.A2 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A3:
                if(isLandscape) {
                    pageRectangle = PageSize.A3.rotate();
                } else {
                    pageRectangle = PageSize.A3 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A4:
                if(isLandscape) {
                    pageRectangle = PageSize.A4.rotate();
                } else {
                    pageRectangle = PageSize.A4 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A5:
                if(isLandscape) {
                    pageRectangle = PageSize.A5.rotate();
                } else {
                    pageRectangle = PageSize.A5 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A6:
                if(isLandscape) {
                    pageRectangle = PageSize.A6.rotate();
                } else {
                    pageRectangle = PageSize.A6 ;
                }
                break;
            case Constant.SETTING_NEW_PDF_PAGE_A7:
                if(isLandscape) {
                    pageRectangle = PageSize.A7.rotate();
                } else {
                    pageRectangle = PageSize.A7 ;
                }
                break;
        }
        return pageRectangle;
    }

    /**
     * Same kind of mapping for the text color, through the SETTING_NEW_PDF_TEXT_COLOR constants.
     * An unmatched value falls back to black.
     */
    private BaseColor getTextColorDocument() {
        int textColor = PrefUtils.getPrefSettingTextColor(mContext);
        BaseColor color = BaseColor.BLACK;
        switch (textColor) {
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_BLACK:
                color = BaseColor.BLACK;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_WHITE:
                color = BaseColor.WHITE ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_GRAY:
                color = BaseColor.GRAY ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_RED:
                color = BaseColor.RED ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_PINK:
                color = BaseColor.PINK ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_ORANGE:
                color = BaseColor.ORANGE ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_YELLOW:
                color = BaseColor.YELLOW ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_GREEN:
                color = BaseColor.GREEN ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_CYAN:
                color = BaseColor.CYAN ;
                break;
            case Constant.SETTING_NEW_PDF_TEXT_COLOR_BLUE:
                color = BaseColor.BLUE ;
                break;
        }
        return color;
    }

    /**
     * Opens the page and text settings editor. It copies the stored values into the setting fields
     * and sets each control from storage, and the listeners then write the user's choices into
     * those fields. OK saves the fields, with the margins parsed and saved by innitMargin. Cancel
     * only dismisses, and the next opening reloads the fields from storage.
     */
    @SuppressLint({"CutPasteId", "SetTextI18n"})
    private void showDialogSetting() {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_setting_new_text_pdf);

        Spinner spPageColor = dialog.findViewById(R.id.spPageColor);
        Spinner spPageSize = dialog.findViewById(R.id.spPageSize);
        Spinner spOrientation =  dialog.findViewById(R.id.spOrientation);
        Spinner spFont =  dialog.findViewById(R.id.spFont);
        Spinner spTextColor =  dialog.findViewById(R.id.spTextColor);
        Spinner spStyle =  dialog.findViewById(R.id.spStyle);
        SeekBar seekTextSize =  dialog.findViewById(R.id.seekTextSize);
        TextView tvTextSize =  dialog.findViewById(R.id.tvTextSize);
        EditText edtMarginLeft =  dialog.findViewById(R.id.edtMarginLeft);
        EditText edtMarginRight =  dialog.findViewById(R.id.edtMarginRight);
        EditText edtMarginTop =  dialog.findViewById(R.id.edtMarginTop);
        EditText edtMarginBot =  dialog.findViewById(R.id.edtMarginBot);

        TextView tvCancelNewPDF =  dialog.findViewById(R.id.tvCancelNewPDF);
        TextView tvOkNewPDF =  dialog.findViewById(R.id.tvOkNewPDF);

        // The fields start from the stored values, so any control the user does not touch is saved
        // with its old value on OK.
        settingPageColor = PrefUtils.getPrefSettingPageColor(mContext);
        settingPageSize = PrefUtils.getPrefSettingPageSize(mContext);
        settingOrientation = PrefUtils.getPrefSettingOrientationLandsCape(mContext);
        settingFont = PrefUtils.getPrefSettingFont(mContext);
        settingTextColor =  PrefUtils.getPrefSettingTextColor(mContext);
        settingTextStyle =  PrefUtils.getPrefSettingStyle(mContext);
        settingTextSize = PrefUtils.getPrefSettingTextSize(mContext);
        settingMarginLeft = PrefUtils.getPrefSettingMarginLeft(mContext);
        settingMarginRight = PrefUtils.getPrefSettingMarginRight(mContext);
        settingMarginTop = PrefUtils.getPrefSettingMarginTop(mContext);
        settingMarginBot = PrefUtils.getPrefSettingMarginBot(mContext);

        // Margins are shown as whole numbers by casting, so a stored 12.7 appears as 12.
        edtMarginLeft.setText("" +(int)settingMarginLeft);
        edtMarginRight.setText(""+(int)settingMarginRight);
        edtMarginTop.setText(""+(int)settingMarginTop);
        edtMarginBot.setText(""+(int)settingMarginBot);

        // The font spinner gets ID_SPINER_FONT and every other spinner ID_SPINER_OTHER. The value
        // is passed through to CustomSpinnerAdapter.
        innitPageColor(spPageColor,Constant.ID_SPINER_OTHER);
        innitPageSize(spPageSize,Constant.ID_SPINER_OTHER);
        innitOrientation(spOrientation,Constant.ID_SPINER_OTHER);
        innitFont(spFont,Constant.ID_SPINER_FONT);
        innitTextColor(spTextColor,Constant.ID_SPINER_OTHER);
        innitStyle(spStyle,Constant.ID_SPINER_OTHER);
        innitSeekBarTextSize(seekTextSize,tvTextSize);

        tvCancelNewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOkNewPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices made in the controls reach storage only here.
                PrefUtils.putPreSettingPageColor(mContext,settingPageColor);
                PrefUtils.putPreSettingPageSize(mContext,settingPageSize);
                PrefUtils.putPreSettingOrientationLandsCape(mContext,settingOrientation);
                PrefUtils.putPreSettingFont(mContext,settingFont);
                PrefUtils.putPreSettingTextColor(mContext,settingTextColor);
                PrefUtils.putPreSettingStyle(mContext,settingTextStyle);
                PrefUtils.putPreSettingTextSize(mContext,settingTextSize);
                // Margins are read from their text fields at this point, not tracked as they are
                // typed.
                innitMargin(edtMarginLeft,edtMarginRight,edtMarginTop,edtMarginBot);
                Flog.d("auofivaifvaff= "+settingTextStyle );
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Turns the four margin texts into floats of zero or more, puts them into the setting fields
     * and saves them.
     */
    private void innitMargin(EditText edtMarginLeft, EditText edtMarginRight, EditText edtMarginTop, EditText edtMarginBot) {
        String left = edtMarginLeft.getText().toString().trim().replace(',', '.');
        String right = edtMarginRight.getText().toString().trim().replace(',', '.');
        String top = edtMarginTop.getText().toString().trim().replace(',', '.');
        String bot = edtMarginBot.getText().toString().trim().replace(',', '.');

        // A decimal comma, as typed in locales that use one, is read as a point. An empty field, one
        // with no digit (such as "." or "-") or a value of zero or less saves a margin of 0. For
        // example, "-3" gives 0 and "12.5" or "12,5" gives 12.5. The other three margins follow the
        // same rule.
        if(!left.matches(".*\\d.*")) {
            settingMarginLeft = 0;
        } else {
            float a = Float.parseFloat(left);
            if(a > 0) {
                settingMarginLeft = a;
            } else {
                settingMarginLeft = 0;
            }
        }
        if(!right.matches(".*\\d.*")) {
            settingMarginRight = 0;
        } else {
            float b = Float.parseFloat(right);
            if(b > 0) {
                settingMarginRight = b;
            } else {
                settingMarginRight = 0;
            }
        }
        if(!top.matches(".*\\d.*")) {
            settingMarginTop = 0;
        } else {
            float c = Float.parseFloat(top);
            if(c > 0) {
                settingMarginTop = c;
            } else {
                settingMarginTop = 0;
            }
        }
        if(!bot.matches(".*\\d.*")) {
            settingMarginBot = 0;
        } else {
            float d = Float.parseFloat(bot);
            if(d > 0) {
                settingMarginBot = d;
            } else {
                settingMarginBot = 0;
            }
        }

        // All four margins are saved together, after all of them are parsed.
        PrefUtils.putPreSettingMarginLeft(mContext,settingMarginLeft);
        PrefUtils.putPreSettingMarginRight(mContext,settingMarginRight);
        PrefUtils.putPreSettingMarginTop(mContext,settingMarginTop);
        PrefUtils.putPreSettingMarginBot(mContext,settingMarginBot);
    }

    /**
     * Shows the stored text size and wires the seek bar so that each move sets settingTextSize,
     * raised to at least 10.
     */
    private void innitSeekBarTextSize(SeekBar seekTextSize, final TextView tvTextSize) {
        final int TEXT_SIZE_MIN = 10;
        int textSize = PrefUtils.getPrefSettingTextSize(mContext);
        tvTextSize.setText(""+textSize);
        // Progress is set before the listener is attached, so this first value does not reach
        // onProgressChanged. settingTextSize already holds the stored size from showDialogSetting.
        seekTextSize.setProgress(textSize);

        // Progress runs from 0 to 100, so sizes saved from this bar fall between 10 and 100.
        seekTextSize.setMax(100);
        seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Values below the minimum are raised to it: progress 4 gives size 10, progress 10
                // gives 10 and progress 42 gives 42.
                int size = (i > TEXT_SIZE_MIN) ? i : TEXT_SIZE_MIN;
                settingTextSize = size;
                tvTextSize.setText(""+size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Spinner order is Normal, Bold, Italic, Underline, Bold - Italic, but the stored value is the
     * iText style number, where underline is 4 and bold italic is 3. Positions 3 and 4 therefore
     * swap when converting in either direction.
     */
    private void innitStyle(Spinner spStyle,int idSpinner) {
        ArrayList<SpinnerItem> listStyle = new ArrayList<>();
        listStyle.add(new SpinnerItem(R.drawable.ic_setting_style_normal,"Normal"));
        listStyle.add(new SpinnerItem(R.drawable.ic_setting_style_bold,"Bold"));
        listStyle.add(new SpinnerItem(R.drawable.ic_setting_style_italic,"Italic"));
        listStyle.add(new SpinnerItem(R.drawable.ic_setting_style_underline,"Underline"));
        listStyle.add(new SpinnerItem(R.drawable.ic_setting_style_bold_italic,"Bold - Italic"));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listStyle,idSpinner);
        spStyle.setAdapter(adapter);

        int style = PrefUtils.getPrefSettingStyle(mContext);
        // Stored style to spinner position: 0, 1 and 2 map straight through, 3 (bold italic)
        // selects position 4 and 4 (underline) selects position 3. Any other value leaves the
        // spinner's default selection.
        switch (style) {
            case 0:
                spStyle.setSelection(0);
                break;
            case 1:
                spStyle.setSelection(1);
                break;
            case 2:
                spStyle.setSelection(2);
                break;
            case 3:
                spStyle.setSelection(4);
                break;
            case 4:
                spStyle.setSelection(3);
                break;
        }
        spStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reverse mapping: position 3, Underline, stores 4, and position 4, Bold - Italic,
                // stores 3.
                switch (i) {
                    case 0:
                        settingTextStyle = 0;
                        break;
                    case 1:
                        settingTextStyle = 1;
                        break;
                    case 2:
                        settingTextStyle = 2;
                        break;
                    case 3:
                        settingTextStyle = 4;
                        break;
                    case 4:
                        settingTextStyle = 3;
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the font spinner with preview rows and maps each chosen position to a font path for
     * settingFont.
     */
    private void innitFont(Spinner spFont,int idSpinner) {
        ArrayList<SpinnerItem> listFont = new ArrayList<>();
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));
        listFont.add(new SpinnerItem(R.drawable.ic_setting_font,"Lorem Ipsum is simply dummy text of the printing and typesetting industry"));

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listFont,idSpinner);
        spFont.setAdapter(adapter);

        // fontPaths lists the paths in spinner order. Index i has to match case i in the listener
        // below, because the loop selects the row whose path equals the stored one.
        String savedFont = PrefUtils.getPrefSettingFont(mContext);
        String []fontPaths = {
                "assets/fonts/Arial.ttf",
                "assets/unicode/UVNAiCap_B.TTF",
                "assets/unicode/UVNAiCapNhe.TTF",
                "assets/unicode/UVNAnhHai_BI.TTF",
                "assets/unicode/UVNAnhHai_I.TTF",
                "assets/unicode/UVNAnhSang.TTF",
                "assets/unicode/UVNBachTuyetNang_I.TTF",
                "assets/unicode/UVNBaiSau_R.TTF",
                "assets/unicode/UVNBaLe.TTF",
                "assets/unicode/UVNBanhMi.TTF",
                "assets/unicode/UVNBayBuom_B.TTF",
                "assets/unicode/UVNBoQuen.TTF",
                "assets/unicode/UVNBuiDoi.TTF",
                "assets/unicode/UVNButLong1.TTF",
                "assets/unicode/UVNCoDien_B.TTF",
                "assets/unicode/UVNGiayTrang_R.TTF",
                "assets/unicode/UVNHOAKY.TTF",
                "assets/unicode/UVNMinhMap.TTF",
                "assets/unicode/UVNThayGiaoNhe_R.TTF",
                "assets/unicode/UVNThuTu.TTF",
        };

        // Exact string match against the stored path. If nothing matches, the spinner keeps its
        // default selection.
        for (int i = 0; i < fontPaths.length; i++) {
            if(savedFont.equals(fontPaths[i])) {
                spFont.setSelection(i);
            }
        }

        spFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each position stores the font path that convertToPdf later hands to
                // BaseFont.createFont.
                switch (i) {
                    case 0:
                        settingFont = "assets/fonts/Arial.ttf";
                        break;
                    case 1:
                        settingFont = "assets/unicode/UVNAiCap_B.TTF";
                        break;
                    case 2:
                        settingFont = "assets/unicode/UVNAiCapNhe.TTF";
                        break;
                    case 3:
                        settingFont = "assets/unicode/UVNAnhHai_BI.TTF";
                        break;
                    case 4:
                        settingFont = "assets/unicode/UVNAnhHai_I.TTF";
                        break;
                    case 5:
                        settingFont = "assets/unicode/UVNAnhSang.TTF";
                        break;
                    case 6:
                        settingFont = "assets/unicode/UVNBachTuyetNang_I.TTF";
                        break;
                    case 7:
                        settingFont = "assets/unicode/UVNBaiSau_R.TTF";
                        break;
                    case 8:
                        settingFont = "assets/unicode/UVNBaLe.TTF";
                        break;
                    case 9:
                        settingFont = "assets/unicode/UVNBanhMi.TTF";
                        break;
                    case 10:
                        settingFont = "assets/unicode/UVNBayBuom_B.TTF";
                        break;
                    case 11:
                        settingFont = "assets/unicode/UVNBoQuen.TTF";
                        break;
                    case 12:
                        settingFont = "assets/unicode/UVNBuiDoi.TTF";
                        break;
                    case 13:
                        settingFont = "assets/unicode/UVNButLong1.TTF";
                        break;
                    case 14:
                        settingFont = "assets/unicode/UVNCoDien_B.TTF";
                        break;
                    case 15:
                        settingFont = "assets/unicode/UVNGiayTrang_R.TTF";
                        break;
                    case 16:
                        settingFont = "assets/unicode/UVNHOAKY.TTF";
                        break;
                    case 17:
                        settingFont = "assets/unicode/UVNMinhMap.TTF";
                        break;
                    case 18:
                        settingFont = "assets/unicode/UVNThayGiaoNhe_R.TTF";
                        break;
                    case 19:
                        settingFont = "assets/unicode/UVNThuTu.TTF";
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Position 0 is portrait and position 1 landscape, which matches the stored boolean both when
     * the spinner is set and when it is read.
     */
    private void innitOrientation(Spinner spOrientation,int idSpinner) {
        ArrayList<SpinnerItem> listOrientation = new ArrayList<>();
        listOrientation.add(new SpinnerItem(R.drawable.ic_setting_orientation_portrait,mContext.getString(R.string.portrait)));
        listOrientation.add(new SpinnerItem(R.drawable.ic_setting_orientation_landscape,mContext.getString(R.string.landscape)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listOrientation,idSpinner);
        spOrientation.setAdapter(adapter);

        if(!PrefUtils.getPrefSettingOrientationLandsCape(mContext)) {
            spOrientation.setSelection(0);
        } else {
            spOrientation.setSelection(1);
        }

        spOrientation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    settingOrientation = false;
                } else {
                    settingOrientation = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Page color rows follow the order of the value table below, white first.
     */
    private void innitPageColor(Spinner spPageColor,int idSpinner) {
        ArrayList<SpinnerItem> listPageColor = new ArrayList<>();
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_white,mContext.getString(R.string.white)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_gray,mContext.getString(R.string.gray)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_black,mContext.getString(R.string.black)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_red,mContext.getString(R.string.red)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_pink,mContext.getString(R.string.pink)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_orange,mContext.getString(R.string.orange)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_yellow,mContext.getString(R.string.yellow)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_green,mContext.getString(R.string.green)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_cyan,mContext.getString(R.string.cyan)));
        listPageColor.add(new SpinnerItem(R.drawable.ic_setting_color_blue,mContext.getString(R.string.blue)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listPageColor,idSpinner);
        spPageColor.setAdapter(adapter);

        int pageColor = PrefUtils.getPrefSettingPageColor(mContext);
        // The table holds exactly the positions 0 to 9, so a stored value v selects position v.
        // Values outside it leave the default selection.
        Integer []pageColorValues = {0,1,2,3,4,5,6,7,8,9};
        for (int i = 0; i < pageColorValues.length; i++) {
            if(pageColor == pageColorValues[i]) {
                spPageColor.setSelection(i);

            }
        }
        spPageColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen position is stored as the value, and getPageColorDocument maps it
                // through the SETTING_NEW_PDF_PAGE_COLOR constants, so this list order has to
                // agree with those constants.
                settingPageColor = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void innitPageSize(Spinner spPageSize,int idSpinner) {
        ArrayList<SpinnerItem> listPageSize = new ArrayList<>();
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a0,mContext.getString(R.string.a0) ));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a1,mContext.getString(R.string.a1)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a2,mContext.getString(R.string.a2)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a3,mContext.getString(R.string.a3)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a4,mContext.getString(R.string.a4)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a5,mContext.getString(R.string.a5)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a6,mContext.getString(R.string.a6)));
        listPageSize.add(new SpinnerItem(R.drawable.ic_setting_page_size_a7,mContext.getString(R.string.a7)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listPageSize,idSpinner);
        spPageSize.setAdapter(adapter);

        int pageSize = PrefUtils.getPrefSettingPageSize(mContext);
        // Same position-as-value scheme for the sizes 0 to 7, A0 to A7. getPageSizeDocument maps
        // the value through the SETTING_NEW_PDF_PAGE constants.
        Integer []pageSizeValues = {0,1,2,3,4,5,6,7};
        for (int i = 0; i < pageSizeValues.length; i++) {
            if(pageSize == pageSizeValues[i]) {
                spPageSize.setSelection(i);
            }
        }
        spPageSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is stored directly as the page size value.
                settingPageSize = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Text colors have their own order, with black first, which differs from the page color order.
     * The stored position is read back by getTextColorDocument.
     */
    private void innitTextColor(Spinner spTextColor,int idSpinner) {
        ArrayList<SpinnerItem> listTextColor = new ArrayList<>();
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_black,mContext.getString(R.string.black)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_white,mContext.getString(R.string.white)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_gray,mContext.getString(R.string.gray)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_red,mContext.getString(R.string.red)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_pink,mContext.getString(R.string.pink)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_orange,mContext.getString(R.string.orange)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_yellow,mContext.getString(R.string.yellow)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_green,mContext.getString(R.string.green)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_cyan,mContext.getString(R.string.cyan)));
        listTextColor.add(new SpinnerItem(R.drawable.ic_setting_color_blue,mContext.getString(R.string.blue)));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(mContext,listTextColor,idSpinner);
        spTextColor.setAdapter(adapter);

        int textColor = PrefUtils.getPrefSettingTextColor(mContext);
        Integer []textColorValues = {0,1,2,3,4,5,6,7,8,9};
        for (int i = 0; i < textColorValues.length; i++) {
            if(textColor == textColorValues[i]) {
                spTextColor.setSelection(i);
            }
        }
        spTextColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored as the position and read back through the SETTING_NEW_PDF_TEXT_COLOR
                // constants.
                settingTextColor =  i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Async task loading list PDF of folder CreateByText
    @SuppressLint("StaticFieldLeak")
    private class LoadPdfsTask extends AsyncTask<Void, Void, ArrayList<PDF>> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loading, so the swipe indicator also shows when the
            // load was not started by a swipe.
            swipeTextToPDF.setRefreshing(true);
        }

        @Override
        protected ArrayList<PDF> doInBackground(Void... voids) {
            // Only this step runs off the main thread. It lists the PDFs in root through
            // PDFUtil.getAllPDF, using the fragment's context.
            File file = new File(root);
            return PDFUtil.getAllPDF(mContext, file);
        }

        @Override
        protected void onPostExecute(ArrayList<PDF> pdfArrayList) {
            // Runs back on the main thread, where the views can be changed.
            showPdfs(pdfArrayList);
        }

        /**
         * Replaces the contents of listPDF in place after turning the refresh indicator off. With
         * one or more files the empty-state layout hides and the floating button shows; with none
         * it is the other way round.
         */
        protected void showPdfs(ArrayList<PDF> list) {
            swipeTextToPDF.setRefreshing(false);
            listPDF.clear();
            listPDF.addAll(list);
            if(listPDF.size() > 0) {
                layoutCreateNewPDF.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
            } else {
                layoutCreateNewPDF.setVisibility(View.VISIBLE);
                fab.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true when a file in dir has exactly the given absolute path. The comparison is a
     * plain, case-sensitive string match, so filePath must be built the same way as dir's absolute
     * path. For example, a dir .../CreateByText holding notes.pdf matches
     * .../CreateByText/notes.pdf but not .../CreateByText/Notes.pdf. When listFiles gives null, as
     * for a missing folder, the result is false.
     */
    public boolean checkFileExists(File dir, String filePath) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f != null) {
                    if (f.getAbsolutePath().equals(filePath)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRename(int itemPosition) {
        // Redraws only the renamed row; listPDF itself is not changed here.
        adapter.notifyItemChanged(itemPosition);
    }

    @Override
    public void onDelete(int itemPosition, String filePath) {
        // Drops the row at the reported position from listPDF and redraws the whole list.
        listPDF.remove(itemPosition);
        adapter.notifyDataSetChanged();
    }

    /**
     * Built and loading from initAdmob during setUpViews, and null before that.
     */
    private FullAdHelper admobFullHelper = null;
    private void showFullAds() {
        // An ad is shown only when the current millisecond count is even, and only once the helper
        // exists.
        if (System.currentTimeMillis() % 2 == 0) {
            if (admobFullHelper != null)
                admobFullHelper.showAd();
        }
    }
    private void initAdmob() {
        // Builds the full-screen helper with the ad unit id from the full_admob string resource
        // and starts loading it at once.
        admobFullHelper = FullAdHelper.with(getContext()).setEnabled(true).setAdUnitId(getString(R.string.full_admob)).setDebug(false);
        admobFullHelper.loadAd();

    }

    @Override
    public void onToolClicked() {

    }

    @Override
    public void onClick(int itemPosition) {
        // Tapping a list item here only gives the full-screen ad a chance to show; nothing else
        // happens in this method.
        showFullAds();
    }


}
