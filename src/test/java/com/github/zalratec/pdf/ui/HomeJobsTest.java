package com.github.zalratec.pdf.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.core.model.manager.DatabaseManager;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;
import com.github.zalratec.pdf.ui.activity.WebpageFileChooserActivity;
import com.github.zalratec.pdf.ui.fragment.HomeFragment;
import com.github.zalratec.pdf.ui.fragment.SearchFragment;
import com.github.zalratec.pdf.utils.PrefUtils;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs as a user reaches them: launcher start (splash, storage granted) to
 * MainActivity/HomeFragment, then taps on the real views. PDFs are made on external storage with
 * OpenPDF; a, b, c are modified in the order a, c, b.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private File storage;
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // The database singleton outlives the test's application: drop it so the splash opens it anew.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // AsyncTask work runs inline on the calling thread. Its results are posted to the main
        // looper and run by idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void startMakesFoldersAndReachesHome() {
        start();
        // Folders created during start-up, before any screen needs them.
        for (String dir : new String[]{".SaveDataPdfV2", "PdfReaderV2/CreateByText", "PdfReaderV2/ScreenShot",
                "PdfReaderV2/Tool/Merge", "PdfReaderV2/Tool/UnLockPDF"}) {
            assertTrue(dir, new File(storage, dir).isDirectory());
        }
        assertTrue(DatabaseManager.getInstance().isInitialized());
    }

    @Test
    public void allFilesInSavedOrderThenResortedAndGrid() throws Exception {
        makePdfs();
        // Sort by title A-Z is saved before start, so the first list must follow the saved
        // preference.
        PrefUtils.putPrefSoftBy(RuntimeEnvironment.getApplication(), 1);
        PrefUtils.putPrefSoftOrder(RuntimeEnvironment.getApplication(), 1);
        start();
        RecyclerView list = allFiles();
        // c.pdf lies in docs/, so subfolders are scanned too.
        assertEquals(Arrays.asList("a", "b", "c"), titles(list));
        sort(R.id.sort_time_ZA);
        // Newest first by the times makePdfs sets: b(3000) c(2000) a(1000).
        assertEquals(Arrays.asList("b", "c", "a"), titles(list));
        click(home.getView(), R.id.action_list_columns_main);
        assertTrue(allFiles().getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void renameRefusesTakenNameThenDeletes() throws Exception {
        makePdfs();
        PrefUtils.putPrefSoftBy(RuntimeEnvironment.getApplication(), 1);
        PrefUtils.putPrefSoftOrder(RuntimeEnvironment.getApplication(), 1);
        start();
        rowMenu("a", R.id.action_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText("b");
        // "b" is taken by b.pdf, so the rename is refused and the dialog stays open for another
        // name.
        click(rename.getWindow().getDecorView(), R.id.tvRenameOk);
        assertEquals(activity.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "a.pdf").exists());
        ((EditText) rename.findViewById(R.id.edtRename)).setText("d");
        click(rename.getWindow().getDecorView(), R.id.tvRenameOk);
        assertTrue(new File(storage, "d.pdf").exists());
        // d is listed after c under title A-Z.
        assertEquals(Arrays.asList("b", "c", "d"), titles(allFiles()));

        rowMenu("b", R.id.action_menu_delete);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.deleteOK);
        assertFalse(new File(storage, "b.pdf").exists());
        assertEquals(Arrays.asList("c", "d"), titles(allFiles()));
    }

    @Test
    public void tapOnARowBeingRebuiltIsIgnored() throws Exception {
        makePdfs();
        start();
        RecyclerView list = allFiles();
        // The row is taken before notifyDataSetChanged and tapped before the next layout. That tap
        // must neither toast nor open a reader.
        View row = list.getChildAt(0);
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
        idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchFiltersByName() throws Exception {
        makePdfs();
        start();
        click(home.getView(), R.id.action_search_main);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        assertTrue(search instanceof SearchFragment);
        ((EditText) search.getView().findViewById(R.id.edtSearch)).setText("B");
        idle();
        assertEquals(Arrays.asList("b"), titles(search.getView().findViewById(R.id.rvSearch)));
    }

    @Test
    public void searchRefreshShowsReloadedFilesThatMatchTheText() throws Exception {
        makePdfs();
        start();
        click(home.getView(), R.id.action_search_main);
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        ((EditText) search.getView().findViewById(R.id.edtSearch)).setText("b");
        idle();
        // bb is the newest file (4000) and appears only after the refresh rescans storage.
        makePdf("docs/bb.pdf", 4000);
        search.onRefresh();
        idle();
        // a and c are filtered out by "b"; bb (4000) comes before b (3000).
        assertEquals(Arrays.asList("bb", "b"), titles(search.getView().findViewById(R.id.rvSearch)));
    }

    @Test
    public void renameInFilteredSearchRefusesNameOfFileOnDisk() throws Exception {
        makePdfs();
        // b's size, to prove the refused rename leaves b.pdf as it was.
        long size = new File(storage, "b.pdf").length();
        start();
        click(home.getView(), R.id.action_search_main);
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        ((EditText) search.getView().findViewById(R.id.edtSearch)).setText("a");
        idle();
        RecyclerView list = search.getView().findViewById(R.id.rvSearch);
        // Only a is shown, so the taken name b must be found on disk, not in the filtered list.
        assertEquals(Arrays.asList("a"), titles(list));
        click(list.getChildAt(0), R.id.ivMoreListPDF);
        pick(R.id.action_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText("b");
        click(rename.getWindow().getDecorView(), R.id.tvRenameOk);
        assertEquals(activity.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(storage, "a.pdf").exists());
        assertEquals(size, new File(storage, "b.pdf").length());
    }

    @Test
    public void recreatedActivityKeepsTheOpenScreenAndBackStack() throws Exception {
        makePdfs();
        PrefUtils.putPrefSoftBy(RuntimeEnvironment.getApplication(), 1);
        PrefUtils.putPrefSoftOrder(RuntimeEnvironment.getApplication(), 1);
        start();
        click(home.getView(), R.id.action_search_main);
        // The back stack depth before recreating must be the same after it.
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        // recreate() builds a new activity instance, so the field is replaced.
        activity = main.recreate().get();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof SearchFragment);
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        // The old HomeFragment belonged to the destroyed activity, so it is looked up again.
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
        // The saved title A-Z order still holds after recreation.
        assertEquals(Arrays.asList("a", "b", "c"), titles(allFiles()));
    }

    @Test
    public void backClosesDrawerThenExitDialogFinishes() {
        start();
        click(home.getView(), R.id.action_nav_main);
        frames();
        assertTrue(home.checkNavigationLayout());
        // The first back only closes the drawer; the activity stays.
        activity.onBackPressed();
        frames();
        assertFalse(home.checkNavigationLayout());
        assertFalse(activity.isFinishing());
        // With the drawer shut, back asks through a dialog, and only its positive button finishes.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeOpensProAppsStorePage() {
        start();
        click(home.getView(), R.id.nav_upgrade_pro);
        // The store page of a separate package, opened as a view intent.
        assertEquals(Uri.parse("market://details?id=com.bs.reader.pdfviewer.pro"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void fileChooserStartedByItsActionOpensFolderAndReturnsFileUri() throws Exception {
        File pdf = makePdf("docs/x.pdf", 0);
        Intent select = new Intent(WebpageFileChooserActivity.INTENT_ACTION_SELECT_FILE);
        // MATCH_DEFAULT_ONLY resolves only activities whose filter has the DEFAULT category, as an
        // implicit start needs.
        assertEquals(WebpageFileChooserActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(select, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        WebpageFileChooserActivity chooser = Robolectric.buildActivity(WebpageFileChooserActivity.class, select).setup().get();
        ListView files = chooser.findViewById(R.id.lvFileChooser);
        // The chooser opens at external storage, and tvBack shows the folder it is in.
        clickItem(files, "docs");
        assertEquals(new File(storage, "docs").getAbsolutePath(),
                ((TextView) chooser.findViewById(R.id.tvBack)).getText().toString());
        clickItem(files, "x.pdf");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chosen file comes back as a file URI in the result data.
        assertEquals(Uri.fromFile(pdf), shadowOf(chooser).getResultIntent().getData());
    }

    @Test
    public void fileChooserEmptiesTheListForAFolderThatCannotBeRead() throws Exception {
        File pdf = makePdf("docs/x.pdf", 0);
        WebpageFileChooserActivity chooser = Robolectric.buildActivity(WebpageFileChooserActivity.class,
                new Intent(WebpageFileChooserActivity.INTENT_ACTION_SELECT_FILE)).setup().visible().get();
        ListView files = chooser.findViewById(R.id.lvFileChooser);
        // The folder is removed after the list shows it, so tapping "docs" opens a path that can
        // no longer be listed. File.listFiles() returns null there.
        assertTrue(pdf.delete() && pdf.getParentFile().delete());
        clickItem(files, "docs");
        // Drawing lets the ListView lay out again, so the child count reflects the new contents.
        frames(chooser);
        assertEquals(0, files.getChildCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Launcher start as AppStart does it: storage granted, splash, then the MainActivity it starts. */
    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        // The splash starts MainActivity. That intent is passed on so MainActivity gets what the
        // splash put in it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // visible() attaches the window so views lay out. frames() needs a measured decor view.
        main = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
        activity = main.get();
        idle();
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.myLayout);
    }

    private void makePdfs() throws Exception {
        makePdf("a.pdf", 1000);
        makePdf("b.pdf", 3000);
        makePdf("docs/c.pdf", 2000);
    }

    private File makePdf(String name, long seconds) throws Exception {
        File f = new File(storage, name);
        // Needed for docs/ paths.
        f.getParentFile().mkdirs();
        Document doc = new Document();
        PdfWriter.getInstance(doc, new FileOutputStream(f));
        doc.open();
        doc.add(new Paragraph(name));
        doc.close();
        // Whole seconds on a fixed base give the order a(1000) c(2000) b(3000). For example, b is
        // 1_600_000_000_000 + 3_000_000 ms. Filesystems that keep only seconds do not change this
        // order.
        f.setLastModified(1_600_000_000_000L + seconds * 1000);
        return f;
    }

    /** The All files tab, reached by tapping it. */
    private RecyclerView allFiles() {
        // The tabs view's first child holds one view per tab; index 1 is All files, the same index
        // as getTab(1).
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.getView().findViewById(R.id.tabs)).getChildAt(0);
        strip.getChildAt(1).performClick();
        idle();
        return home.getTab(1).getView().findViewById(R.id.rvListPDF);
    }

    private void sort(int item) {
        click(home.getView(), R.id.action_sort_main);
        pick(item);
    }

    private void rowMenu(String title, int item) {
        RecyclerView list = allFiles();
        // Only laid-out children are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tvTitlePDF)).getText())) {
                click(row, R.id.ivMoreListPDF);
                pick(item);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // True only if an item with that id exists and was handled.
        assertTrue(popup.getMenu().performIdentifierAction(item, 0));
        idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitlePDF)).getText().toString());
        }
        return out;
    }

    private void clickItem(ListView list, String name) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvFileChooserName)).getText())) {
                // Fires the list's OnItemClickListener as a tap on that row would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private void click(View root, int id) {
        View v = root.findViewById(id);
        // Fails with the view id instead of a NullPointerException.
        assertFalse("missing view " + id, v == null);
        v.performClick();
        idle();
    }

    /** The drawer slides in computeScroll, which only drawing calls: draw frames as a screen would. */
    private void frames() {
        frames(activity);
    }

    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the decor must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 40 frames of 20 ms: 800 ms of drawing and time for the drawer to slide.
        for (int i = 0; i < 40; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void idle() {
        // Runs everything due within the next second, including delayed messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
