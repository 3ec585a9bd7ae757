package com.github.zalratec.pdf;

import static com.github.zalratec.pdf.ImageToPdfTest.deleteTree;
import static com.github.zalratec.pdf.ImageToPdfTest.idle;
import static com.github.zalratec.pdf.ImageToPdfTest.startApp;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.fragment.PdfToWordFragment;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import docservice.DocService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/** Document to PDF and PDF to Word through the stand-in conversion server. */
@RunWith(RobolectricTestRunner.class)
public class ConversionServerTest {
    private final File sd = Environment.getExternalStorageDirectory();
    private DocService server;

    @Before
    public void startServer() throws Exception {
        // A new server on 443, the https port, before each test. It is stopped after each test.
        server = DocService.start(443);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void textFileGivesPdfWithItsLines() throws Exception {
        write(new File(sd, "notes.txt"), "first line\nsecond line\n");
        MainActivity main = startApp();
        // Text files end with converting_finished. The docx cases expect the save path toast
        // instead.
        convertDocument(main, "notes.txt", "notes", main.getString(R.string.converting_finished));
        // Output goes to PdfReaderV2/CreateByDocument/<title>.pdf under external storage.
        String text = textOf(new File(sd, "PdfReaderV2/CreateByDocument/notes.pdf"));
        assertTrue(text, text.contains("first line") && text.contains("second line"));
    }

    @Test
    public void docxGivesPdfWithItsText() throws Exception {
        File out = new File(sd, "PdfReaderV2/CreateByDocument/memo.pdf");
        MainActivity main = startApp();
        makeDocx("memo", "Budget for the spring fair");
        convertDocument(main, "memo.docx", "memo", main.getString(R.string.save_pdf_to) + ": " + out);
        assertTrue(textOf(out).contains("Budget for the spring fair"));
    }

    @Test
    public void secondServerIsUsedWhenFirstFails() throws Exception {
        // Only this host fails, and the conversion must still succeed through another one.
        server.setFailing("s3.docservice.example", true);
        File out = new File(sd, "PdfReaderV2/CreateByDocument/minutes.pdf");
        MainActivity main = startApp();
        makeDocx("minutes", "Minutes of the meeting");
        convertDocument(main, "minutes.docx", "minutes", main.getString(R.string.save_pdf_to) + ": " + out);
        assertTrue(textOf(out).contains("Minutes of the meeting"));
    }

    @Test
    public void pdfToWordSavesTheConvertedFile() throws Exception {
        File pdf = reportPdf();
        MainActivity main = startApp();
        File saved = new File(sd, "PdfReaderV2/PdfToWord/report.docx");
        download(main, uploadAsThePageDoes(pdf), "report");
        waitForToast(main.getString(R.string.save_pdf_to) + ": " + saved);
        ZipFile docx = new ZipFile(saved);
        // A docx is a zip with its body text in word/document.xml. The \A delimiter reads the
        // whole entry as one token.
        String xml = new Scanner(docx.getInputStream(docx.getEntry("word/document.xml")), "UTF-8").useDelimiter("\\A").next();
        assertTrue(xml.contains("Quarterly report"));
    }

    @Test
    public void failedDownloadOffersToTryAgain() throws Exception {
        MainActivity main = startApp();
        download(main, "https://s3.docservice.example/convert/p3r68-cdx67/missing.docx", "missing");
        // Waits up to 60 s for the retry dialog, pumping the main looper every 50 ms so posted
        // results are delivered.
        long end = System.currentTimeMillis() + 60000;
        while (ShadowDialog.getLatestDialog().findViewById(R.id.tvOkTryAgain) == null
                && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvOkTryAgain));
    }

    @Test
    public void textFileConvertsWhenTheAppFolderIsMissing() throws Exception {
        write(new File(sd, "notes.txt"), "first line\n");
        MainActivity main = startApp();
        // Deleted after startApp, so the conversion itself has to recreate the folder.
        deleteTree(new File(sd, "PdfReaderV2"));
        convertDocument(main, "notes.txt", "notes", main.getString(R.string.converting_finished));
        assertTrue(textOf(new File(sd, "PdfReaderV2/CreateByDocument/notes.pdf")).contains("first line"));
    }

    @Test
    public void docxWhoseCopyFailsIsReported() throws Exception {
        MainActivity main = startApp();
        makeDocx("memo", "Budget for the spring fair");
        // Only CreateByDocument is removed, after start. This docx case expects converting_error.
        deleteTree(new File(sd, "PdfReaderV2/CreateByDocument"));
        convertDocument(main, "memo.docx", "memo", main.getString(R.string.converting_error));
    }

    @Test
    public void pdfToWordCopyFailureIsReported() throws Exception {
        MainActivity main = startApp();
        String link = uploadAsThePageDoes(reportPdf());
        deleteTree(new File(sd, "PdfReaderV2/PdfToWord"));
        download(main, link, "report");
        waitForToast(main.getString(R.string.download_failed));
        // After the failure toast, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pdfToWordLinkWithAQueryKeepsTheWordExtension() throws Exception {
        MainActivity main = startApp();
        // The query after the name must not reach the saved extension, which stays report.docx.
        download(main, uploadAsThePageDoes(reportPdf()) + "?dl=1", "report");
        waitForToast(main.getString(R.string.save_pdf_to) + ": " + new File(sd, "PdfReaderV2/PdfToWord/report.docx"));
    }

    private File reportPdf() throws Exception {
        File pdf = new File(sd, "report.pdf");
        Document document = new Document();
        // document.close also closes this stream, so the file is complete when it is returned.
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Quarterly report"));
        document.close();
        return pdf;
    }

    /** Picks the file in Document to PDF's chooser, names the result, waits for the toast. */
    private void convertDocument(MainActivity main, String fileName, String title, String toast) throws Exception {
        main.findViewById(R.id.function_document).performClick();
        idle();
        main.findViewById(R.id.layoutChooseFile).performClick();
        idle();
        RecyclerView files = ShadowDialog.getLatestDialog().findViewById(R.id.rvChooseFile);
        // Only rows currently laid out are searched. A file scrolled out of view is not found, and
        // nothing is clicked.
        for (int i = 0; i < files.getChildCount(); i++) {
            View row = files.getChildAt(i);
            if (fileName.equals(((TextView) row.findViewById(R.id.tvNameFile)).getText().toString())) {
                row.performClick();
                break;
            }
        }
        // The row click opens the rename dialog, which is now the latest dialog.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edtRename)).setText(title);
        name.findViewById(R.id.tvRenameOk).performClick();
        waitForToast(toast);
    }

    /** Opens PDF to Word and hands the link to its download listener, naming the file. */
    private void download(MainActivity main, String link, String title) {
        main.findViewById(R.id.function_pdf_to_word).performClick();
        idle();
        PdfToWordFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PdfToWordFragment) {
                fragment = (PdfToWordFragment) f;
            }
        }
        // Calls the WebView download listener directly, with an empty user agent and content
        // disposition and a length of 0.
        fragment.onDownloadStart(link, "", "", "application/octet-stream", 0);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edtRename)).setText(title);
        name.findViewById(R.id.tvRenameOk).performClick();
    }

    /** The multipart POST pdf2word.html's form sends; returns the link of the answer page. */
    private static String uploadAsThePageDoes(File pdf) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://s3.docservice.example/convert/pdf2word.php").openConnection();
        c.setDoOutput(true);
        // The boundary XyZ must match the delimiters written below. The body ends with --XyZ--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        OutputStream os = c.getOutputStream();
        os.write(("--XyZ\r\nContent-Disposition: form-data; name=\"localfile\"; filename=\"" + pdf.getName()
                + "\"\r\nContent-Type: application/pdf\r\n\r\n").getBytes("UTF-8"));
        os.write(Files.readAllBytes(pdf.toPath()));
        os.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
        os.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            page.write(buffer, 0, n);
        }
        // The first href in the answer page is taken as the download link.
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    private void makeDocx(String name, String text) throws Exception {
        File txt = new File(sd, name + ".txt");
        write(txt, text + "\n");
        // Turns name.txt into name.docx in the same folder. The soffice command must be on PATH,
        // and the test waits for it to exit.
        new ProcessBuilder("soffice", "--headless", "--convert-to", "docx", "--outdir", sd.getPath(), txt.getPath())
                .inheritIO().start().waitFor();
        txt.delete();
    }

    private static void waitForToast(String text) throws Exception {
        // Allows 90 s, longer than until's 60 s, because conversions go through the server.
        long end = System.currentTimeMillis() + 90000;
        while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
                text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String textOf(File pdf) throws Exception {
        // Only page 1 is read, and every input here fits on one page.
        return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
    }

    private static void write(File file, String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }
}
