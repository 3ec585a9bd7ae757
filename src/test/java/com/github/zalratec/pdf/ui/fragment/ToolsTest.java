package com.github.zalratec.pdf.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.callback.MyItemTouchHelperCallback;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each tool is opened from ToolsFragment the way the app adds it, run on PDFs made here (page i is
 * 100 + 10 * i points wide, so page order can be read back), and its output is read with OpenPDF.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Set in setUp from a freshly built activity for every test.
     */
    private MainActivity activity;
    private File storage;

    @Before
    public void setUp() {
        // The tools' AsyncTasks run inline; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes MainActivity through create, start and resume, so fragments can be added
        // to it at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test PDFs are made here and the tools write below it; nameAndRun looks for each
        // output under this folder.
        storage = Environment.getExternalStorageDirectory();
        // Runs what startup posted, so each test starts with an empty main queue.
        idle();
    }

    /**
     * a.pdf (110, 120) is the opened file and b.pdf (110) is picked from the chooser, so the merge
     * gives 110, 120, 110.
     */
    @Test
    public void mergeTwoFilesAndRefuseOne() throws Exception {
        File a = makePdf("a.pdf", 2, null);
        makePdf("b.pdf", 1, null);
        View screen = openTool(a, R.id.layoutToolsMerge);
        // With only the opened file in the list, merging is refused.
        click(screen, R.id.fabMerge);
        assertEquals(activity.getString(R.string.requires_two_file), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.layoutAddListMerge);
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.rvChooseFile);
        // Rows show the file name without ".pdf".
        rowWithText(files, R.id.tvNameFile, "b").performClick();
        idle();
        click(screen, R.id.fabMerge);
        assertEquals(Arrays.asList(110, 120, 110), widths(nameAndRun("merged", Constant.DIRECTORY_TOOL_MERGE), null));
    }

    /**
     * Pages 2 and 3 of three go into one file, widths 120 and 130.
     */
    @Test
    public void splitPagesTwoAndThreeThenListedUnderSplit() throws Exception {
        View screen = openTool(makePdf("s.pdf", 3, null), R.id.layoutToolsSplit);
        addPage(screen, R.id.layoutAddPageSplit, "2");
        addPage(screen, R.id.layoutAddPageSplit, "3");
        click(screen, R.id.fabSplit);
        assertEquals(Arrays.asList(120, 130), widths(nameAndRun("part", Constant.DIRECTORY_TOOL_SPLIT), null));

        // The part just written is the one file the split list shows.
        activity.addFragment(R.id.myLayout, ListToolFragment.newInstance(Constant.TOOL_SPLIT));
        idle();
        RecyclerView list = top().getView().findViewById(R.id.rvListTool);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void rotateAllBy90ThenOnePageBy180() throws Exception {
        File src = makePdf("r.pdf", 2, null);
        View screen = openTool(src, R.id.layoutToolsRotate);
        // With no page chosen, every page turns by 90 degrees.
        click(screen, R.id.fabRotate);
        assertEquals(Arrays.asList(90, 90), rotations(nameAndRun("all90", Constant.DIRECTORY_TOOL_ROTATE)));

        // Reopened on the untouched source, so page 1 still reads 0.
        screen = openTool(src, R.id.layoutToolsRotate);
        click(screen, R.id.rbRotateSpecificPage);
        click(screen, R.id.rbDegrees180);
        addPage(screen, R.id.layoutAddRotatePage, "2");
        click(screen, R.id.fabRotate);
        assertEquals(Arrays.asList(0, 180), rotations(nameAndRun("one180", Constant.DIRECTORY_TOOL_ROTATE)));
    }

    @Test
    public void deletePageOneAndRefuseEmptySelection() throws Exception {
        View screen = openTool(makePdf("d.pdf", 3, null), R.id.layoutToolsDelete);
        // An empty page list is refused with a toast.
        click(screen, R.id.fabDelete);
        assertEquals(activity.getString(R.string.please_add_page), ShadowToast.getTextOfLatestToast());
        addPage(screen, R.id.layoutAddPageDelete, "1");
        click(screen, R.id.fabDelete);
        // Page 1 (110) is gone, leaving 120 and 130.
        assertEquals(Arrays.asList(120, 130), widths(nameAndRun("deleted", Constant.DIRECTORY_TOOL_DELETE), null));
    }

    @Test
    public void reorderThreeToFront() throws Exception {
        View screen = openTool(makePdf("o.pdf", 3, null), R.id.layoutToolsReorder);
        RecyclerView pages = screen.findViewById(R.id.rvReorderPage);
        // The drag of page 3 to the top as ItemTouchHelper reports it: one step at a time.
        MyItemTouchHelperCallback drag = new MyItemTouchHelperCallback((ToolReorderFragment) top());
        drag.onMove(pages, pages.findViewHolderForAdapterPosition(2), pages.findViewHolderForAdapterPosition(1));
        idle();
        // After the first move page 3 sits at position 1, so this step takes it from there to 0.
        drag.onMove(pages, pages.findViewHolderForAdapterPosition(1), pages.findViewHolderForAdapterPosition(0));
        idle();
        click(screen, R.id.fabReorder);
        // Page 3 comes first and the rest keep their order: 130, 110, 120.
        assertEquals(Arrays.asList(130, 110, 120), widths(nameAndRun("reordered", Constant.DIRECTORY_TOOL_REORDER), null));
    }

    @Test
    public void lockNeedsMatchingRepeatAndOutputNeedsPassword() throws Exception {
        View screen = openTool(makePdf("l.pdf", 2, null), R.id.layoutToolsLock);
        ((EditText) screen.findViewById(R.id.edtLock)).setText("secret");
        ((EditText) screen.findViewById(R.id.edtRepeatLock)).setText("secreT");
        // The repeat differs only in letter case and is still refused, with the error on the
        // repeat field.
        click(screen, R.id.fabLock);
        TextInputLayout repeat = screen.findViewById(R.id.edtRepeatLockWrapper);
        assertEquals(activity.getString(R.string.tools_password_not_match), String.valueOf(repeat.getError()));
        ((EditText) screen.findViewById(R.id.edtRepeatLock)).setText("secret");
        click(screen, R.id.fabLock);
        File out = nameAndRun("locked", Constant.DIRECTORY_TOOL_LOCK);
        try {
            // OpenPDF will not open the output without the password.
            new PdfReader(out.getPath()).close();
            fail("opened without password");
        } catch (BadPasswordException expected) {
        }
        assertEquals(Arrays.asList(110, 120), widths(out, "secret".getBytes()));
    }

    @Test
    public void unlockOnFreshStartRefusesWrongPasswordThenWritesOpenCopy() throws Exception {
        // as after the app starts: no other tool has run
        com.itextpdf.text.pdf.PdfReader.unethicalreading = false;
        // u.pdf needs the user password "pw" to open.
        View screen = openTool(makePdf("u.pdf", 2, "pw"), R.id.layoutToolsUnLock);
        ((EditText) screen.findViewById(R.id.edtUnLock)).setText("nope");
        click(screen, R.id.fabUnLock);
        // A wrong password still asks for an output name; the refusal comes after that, as a
        // toast.
        nameDialog("wrong");
        assertEquals(activity.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edtUnLock)).setText("pw");
        click(screen, R.id.fabUnLock);
        // The copy opens with no password and keeps both pages.
        assertEquals(Arrays.asList(110, 120), widths(nameAndRun("open", Constant.DIRECTORY_TOOL_UNLOCK), null));
    }

    /**
     * Each of the three page dialogs must refuse the number and stay open.
     */
    @Test
    public void pageNumberTooLongForAnIntIsRefusedAsPastTheLastPage() throws Exception {
        File src = makePdf("n.pdf", 2, null);
        // The toast names the last page, 2 here.
        String refused = activity.getString(R.string.please_enter_again) + " ("
                + activity.getString(R.string.max_num) + " 2)";
        int[][] tools = {{R.id.layoutToolsRotate, R.id.layoutAddRotatePage},
                {R.id.layoutToolsDelete, R.id.layoutAddPageDelete}, {R.id.layoutToolsSplit, R.id.layoutAddPageSplit}};
        for (int[] tool : tools) {
            // Eleven digits are more than Integer.MAX_VALUE (2147483647), yet this must be refused
            // like any page past the end.
            addPage(openTool(src, tool[0]), tool[1], "99999999999");
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /**
     * Whether it is cancelled inside A/B or a file is picked inside A, the chooser opens again at
     * the storage root.
     */
    @Test
    public void chooseFileReopenedAtRootGoesBackFromRoot() throws Exception {
        // Two folder levels, so the chooser can be left two steps below the root.
        new File(storage, "A/B").mkdirs();
        makePdf("A/c.pdf", 1, null);
        activity.addFragment(R.id.myLayout, ListToolFragment.newInstance(Constant.TOOL_SPLIT));
        idle();
        View list = top().getView();
        click(list, R.id.fabListTool);
        chooseRow("A");
        chooseRow("B");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvCancelChooseFile);
        click(list, R.id.fabListTool);
        backInChooser();

        View merge = openTool(makePdf("m.pdf", 1, null), R.id.layoutToolsMerge);
        click(merge, R.id.layoutAddListMerge);
        chooseRow("A");
        // A file picked from inside A; the chooser opened next must still start at the root.
        chooseRow("c");
        click(merge, R.id.layoutAddListMerge);
        backInChooser();
    }

    // ---------------------------------------------------------------- helpers

    private File makePdf(String name, int pages, String password) throws Exception {
        File f = new File(storage, name);
        // Page 1 is 110 wide, which fits 100 + 10 * i for i = 1.
        Document doc = new Document(new Rectangle(110, 200));
        PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(f));
        if (password != null) {
            // Opening needs the user password; the tests never pass "owner1".
            writer.setEncryption(password.getBytes(), "owner1".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        doc.open();
        for (int i = 1; i <= pages; i++) {
            if (i > 1) {
                // setPageSize sizes the page that newPage starts, so it must come first; for
                // example, page 3 is 130 wide.
                doc.setPageSize(new Rectangle(100 + 10 * i, 200));
                doc.newPage();
            }
            // Each page gets text, because newPage on a page with nothing on it adds no page.
            doc.add(new Paragraph("P" + i));
        }
        doc.close();
        return f;
    }

    /** Opens ToolsFragment for the file as the app does, taps a tool and returns its view. */
    private View openTool(File pdf, int toolRow) {
        // The same arguments the app passes: the file's path and its name.
        activity.addFragment(R.id.myLayout, ToolsFragment.newInstance(pdf.getPath(), pdf.getName()));
        idle();
        click(top().getView(), toolRow);
        // The tool's fragment is now on top, so its view is looked up again.
        return top().getView();
    }

    private void addPage(View screen, int addRow, String page) {
        click(screen, addRow);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtAddPage)).setText(page);
        dialog.findViewById(R.id.tvAddPageOk).performClick();
        idle();
    }

    private void nameDialog(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(name);
        dialog.findViewById(R.id.tvRenameOk).performClick();
        idle();
    }

    /** Names the output, lets the task finish and declines to open the result. */
    private File nameAndRun(String name, String folder) {
        nameDialog(name);
        // Once the task is done, the app asks in an AlertDialog whether to open the result.
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(open instanceof AlertDialog && open.isShowing());
        ((AlertDialog) open).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Each DIRECTORY_TOOL_* value is joined straight to the name, so it is taken as a path
        // below storage that ends in a separator.
        File out = new File(storage, folder + name + ".pdf");
        assertTrue(out.exists());
        return out;
    }

    private List<Integer> widths(File f, byte[] password) throws Exception {
        // The password is the user password, as set by makePdf or the lock tool.
        PdfReader reader = password == null ? new PdfReader(f.getPath()) : new PdfReader(f.getPath(), password);
        List<Integer> result = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            // Pages are numbered from 1; widths are rounded so they compare with 110, 120 and 130.
            result.add(Math.round(reader.getPageSize(i).getWidth()));
        }
        reader.close();
        return result;
    }

    private List<Integer> rotations(File f) throws Exception {
        PdfReader reader = new PdfReader(f.getPath());
        List<Integer> result = new ArrayList<>();
        for (int i = 1; i <= reader.getNumberOfPages(); i++) {
            // Stored rotation per page: 0, 90, 180 or 270.
            result.add(reader.getPageRotation(i));
        }
        reader.close();
        return result;
    }

    private void chooseRow(String name) {
        rowWithText(ShadowDialog.getLatestDialog().findViewById(R.id.rvChooseFile), R.id.tvNameFile, name).performClick();
        idle();
    }

    /** Presses back in a chooser just opened at the storage root: it stays there and says so. */
    private void backInChooser() {
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Drops earlier toasts, so the check below sees only the one from this back press.
        ShadowToast.reset();
        click(chooser.getWindow().getDecorView(), R.id.layout_back_choose_file);
        assertEquals(activity.getString(R.string.root_directory), ShadowToast.getTextOfLatestToast());
        // Throws if A is not listed, which shows the chooser is still at the root.
        rowWithText(chooser.findViewById(R.id.rvChooseFile), R.id.tvNameFile, "A");
    }

    private View rowWithText(RecyclerView list, int textId, String text) {
        // Only rows laid out as children are searched; a row scrolled out of view would not be
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(textId);
            if (tv != null && text.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private Fragment top() {
        // The fragment last added to myLayout.
        return activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private void click(View root, int id) {
        View v = root.findViewById(id);
        assertFalse("missing view " + id, v == null);
        v.performClick();
        idle();
    }

    private void idle() {
        // Runs everything posted to the main looper, AsyncTask results included.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
