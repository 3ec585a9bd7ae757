package com.github.zalratec.pdf.utils;

import android.content.Context;

import com.github.zalratec.pdf.bean.PDF;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PDFUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * With a user password set, the file cannot be opened without it; "owner" is never passed
     * here.
     */
    private File pdf(String name, String userPassword) throws Exception {
        File file = tmp.newFile(name);
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (userPassword != null) {
            writer.setEncryption(userPassword.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        document.add(new Paragraph(name));
        document.close();
        return file;
    }

    /**
     * Only name and path are set.
     */
    private static PDF entry(File file) {
        PDF pdf = new PDF();
        pdf.setName(file.getName());
        pdf.setPath(file.getAbsolutePath());
        return pdf;
    }

    @Test
    public void checkPdfProtectionTellsPlainFromPasswordProtected() throws Exception {
        assertFalse(PDFUtil.CheckPdfProtection(pdf("plain.pdf", null).getPath()));
        assertTrue(PDFUtil.CheckPdfProtection(pdf("locked.pdf", "secret").getPath()));
    }

    /**
     * Covers the cap of twenty, moving a re-added file to the front, and dropping files that no
     * longer exist.
     */
    @Test
    public void recentListKeepsTwentyNewestWithoutDuplicatesAndDropsVanishedFiles() throws Exception {
        ArrayList<File> files = new ArrayList<>();
        for (int i = 0; i < 22; i++) {
            files.add(tmp.newFile("f" + i + ".pdf"));
            PDFUtil.addToRecent(context, entry(files.get(i)));
        }
        PDFUtil.addToRecent(context, entry(files.get(5)));
        assertTrue(files.get(20).delete());

        ArrayList<PDF> recent = PDFUtil.getListRecent(context);

        // After 22 adds the list holds f21 down to f2. Re-adding f5 moves it to the front with no
        // second entry. f20 is deleted and dropped on read, so 19 remain: f5, f21, f19 … f6, f4,
        // f3, f2.
        assertEquals(19, recent.size());
        assertEquals(files.get(5).getAbsolutePath(), recent.get(0).getPath());
        assertEquals(files.get(21).getAbsolutePath(), recent.get(1).getPath());
        assertEquals(files.get(19).getAbsolutePath(), recent.get(2).getPath());
        assertEquals(files.get(2).getAbsolutePath(), recent.get(18).getPath());
        HashSet<String> paths = new HashSet<>();
        for (PDF pdf : recent) {
            paths.add(pdf.getPath());
        }
        assertEquals(recent.size(), paths.size());
    }

    @Test
    public void categoriesAreCreatedOnceRenamedWithTheirFilesAndDeleted() throws Exception {
        File file = tmp.newFile("report.pdf");
        assertEquals("CREATE_CATEGORY_SUCCESS", PDFUtil.createCategory(context, "Work"));
        assertEquals("CREATE_CATEGORY_FOLDER_EXISTS", PDFUtil.createCategory(context, "Work"));
        PDFUtil.addFilePdfToCategory(context, "Work", entry(file));

        assertEquals("CREATE_CATEGORY_SUCCESS", PDFUtil.updateCategory(context, "Work", "Jobs"));
        assertEquals("[Jobs]", PDFUtil.getListCategory(context).toString());
        assertEquals(0, PDFUtil.getListPdfOfCategory(context, "Work").size());
        assertEquals(file.getAbsolutePath(), PDFUtil.getListPdfOfCategory(context, "Jobs").get(0).getPath());

        PDFUtil.deleteCategory(context, "Jobs");
        assertEquals(0, PDFUtil.getListCategory(context).size());
        assertEquals(0, PDFUtil.getListPdfOfCategory(context, "Jobs").size());
    }
}
