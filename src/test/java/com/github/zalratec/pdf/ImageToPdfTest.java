package com.github.zalratec.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.SplashScreenActivity;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Image to PDF through the app's own picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToPdfTest {

    @Test
    public void cancelledPickIsDroppedThenTwoPickedImagesGiveOnePagePerImage() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        for (String name : new String[]{"a.png", "b.png"}) {
            FileOutputStream os = new FileOutputStream(new File(pictures, name));
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();
        }
        MainActivity main = startApp();
        main.findViewById(R.id.function_image).performClick();
        idle();
        main.findViewById(R.id.layoutCreateImageToPDF).performClick();
        idle();

        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.rvGallery);
        // Exactly the two pictures written above. Other images on storage would change this count.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        picker.findViewById(R.id.tvGalleryOk).performClick();
        idle();
        // Cancelling the name dialog drops the first pick, so no PDF is made from it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRenameCancel).performClick();
        main.findViewById(R.id.layoutCreateImageToPDF).performClick();
        idle();

        picker = ShadowDialog.getLatestDialog();
        grid = picker.findViewById(R.id.rvGallery);
        // two taps as a user makes them, each followed by the frame that redraws the grid
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Position 1 being checked shows the second tap was handled after the first redraw.
        assertTrue(((CheckBox) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbGallery)).isChecked());
        picker.findViewById(R.id.tvGalleryOk).performClick();
        idle();

        Dialog title = ShadowDialog.getLatestDialog();
        // A blank title is refused with a toast, and the dialog stays open for a second try.
        title.findViewById(R.id.tvRenameOk).performClick();
        assertEquals(main.getString(R.string.name_cannot_blank), ShadowToast.getTextOfLatestToast());
        ((EditText) title.findViewById(R.id.edtRename)).setText("album");
        title.findViewById(R.id.tvRenameOk).performClick();

        String done = main.getString(R.string.toast_successfully);
        until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File pdf = new File(Environment.getExternalStorageDirectory(), "PdfReaderV2/CreateByImage/album.pdf");
        assertTrue(pdf.isFile());
        // One page per picked image, so two picks give two pages.
        assertEquals(2, new PdfReader(pdf.getPath()).getNumberOfPages());
    }

    @Test
    public void missingAppFolderIsMadeWithItsParent() throws Exception {
        MainActivity main = startApp();
        // Deleted after start, so saving must create both PdfReaderV2 and CreateByImage.
        deleteTree(new File(Environment.getExternalStorageDirectory(), "PdfReaderV2"));
        makePdfOfFirstPicture(main, Bitmap.CompressFormat.PNG);
        String done = main.getString(R.string.toast_successfully);
        until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        File pdf = new File(Environment.getExternalStorageDirectory(), "PdfReaderV2/CreateByImage/album.pdf");
        assertEquals(1, new PdfReader(pdf.getPath()).getNumberOfPages());
    }

    @Test
    public void pictureThePdfCannotTakeGivesNoPdfAndSaysSo() throws Exception {
        // a picture saved under .jpg whose content is WebP: Android shows it, the PDF writer cannot read it
        MainActivity main = startApp();
        makePdfOfFirstPicture(main, Bitmap.CompressFormat.WEBP);
        String failed = main.getString(R.string.toast_successfully_not);
        until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // A failed conversion leaves no file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PdfReaderV2/CreateByImage/album.pdf").exists());
    }

    /** Saves Pictures/a.jpg in that format, picks it in Image to PDF and names the PDF album. */
    private static void makePdfOfFirstPicture(MainActivity main, Bitmap.CompressFormat format) throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        FileOutputStream os = new FileOutputStream(new File(pictures, "a.jpg"));
        // The bytes follow the given format, whatever the .jpg name says.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(format, 100, os);
        os.close();
        main.findViewById(R.id.function_image).performClick();
        idle();
        main.findViewById(R.id.layoutCreateImageToPDF).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RecyclerView) picker.findViewById(R.id.rvGallery)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        picker.findViewById(R.id.tvGalleryOk).performClick();
        idle();
        Dialog title = ShadowDialog.getLatestDialog();
        ((EditText) title.findViewById(R.id.edtRename)).setText("album");
        title.findViewById(R.id.tvRenameOk).performClick();
    }

    static void deleteTree(File file) {
        // listFiles is null for a plain file or a missing path. Children go first because a folder
        // must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    static MainActivity startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the clock 5 s so the splash's delayed start of the main activity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    static void idle() {
        // Runs only the tasks already due; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 60 s. The looper is pumped every 50 ms so background tasks' posted
        // results land.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
