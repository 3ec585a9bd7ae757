package com.github.zalratec.pdf.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.core.model.manager.DatabaseManager;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;
import com.github.zalratec.pdf.ui.fragment.CategoryFragment;
import com.github.zalratec.pdf.ui.fragment.HomeFragment;
import com.github.zalratec.pdf.ui.fragment.ListPageFragment;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bookmarks, categories and Text to PDF, each reached as a user does: splash with storage granted,
 * MainActivity, HomeFragment, then the drawer item or button that opens the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity activity;
    private File storage;

    @Before
    public void start() throws Exception {
        // The core database is opened once per process; each test has a fresh app and data dir.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // No visible() here, unlike HomeJobsTest, so nothing in these tests depends on drawing.
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertTrue(top() instanceof HomeFragment);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void bookmarksListedRenamedDeletedAndFileDeletedFromBookmarkScreen() throws Exception {
        File a = makePdf("a.pdf");
        File b = makePdf("b.pdf");
        // The dao opened on the activity reads and writes the database the bookmark screens read.
        BookMarkDao dao = new BookMarkDao(activity);
        dao.open();
        dao.addBookmarkDB(new Bookmark("a.pdf", a.getPath(), 2, "Intro", 1000L));
        dao.addBookmarkDB(new Bookmark("a.pdf", a.getPath(), 5, "Results", 2000L));
        dao.addBookmarkDB(new Bookmark("b.pdf", b.getPath(), 1, "Only", 3000L));

        click(top().getView(), R.id.nav_bookmark);
        RecyclerView files = top().getView().findViewById(R.id.rvBookmark);
        // Three bookmarks over two files: the first list has one row per file.
        assertEquals(2, files.getAdapter().getItemCount());

        row(files, R.id.tvTitleBookmark, "a.pdf").performClick();
        idle();
        assertTrue(top() instanceof ListPageFragment);
        View pages = top().getView();
        click(pages, R.id.ivSortByBookmarkChild);
        // Page Z-A: Results (page 5) before Intro (page 2).
        menu(R.id.sort_page_number_ZA);
        RecyclerView list = pages.findViewById(R.id.rvBookmarkChild);
        assertEquals(Arrays.asList("Results", "Intro"), texts(list, R.id.tvTitleBookmarkChild));

        click(row(list, R.id.tvTitleBookmarkChild, "Intro"), R.id.ivMoreAdapterPage);
        menu(R.id.edit_bookmark);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText("Preface");
        click(rename.findViewById(R.id.tvRenameOk));
        // get(0) is Intro, the first one added. The new name must reach the database, not only the
        // row.
        assertEquals("Preface", dao.getBookmakDB().get(0).getNamePage());

        click(row(list, R.id.tvTitleBookmarkChild, "Results"), R.id.ivMoreAdapterPage);
        menu(R.id.delete_bookmark);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK));
        assertEquals(Arrays.asList("Preface"), texts(list, R.id.tvTitleBookmarkChild));

        row(list, R.id.tvTitleBookmarkChild, "Preface").performClick();
        idle();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        // The reader is started at the bookmark's page with the file's path as its data.
        assertEquals(2, reader.getIntExtra("NUMBER_OF_PAGE", 0));
        assertEquals(a.getPath(), reader.getData().getPath());

        click(pages, R.id.ivHideBookmarkChild);
        click(row(files, R.id.tvTitleBookmark, "b.pdf"), R.id.ivMoreListBookmark);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK));
        assertEquals(Arrays.asList("a.pdf"), texts(files, R.id.tvTitleBookmark));
        // Deleting b's row removed its one bookmark, leaving only Preface.
        assertEquals(1, dao.getBookmakDB().size());
        dao.close();
    }

    @Test
    public void bookmarkMoreMenuActsOnItsRowAfterARowAboveIsRemoved() throws Exception {
        File a = makePdf("a.pdf");
        BookMarkDao dao = new BookMarkDao(activity);
        dao.open();
        dao.addBookmarkDB(new Bookmark("a.pdf", a.getPath(), 2, "Intro", 1000L));
        dao.addBookmarkDB(new Bookmark("a.pdf", a.getPath(), 5, "Results", 2000L));
        // Closed before the screens open, which read the bookmarks themselves.
        dao.close();
        click(top().getView(), R.id.nav_bookmark);
        row(top().getView().findViewById(R.id.rvBookmark), R.id.tvTitleBookmark, "a.pdf").performClick();
        idle();
        View pages = top().getView();
        click(pages, R.id.ivSortByBookmarkChild);
        menu(R.id.sort_page_number_AZ);
        RecyclerView list = pages.findViewById(R.id.rvBookmarkChild);
        assertEquals(Arrays.asList("Intro", "Results"), texts(list, R.id.tvTitleBookmarkChild));

        // The first row leaves the adapter's list with an item-level notify; "Results" is not rebound.
        List<Bookmark> shown = ReflectionHelpers.getField(top(), "listPage");
        shown.remove(0);
        list.getAdapter().notifyItemRemoved(0);
        idle();
        click(row(list, R.id.tvTitleBookmarkChild, "Results"), R.id.ivMoreAdapterPage);
        menu(R.id.edit_bookmark);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Results", ((EditText) rename.findViewById(R.id.edtRename)).getText().toString());
    }

    @Test
    public void categoryCreatedDuplicateRefusedRenamedFilledEmptiedAndDeleted() throws Exception {
        File pdf = makePdf("report.pdf");
        click(top().getView(), R.id.nav_category);
        View screen = top().getView();
        // Two ways in: the create row here and the floating button below.
        click(screen, R.id.layoutCreateCategory);
        nameDialog("Work");
        assertEquals(activity.getString(R.string.create_folder_succses), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.fabCategory);
        nameDialog("Work");
        assertEquals(activity.getString(R.string.folder_name_exits), ShadowToast.getTextOfLatestToast());
        // A refused name leaves the dialog open.
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView categories = screen.findViewById(R.id.rvCategory);
        click(row(categories, R.id.tvTitleCategory, "Work"), R.id.ivMoreCategory);
        // The category menu uses the bookmark menu's item ids.
        menu(R.id.edit_bookmark);
        nameDialog("Docs");
        assertEquals(Arrays.asList("Docs"), texts(categories, R.id.tvTitleCategory));

        row(categories, R.id.tvTitleCategory, "Docs").performClick();
        idle();
        View files = top().getView();
        click(files, R.id.layoutAddCategory);
        Dialog add = ShadowDialog.getLatestDialog();
        // The add dialog lists PDFs by name without ".pdf".
        row(add.findViewById(R.id.rvAddCategory), R.id.tvTitleAddCategory, "report").performClick();
        click(add.findViewById(R.id.tvOkAddCategory));
        assertEquals(1, ((RecyclerView) files.findViewById(R.id.rvFileOfCategory)).getAdapter().getItemCount());
        assertEquals(pdf.getPath(), PDFUtil.getListPdfOfCategory(activity, "Docs").get(0).getPath());
        click(files, R.id.layoutAddCategory);
        add = ShadowDialog.getLatestDialog();
        // Picking a file already in the category and confirming takes it out again.
        row(add.findViewById(R.id.rvAddCategory), R.id.tvTitleAddCategory, "report").performClick();
        click(add.findViewById(R.id.tvOkAddCategory));
        assertEquals(0, ((RecyclerView) files.findViewById(R.id.rvFileOfCategory)).getAdapter().getItemCount());
        assertTrue(PDFUtil.getListPdfOfCategory(activity, "Docs").isEmpty());

        click(files, R.id.ivHideFileOfCategory);
        click(row(categories, R.id.tvTitleCategory, "Docs"), R.id.ivMoreCategory);
        menu(R.id.delete_bookmark);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK));
        assertEquals(0, categories.getAdapter().getItemCount());
        assertTrue(PDFUtil.getListCategory(activity).isEmpty());
        // Deleting the category also leaves no files under its name.
        assertTrue(PDFUtil.getListPdfOfCategory(activity, "Docs").isEmpty());
    }

    @Test
    public void categoryTapWhileTheListIsRefreshedIsIgnored() {
        click(top().getView(), R.id.nav_category);
        View screen = top().getView();
        click(screen, R.id.layoutCreateCategory);
        nameDialog("Work");
        RecyclerView categories = screen.findViewById(R.id.rvCategory);
        View row = row(categories, R.id.tvTitleCategory, "Work");
        // The row is tapped before the next layout, so it has no adapter position, and the screen
        // must stay on the categories.
        categories.getAdapter().notifyDataSetChanged();
        click(row);
        assertTrue(top() instanceof CategoryFragment);
    }

    @Test
    public void textToPdfFollowsSavedSettings() throws Exception {
        click(top().getView(), R.id.function_text);
        View screen = top().getView();
        click(screen, R.id.ivSettingTextToPdf);
        Dialog settings = ShadowDialog.getLatestDialog();
        select(settings, R.id.spPageColor, 6);   // yellow
        select(settings, R.id.spPageSize, 5);    // A5
        select(settings, R.id.spOrientation, 1); // landscape
        select(settings, R.id.spTextColor, 9);   // blue
        ((SeekBar) settings.findViewById(R.id.seekTextSize)).setProgress(30);
        click(settings.findViewById(R.id.tvOkNewPDF));

        click(screen, R.id.layoutCreateNewPDF);
        Dialog text = ShadowDialog.getLatestDialog();
        ((EditText) text.findViewById(R.id.multilineEditText)).setText("  Hello settings  ");
        click(text.findViewById(R.id.btnCreatePDF));
        // The name becomes the file name under PdfReaderV2/CreateByText.
        nameDialog("note");
        assertEquals(activity.getString(R.string.toast_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.rvTextToPDF)).getAdapter().getItemCount());

        PdfReader reader = new PdfReader(new File(storage, "PdfReaderV2/CreateByText/note.pdf").getPath());
        Rectangle page = reader.getPageSizeWithRotation(1);
        assertEquals(595, Math.round(page.getWidth()));   // A5 landscape: 595 x 420
        assertEquals(420, Math.round(page.getHeight()));
        // ISO-8859-1 maps each byte to one char, so operators in the raw content match byte for
        // byte.
        String content = new String(reader.getPageContent(1), "ISO-8859-1");
        assertTrue(content, content.contains("1 1 0 rg"));   // yellow page background
        assertTrue(content, content.contains("0 0 1 rg"));   // blue text
        // Tf sets the font size, here the 30 from the seek bar.
        assertTrue(content, content.contains(" 30 Tf"));
        assertEquals("Hello settings", new PdfTextExtractor(reader).getTextFromPage(1).trim());
        reader.close();
    }

    @Test
    public void textToPdfMarginOfOnlyAPointSavesZeroAndADecimalCommaIsRead() throws Exception {
        click(top().getView(), R.id.function_text);
        click(top().getView(), R.id.ivSettingTextToPdf);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((EditText) settings.findViewById(R.id.edtMarginLeft)).setText(".");
        ((EditText) settings.findViewById(R.id.edtMarginTop)).setText("12,5"); // where the decimal separator is a comma
        click(settings.findViewById(R.id.tvOkNewPDF));
        assertFalse(settings.isShowing());
        // Delta 0: the margin values must be exact.
        assertEquals(0, PrefUtils.getPrefSettingMarginLeft(activity), 0);
        assertEquals(12.5, PrefUtils.getPrefSettingMarginTop(activity), 0);
    }

    // ---------------------------------------------------------------- helpers

    private File makePdf(String name) throws Exception {
        File f = new File(storage, name);
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        doc.add(new Paragraph(name));
        doc.close();
        return f;
    }

    private void select(Dialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        idle();
    }

    private void menu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private void nameDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(name);
        click(dialog.findViewById(R.id.tvRenameOk));
    }

    private View row(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            // Children without that text view are skipped.
            if (tv != null && text.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        // The message lists the rows that were there, to show what the list held.
        throw new AssertionError("no row " + text + " in " + texts(list, textId));
    }

    private List<String> texts(RecyclerView list, int textId) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            result.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return result;
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private void click(View root, int id) {
        View v = root.findViewById(id);
        assertFalse("missing view " + id, v == null);
        click(v);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void idle() {
        // Runs only messages due now and does not advance the clock, unlike HomeJobsTest's idle().
        shadowOf(Looper.getMainLooper()).idle();
    }
}
