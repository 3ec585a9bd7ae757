package com.github.zalratec.pdf;

import static com.github.zalratec.pdf.ImageToPdfTest.idle;
import static com.github.zalratec.pdf.ImageToPdfTest.startApp;
import static com.github.zalratec.pdf.ImageToPdfTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.fragment.EditPhotoFragment;
import com.github.zalratec.pdf.ui.fragment.PhotoLibraryFragment;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The photo library over PdfReaderV2/ScreenShot and the edit screen's crop and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLibraryTest {
    /**
     * The folder the library lists. jpg() writes screenshots straight into it, so each test
     * controls exactly which files the library finds.
     */
    private final File shots = new File(Environment.getExternalStorageDirectory(), "PdfReaderV2/ScreenShot");

    @Test
    public void listsRenamesAndDeletesAScreenshot() throws Exception {
        MainActivity main = openLibraryWith("page1");
        RecyclerView list = main.findViewById(R.id.rvPhoto);
        assertEquals("page1", title(list));

        // Rename must act on the file on disk, not only on the row: the new name exists, the old
        // one is gone and the row shows the new title.
        menu(list, R.id.action_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText("cover");
        rename.findViewById(R.id.tvRenameOk).performClick();
        idle();
        assertTrue(new File(shots, "cover.jpg").isFile());
        assertFalse(new File(shots, "page1.jpg").exists());
        assertEquals("cover", title(list));

        menu(list, R.id.action_menu_delete);
        // Delete goes through a confirm dialog, and the file is gone as soon as OK is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteOK).performClick();
        assertFalse(new File(shots, "cover.jpg").exists());
        // The empty view may only show after a later message on the looper, so this polls instead
        // of checking once.
        until(() -> main.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void renameRefusesNameOfAPhotoOnDiskMissingFromTheList() throws Exception {
        MainActivity main = openLibraryWith("page1");
        RecyclerView list = main.findViewById(R.id.rvPhoto);
        File cover = new File(shots, "cover.jpg");
        // cover.jpg is written after the library was listed, so it is on disk but not in the list.
        // The rename check has to look at the folder, not at the listed photos.
        jpg(cover, 20, 40);
        // The size is kept to prove the existing cover.jpg is not overwritten by the refused
        // rename.
        long size = cover.length();

        menu(list, R.id.action_menu_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtRename)).setText("cover");
        rename.findViewById(R.id.tvRenameOk).performClick();
        idle();
        assertEquals(main.getString(R.string.file_name_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(shots, "page1.jpg").isFile());
        assertEquals(size, cover.length());
    }

    @Test
    public void tapOnARowBeingRebuiltIsIgnored() throws Exception {
        MainActivity main = openLibraryWith("page1");
        RecyclerView list = main.findViewById(R.id.rvPhoto);
        // The row is taken before notifyDataSetChanged, so until the next layout it has no adapter
        // position. A tap then must not open the edit screen.
        View row = list.getChildAt(0);
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
        idle();
        // Still the library, so the tap on the stale row opened nothing.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.myLayout) instanceof PhotoLibraryFragment);
    }

    @Test
    public void cropResultRefreshesTheEditScreen() throws Exception {
        MainActivity main = openLibraryWith("page1");
        ((RecyclerView) main.findViewById(R.id.rvPhoto)).getChildAt(0).performClick();
        idle();
        // Print runs first, and edit must still start the crop after it.
        main.findViewById(R.id.function_print).performClick();
        main.findViewById(R.id.function_edit).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The result at receiveResult below is routed back by this request code, so it must match
        // what the edit screen checks.
        assertEquals(69, started.requestCode);
        Intent crop = started.intent;
        // Resolving the intent proves UCropActivity is declared, and building it proves it accepts
        // this intent without finishing at once.
        assertEquals(UCropActivity.class.getName(),
                main.getPackageManager().resolveActivity(crop, 0).activityInfo.name);
        assertFalse(Robolectric.buildActivity(UCropActivity.class, crop).setup().get().isFinishing());

        // what UCropActivity hands back: the cropped file (taller than wide) and its size
        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // 20 x 40 is taller than wide, unlike the 60 x 40 source, so the drawable check below can
        // tell the cropped image from the original.
        jpg(new File(out.getPath()), 20, 40);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, out)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 20)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 40));
        idle();
        TextView name = main.findViewById(R.id.tvEditPhoto);
        // The screen shows the file name without its ".jpg".
        assertEquals(new File(out.getPath()).getName(), name.getText() + ".jpg");
        ImageView image = main.findViewById(R.id.imgDisplay);
        // Decoding may finish after idle(), so this polls. Width < height holds only for the
        // cropped 20 x 40 file.
        until(() -> {
            Drawable d = image.getDrawable();
            return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicWidth() < d.getIntrinsicHeight();
        });
    }

    @Test
    public void cropResultReachesTheEditScreenMadeAgainWhileCropping() throws Exception {
        MainActivity main = openLibraryWith("page1");
        ((RecyclerView) main.findViewById(R.id.rvPhoto)).getChildAt(0).performClick();
        idle();
        main.findViewById(R.id.function_edit).performClick();
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;

        // what recreating the host does to the edit screen: its state is saved, and a new one is
        // made from its arguments and that state
        FragmentManager fm = main.getSupportFragmentManager();
        EditPhotoFragment old = (EditPhotoFragment) fm.findFragmentById(R.id.myLayout);
        // Same arguments as the first edit screen, plus its saved state: what the system would
        // rebuild it from.
        EditPhotoFragment again = EditPhotoFragment.newInstance(new File(shots, "page1.jpg").getPath(), "page1");
        again.setInitialSavedState(fm.saveFragmentInstanceState(old));
        fm.beginTransaction().replace(R.id.myLayout, again).commitNow();
        idle();

        Uri out = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        jpg(new File(out.getPath()), 20, 40);
        // Only the output URI is sent here, with no width or height extras, so the result must be
        // handled from the URI alone.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
        idle();
        TextView name = main.findViewById(R.id.tvEditPhoto);
        assertEquals(new File(out.getPath()).getName(), name.getText() + ".jpg");
    }

    /** A screenshot saved as the reader saves it, then Home's drawer item Photo library. */
    private MainActivity openLibraryWith(String name) throws Exception {
        // 60 x 40, wider than tall, so a cropped image taller than wide differs from it.
        jpg(new File(shots, name + ".jpg"), 60, 40);
        MainActivity main = startApp();
        main.findViewById(R.id.nav_photo).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.rvPhoto);
        // The list may fill after start-up work, so this waits for the one row.
        until(() -> list.getChildCount() == 1);
        return main;
    }

    private static String title(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.tvTitlePhoto)).getText().toString();
    }

    /** Opens the row's menu by its more icon and picks the item. */
    private static void menu(RecyclerView list, int item) {
        list.getChildAt(0).findViewById(R.id.ivMorePhoto).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called directly with the item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private static void jpg(File file, int width, int height) throws Exception {
        // The folder may not exist yet when this runs before the app starts. mkdirs() returns
        // false if it already exists, which is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }
}
