package com.github.zalratec.pdf.ui.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.core.util.DisplayState;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.github.zalratec.pdf.model.MuPDFCore;
import com.github.zalratec.pdf.model.SearchTaskResult;
import com.github.zalratec.pdf.ui.fragment.EditPhotoFragment;
import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader as the app starts it (ACTION_VIEW with a plain path, 1-based NUMBER_OF_PAGE), driven
 * through its own buttons, menu and dialogs on letter-size PDFs made here with OpenPDF: page 1
 * says "Hello world", page 2 "Second banana page".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity reader;

    @Before
    public void setUp() {
        // These are static, so a value set by one test would otherwise carry over into the next
        // one run in the same JVM.
        ReaderActivity.havePass = false;
        DisplayState.horizontalMode = false;
        SearchTaskResult.set(null);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    // ---- open, move ----

    @Test
    public void opensRenderedAndGoesToPage2ButRefusesPage0() throws Exception {
        open(pdf("two.pdf", null, null, false));
        assertEquals("1/2", label());
        assertTrue("page drawn", darkPixels(reader.getDocView().getDisplayedView()) > 100);

        goToPage("2");
        assertEquals("2/2", label());
        // The index counts from 0, while the label counts from 1.
        assertEquals(1, reader.getDocView().getDisplayedViewIndex());

        goToPage("0");
        // Pages are numbered from 1, so 0 is rejected and the page stays where it was.
        assertEquals(reader.getString(R.string.the_number_false), ShadowToast.getTextOfLatestToast());
        assertEquals("2/2", label());
    }

    @Test
    public void protectedPdfAsksAgainAfterWrongPasswordAndOpensWithRightOne() throws Exception {
        ReaderActivity.havePass = true;
        open(pdf("locked.pdf", "secret", null, false));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        enterPassword(first, "wrong");
        assertEquals(reader.getString(R.string.password_invalid), ShadowToast.getTextOfLatestToast());
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // No document view exists until the right password has been given.
        assertNull(reader.getDocView());

        enterPassword(second, "secret");
        assertEquals("1/2", label());
        assertTrue(darkPixels(reader.getDocView().getDisplayedView()) > 100);
    }

    @Test
    public void controlButtonSwitchesVerticalToHorizontalSwipes() throws Exception {
        open(pdf("two.pdf", null, null, false));
        TextView control = reader.findViewById(R.id.tvControl);
        assertEquals(reader.getString(R.string.vertical), control.getText().toString());
        View doc = reader.getDocView();
        // A horizontal swipe across 80% of the width does not change the page in vertical mode,
        // but it does in horizontal mode.
        PointF right = new PointF(doc.getWidth() * 0.9f, doc.getHeight() / 2f);
        PointF left = new PointF(doc.getWidth() * 0.1f, doc.getHeight() / 2f);
        drag(right, left);
        assertEquals("1/2", label());

        click(R.id.botton_control);
        assertTrue(DisplayState.horizontalMode);
        assertEquals(reader.getString(R.string.horizoltal), control.getText().toString());
        drag(right, left);
        assertEquals("2/2", label());
    }

    // ---- search ----

    @Test
    public void searchGoesToPageWithWordAndMissingWordStays() throws Exception {
        open(pdf("two.pdf", null, null, false));
        click(R.id.iv_search);
        EditText query = reader.findViewById(R.id.searchText);
        query.setText("banana");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("2/2", label());
        assertEquals(1, SearchTaskResult.get().pageNumber);

        query.setText("zebra");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(reader.getString(R.string.search_text_not_found), ShadowToast.getTextOfLatestToast());
        // The failed search leaves the reader on page 2, which has index 1.
        assertEquals(1, reader.getDocView().getDisplayedViewIndex());
    }

    // ---- selection, markup, ink, delete ----

    @Test
    public void copiesSelectedWordToClipboard() throws Exception {
        File f = pdf("two.pdf", null, null, false);
        open(f);
        click(R.id.copytext_ly);
        selectWord(f, "world");
        click(R.id.acceptButton);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void highlightIsSavedShowsTheWordAndIsHitAgainAfterReopening() throws Exception {
        File f = pdf("two.pdf", null, null, false);
        open(f);
        click(R.id.highlight_ly);
        RectF word = selectWord(f, "world");
        click(R.id.acceptButton);
        // open() replaces controller and tearDown only ends the last one, so the first reader has
        // to be ended here.
        controller.pause().stop().destroy();

        open(f);
        // The word shows through the highlight's colour: its dark red and green stay dark.
        View page = reader.getDocView().getDisplayedView();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        PointF from = at(word.left, word.top);
        PointF to = at(word.right, word.bottom);
        int dark = 0;
        // at() gives document-view coordinates, so subtracting the page's left and top turns them
        // into indices in the page's own bitmap.
        for (int y = (int) from.y - page.getTop(); y < to.y - page.getTop(); y++) {
            for (int x = (int) from.x - page.getLeft(); x < to.x - page.getLeft(); x++) {
                int c = bitmap.getPixel(x, y);
                if (((c >> 16) & 0xFF) < 100 && ((c >> 8) & 0xFF) < 100) {
                    dark++;
                }
            }
        }
        assertTrue("dark pixels under the highlight: " + dark, dark > 20);
        tapWithBarsHidden(at(word.centerX(), word.centerY()));
        assertEquals(reader.getString(R.string.delete), annotType());
        assertEquals(PdfName.HIGHLIGHT, annotations(f).getAsDict(0).getAsName(PdfName.SUBTYPE));
    }

    @Test
    public void inkStrokeIsSavedInFile() throws Exception {
        File f = pdf("two.pdf", null, null, false);
        open(f);
        click(R.id.iv_ink);
        drag(at(100, 300), at(300, 400));
        click(R.id.acceptButton);
        PdfArray annots = annotations(f);
        assertEquals(PdfName.INK, annots.getAsDict(0).getAsName(PdfName.SUBTYPE));
        // The ink list is a flat run of x, y numbers. At least 4 means the stroke has at least two
        // points.
        assertTrue(annots.getAsDict(0).getAsArray(PdfName.INKLIST).getAsArray(0).size() >= 4);
    }

    @Test
    public void tappedAnnotationIsDeleted() throws Exception {
        // pdf() puts a highlight over (100, 392)-(300, 492) of page 1 (top-left origin).
        File f = pdf("marked.pdf", null, null, true);
        open(f);
        // The centre of the highlight pdf() draws, (100 + 300) / 2 and (392 + 492) / 2.
        tapWithBarsHidden(at(200, 442));
        assertEquals(reader.getString(R.string.delete), annotType());
        click(R.id.acceptButton);
        PdfArray annots = annotations(f);
        // After the delete, the annotation array may be either missing or empty.
        assertTrue(annots == null || annots.size() == 0);
    }

    // ---- JavaScript ----

    @Test
    public void javaScriptAlertIsShownAndAnswerGoesBackToScript() throws Exception {
        open(pdf("script.pdf", null,
                "var r = app.alert({cMsg: 'Proceed?', cTitle: 'Check', nType: 2}); app.alert('got ' + r);", false));
        AlertDialog question = alert("Proceed?");
        assertEquals("Check", shadowOf(question).getTitle().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 4 is app.alert's value for Yes.
        alert("got 4");
    }

    // ---- menu: bookmark, screenshot ----

    @Test
    public void bookmarkFromMenuRefusesBlankNameAndSecondOnSamePage() throws Exception {
        File f = pdf("two.pdf", null, null, false);
        open(f);
        menu(R.id.add_bookmark);
        // A name of only spaces counts as blank.
        answer(R.id.edtAddBookmark, "  ", R.id.tvOkBookmark);
        assertEquals(reader.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        answer(R.id.edtAddBookmark, "Intro", R.id.tvOkBookmark);
        assertEquals(reader.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());

        Dialog added = ShadowDialog.getLatestDialog();
        menu(R.id.add_bookmark);
        assertEquals(reader.getString(R.string.page_available), ShadowToast.getTextOfLatestToast());
        // The same dialog is still the latest, so the second request opened none.
        assertTrue(added == ShadowDialog.getLatestDialog());

        BookMarkDao dao = new BookMarkDao(app);
        dao.open();
        List<Bookmark> all = dao.getBookmakDB();
        dao.close();
        assertEquals(1, all.size());
        assertEquals(f.getPath(), all.get(0).getFilePath());
        // The reader was on its first page, and the bookmark stores that as 1.
        assertEquals(1, all.get(0).getNumPage());
        assertEquals("Intro", all.get(0).getNamePage());
    }

    @Test
    public void screenshotIsSavedAsJpgAndOpensFromReadersPhotoLibrary() throws Exception {
        open(pdf("two.pdf", null, null, false));
        menu(R.id.screen_capture);
        answer(R.id.edtRename, "shot", R.id.tvRenameOk);
        File jpg = new File(Environment.getExternalStorageDirectory(), "PdfReaderV2/ScreenShot/shot.jpg");
        assertTrue(jpg.exists());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(jpg)) {
            assertEquals(2, in.read(head));
        }
        // 0xFFD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));

        menu(R.id.open_photo_library);
        RecyclerView photos = reader.findViewById(R.id.rvPhoto);
        // The photo list can still be empty right after the menu. This polls up to 200 times 25
        // ms, about 5 s, and runs the main looper on each round.
        for (int i = 0; i < 200 && photos.getChildCount() == 0; i++) {
            Thread.sleep(25);
            idle();
        }
        photos.getChildAt(0).performClick();
        idle();
        assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.layoutReaderFragment) instanceof EditPhotoFragment);
    }

    // ---- helpers ----

    private File pdf(String name, String password, String script, boolean marked) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Document doc = new Document(PageSize.LETTER);
        // Files go to the external storage root. A name reused within a test overwrites the
        // earlier file.
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(f));
        if (password != null) {
            // Only the user password is asked for when opening. The owner password is fixed.
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        doc.open();
        if (script != null) {
            writer.addJavaScript(script);
        }
        if (marked) {
            // Rectangle and quad points are PDF user space with the origin at the bottom left. On
            // a 792-point-high page, y 300..400 becomes 392..492 from the top.
            writer.addAnnotation(PdfAnnotation.createMarkup(writer, new Rectangle(100, 300, 300, 400), "note",
                    PdfAnnotation.MARKUP_HIGHLIGHT, new float[]{100, 400, 300, 400, 100, 300, 300, 300}));
        }
        Font font = new Font(Font.HELVETICA, 24);
        doc.add(new Paragraph("Hello world", font));
        doc.newPage();
        doc.add(new Paragraph("Second banana page", font));
        doc.close();
        return f;
    }

    private void open(File f) {
        // Uri.parse of a plain path gives a URI with no scheme, just as the app passes it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(f.getPath()))
                .setClass(app, ReaderActivity.class).putExtra("NUMBER_OF_PAGE", 1);
        // setup() runs create, start, resume and makes the activity visible.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        reader = controller.get();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private String label() {
        return ((TextView) reader.findViewById(R.id.progress)).getText().toString();
    }

    private String annotType() {
        return ((TextView) reader.findViewById(R.id.annotType)).getText().toString();
    }

    private void click(int id) {
        reader.findViewById(id).performClick();
        idle();
    }

    private void menu(int id) {
        click(R.id.ivMoreReader);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never really shown, so the item's click goes straight to its listener.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    private static void answer(int field, String text, int ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(ok).performClick();
        idle();
    }

    private void goToPage(String page) {
        click(R.id.layoutProgress);
        answer(R.id.edtGoToPage, page, R.id.tvOkDialogGoToPage);
    }

    private static void enterPassword(AlertDialog dialog, String password) {
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog alert(String message) throws InterruptedException {
        // The script's alert may appear only after further looper rounds. This polls for up to
        // about 5 s and accepts only a showing dialog with exactly this message.
        for (int i = 0; i < 200; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()))) {
                return dialog;
            }
            Thread.sleep(25);
            idle();
        }
        fail("no alert '" + message + "'");
        // Never reached after fail(). The method still has to return a value.
        return null;
    }

    /** A point of the displayed page (points, top-left origin) in the document view. */
    private PointF at(float x, float y) {
        View page = reader.getDocView().getDisplayedView();
        // Fits the 612 x 792 point letter page into the view while keeping its aspect, then
        // centres it. For example, a 1080 x 1920 view gives scale min(1.765, 2.424) = 1.765 and a
        // vertical margin of (1920 - 1398) / 2 = 261, so point (200, 442) lands at about (353,
        // 1041).
        float scale = Math.min(page.getWidth() / 612f, page.getHeight() / 792f);
        return new PointF(page.getLeft() + (page.getWidth() - 612 * scale) / 2 + x * scale,
                page.getTop() + (page.getHeight() - 792 * scale) / 2 + y * scale);
    }

    /** Drags along the word's line from just inside its first letter to just inside its last. */
    private RectF selectWord(File f, String word) throws Exception {
        MuPDFCore core = new MuPDFCore(app, f.getPath());
        // Boxes are in page points with a top-left origin. The word must occur on page 1, or
        // indexing the first hit fails.
        RectF box = core.searchPage(0, word)[0];
        // Only the box is needed, so this core is released before the drag.
        core.onDestroy();
        drag(at(box.left + 1, box.centerY()), at(box.right - 1, box.centerY()));
        return box;
    }

    /** The first tap on a blank spot hides the bars; a tap on an annotation then selects it. */
    private void tapWithBarsHidden(PointF p) {
        // Near the bottom of page 1, below both the text and the highlight in marked.pdf, so
        // nothing there can be selected.
        PointF blank = at(300, 700);
        touch(MotionEvent.ACTION_DOWN, blank);
        touch(MotionEvent.ACTION_UP, blank);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        idle();
    }

    private void drag(PointF from, PointF to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // Four intermediate moves, the last one at the end point, so the view sees a drag rather
        // than a single jump.
        for (int i = 1; i <= 4; i++) {
            touch(MotionEvent.ACTION_MOVE, new PointF(from.x + (to.x - from.x) * i / 4, from.y + (to.y - from.y) * i / 4));
        }
        touch(MotionEvent.ACTION_UP, to);
        idle();
    }

    private void touch(int action, PointF p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
        reader.getDocView().dispatchTouchEvent(event);
        // The event belongs to the pool once it has been dispatched and must not be used again.
        event.recycle();
    }

    private static int darkPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int dark = 0;
        // Only every second pixel in each direction is sampled, so the count is about a quarter of
        // the dark area. The thresholds in the tests are in samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                // The low byte of an ARGB int is blue. A white page has 255 there and black text
                // has about 0.
                if ((bitmap.getPixel(x, y) & 0xFF) < 100) {
                    dark++;
                }
            }
        }
        return dark;
    }

    private static PdfArray annotations(File f) throws Exception {
        PdfReader pdf = new PdfReader(f.getPath());
        try {
            // PdfReader counts pages from 1. The result is null when the page has no annotations.
            return pdf.getPageN(1).getAsArray(PdfName.ANNOTS);
        } finally {
            pdf.close();
        }
    }
}
