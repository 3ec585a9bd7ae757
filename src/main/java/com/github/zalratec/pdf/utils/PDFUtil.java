/*
 * Static helpers that find PDF, image and office-type files, render a first-page PDF thumbnail
 * with Pdfium, and keep a recent-files list, user category names and per-category PDF lists as
 * Gson JSON strings stored through PrefUtils. Files are found either by a MediaStore query or by
 * walking directories with File.listFiles. Results go into ArrayLists of PDF, Photo or FileItem,
 * and PDF and Photo lists are sorted with Collections.sort. Before each sort the caller-visible
 * static PDF.sortBy/sortOrder or Photo.sortBy/sortOrder fields are overwritten, so every scan
 * changes that shared state for later sorts. Most preference helpers read the whole JSON string,
 * deserialize it, change the list and write it all back, and nothing is cached between calls. The
 * bookmark helpers open a BookMarkDao, update or delete the matching rows, and close it.
 */
package com.github.zalratec.pdf.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.github.zalratec.pdf.bean.Bookmark;
import com.github.zalratec.pdf.bean.FileItem;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.bean.Photo;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.db.BookMarkDao;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFUtil {
    /**
     * Tag passed to the Flog calls that take a tag.
     */
    private static final String TAG = "PDFUtil";

    /**
     * Read once when the class loads, so a later change of the storage root is not picked up by
     * PREFIX.
     */
    private static String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Partial SQL selection for MediaStore. It drops rows whose format column equals 12289 and
     * rows whose path lies under the storage root's Android folder or starts with a dot-entry at
     * the top level. It ends in "and " because FORMAT_DOCUMENT appends the final condition.
     */
    private static String PREFIX = "format!=12289  "
            + "and ("
            + MediaStore.Files.FileColumns.DATA
            + " not like '"
            + EXTERNAL_STORAGE_PATH
            + "/Android/%' and "
            + MediaStore.Files.FileColumns.DATA
            + " not like '"
            + EXTERNAL_STORAGE_PATH
            + "/.%') and ";
    /**
     * Complete selection used by getAllFile: PREFIX plus a MIME type of application/pdf. It is a
     * public, non-final static, so any caller can replace it before the query runs.
     */
    public static String FORMAT_DOCUMENT = PREFIX + "((" + MediaStore.Files.FileColumns.MIME_TYPE + " in ('application/pdf')))";


    /**
     * Returns true when the file cannot be opened, either because opening throws
     * BadPasswordException or because of an IOException. An unreadable file is therefore reported
     * as protected too.
     */
    public static boolean CheckPdfProtection(String filePath) {
        try {
            // Only whether this constructor throws matters here, and the reader object is
            // discarded.
            new PdfReader(filePath);

            Flog.d("aaaaaaaaaaaaaarrroooooo");

            return false;
        } catch (BadPasswordException pdfPasswordException) {
            Flog.d("aaaaaaaaaaaaaarrr11111111111111");
            return true;
        } catch (IOException e) {
            e.printStackTrace();

            Flog.d("aaaaaaaaaaaaaarrr2222222222");
            return true;
        }
    }

    ////PDF
    public static ArrayList<PDF> getAllFile(Context context) {
        // A null context returns a new empty list without querying. Otherwise rows come from the
        // "external" files table, filtered by FORMAT_DOCUMENT, and are sorted by the order saved
        // in preferences.
        if (context == null)
            return new ArrayList<>();
        ArrayList<PDF> listTree = new ArrayList<>();
        try {

            // The column order matters: the reads below use projection[0] to projection[3] as
            // path, title, size and date.
            String[] projection = new String[]{
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.DATE_MODIFIED};

            Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, FORMAT_DOCUMENT, null, null);

            // A null cursor or one with no rows skips the loop, leaving the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                    // MediaStore's MIME filter is narrowed further to paths ending in ".pdf", in
                    // any case. The size is taken as the raw column string, not formatted like
                    // getReadableFileSize.
                    if (filePath != null && filePath.toLowerCase().endsWith(".pdf")) {
                        String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String size = cursor.getString(cursor.getColumnIndex(projection[2]));
                        long date = cursor.getLong(cursor.getColumnIndex(projection[3]));
                        PDF pdf = new PDF();
                        // The MediaStore title has its last extension stripped, e.g. "notes.final"
                        // becomes "notes". A title with no dot is kept whole.
                        pdf.setName(getNameWithoutExtenstion(name));
                        pdf.setPath(filePath);
                        pdf.setTime(date);
                        pdf.setSize(size);
                        listTree.add(pdf);
                    }
                } while (cursor.moveToNext());

            }
            // The sort fields are set right before Collections.sort so the list follows the user's
            // saved order. Because they are static, this also changes the order used by later
            // sorts elsewhere that do not reset them.
            PDF.sortBy = PrefUtils.getPrefPrefSoftBy(context);
            PDF.sortOrder = PrefUtils.getPrefSoftOrder(context);

            Collections.sort(listTree);
            // If the query returned a null cursor, this line throws and the catch below swallows
            // it, and the empty list is still returned.
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listTree;

    }

    public static ArrayList<FileItem> listAllFolderTool(File file) {
        // Lists one level only, with no recursion. Folders whose name does not start with "." and
        // files ending in ".pdf" in any case are kept, and names lose their last extension.
        ArrayList<FileItem> files = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and the result is then
        // an empty list.
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f != null) {
                    String name = f.getName();
                    // The strip also applies to folder names, so a folder "v1.2" is shown as "v1".
                    name = getNameWithoutExtenstion(name);
                    String path = f.getAbsolutePath();
                    if (f.isDirectory()) {
                        // The third constructor argument is true only for folders in this method.
                        FileItem fileItem = new FileItem(R.drawable.ic_document_folder, name, path, true, false);
                        if (!f.getName().startsWith(".")) {
                            files.add(fileItem);
                        }
                    } else {

                        if (f.getAbsolutePath().toLowerCase().endsWith(".pdf")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_pdf, name, path, false, false);
                            files.add(fileItem);
                        }
                    }
                }
            }
        }
        return files;
    }

    public static ArrayList<FileItem> listAllFolder(File file) {
        // Lists one level, like listAllFolderTool, but keeps full names including extensions and
        // maps each known extension to its own icon. Files with other extensions are dropped.
        // Hidden folders are skipped, but a hidden file with a matching extension is kept.
        ArrayList<FileItem> files = new ArrayList<>();
        File[] list = file.listFiles();
        if (list != null) {
            for (File f : list) {
                if (f != null) {
                    String name = f.getName();
                    String path = f.getAbsolutePath();
                    if (f.isDirectory()) {
                        FileItem fileItem = new FileItem(R.drawable.ic_document_folder, name, path, true, false);
                        if (!f.getName().startsWith(".")) {
                            files.add(fileItem);
                        }
                    } else {

                        if (f.getAbsolutePath().toLowerCase().endsWith(".txt")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_txt, name, path, false, false);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".epub")) {
                            // The last constructor argument is true for the epub, Word, PowerPoint
                            // and Excel branches and false for txt, xml, json and java.
                            FileItem fileItem = new FileItem(R.drawable.ic_document_epub, name, path, false, true);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".doc") || f.getAbsolutePath().toLowerCase().endsWith(".docx")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_word, name, path, false, true);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".ppt") || f.getAbsolutePath().toLowerCase().endsWith(".pptx")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_powerpoint, name, path, false, true);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".xls") || f.getAbsolutePath().toLowerCase().endsWith(".xlsx")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_excel, name, path, false, true);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".xml")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_xml, name, path, false, false);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".json")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_json, name, path, false, false);
                            files.add(fileItem);
                        } else if (f.getAbsolutePath().toLowerCase().endsWith(".java")) {
                            FileItem fileItem = new FileItem(R.drawable.ic_document_java, name, path, false, false);
                            files.add(fileItem);
                        }
                    }
                }
            }
        }
        return files;
    }

    public static ArrayList<FileItem> getAllFileConvertFromPDF(File file) {
        // Lists one level and keeps entries ending in .doc, .docx or .rtf, with names stripped of
        // the last extension. There is no isDirectory test, so a folder named "a.doc" is listed
        // like a file.
        ArrayList<FileItem> files = new ArrayList<>();
        File[] list = file.listFiles();

        if (list != null) {
            for (File f : list) {
                if (f != null) {
                    String name = f.getName();
                    String path = f.getAbsolutePath();
                    name = getNameWithoutExtenstion(name);

                    if (f.getAbsolutePath().toLowerCase().endsWith(".docx") || f.getAbsolutePath().toLowerCase().endsWith(".doc")) {
                        FileItem fileItem = new FileItem(R.drawable.ic_document_word, name, path, false, true);
                        files.add(fileItem);
                    } else if (f.getAbsolutePath().toLowerCase().endsWith(".rtf")) {
                        FileItem fileItem = new FileItem(R.drawable.ic_rtf, name, path, false, false);
                        files.add(fileItem);
                    }
                }
            }
        }
        return files;
    }

    ////// PDF
    public static ArrayList<PDF> getAllPDFListTool(Context context) {
        // A null context returns an empty list. Otherwise the seven fixed folders under
        // PdfReaderV2/Tool are walked recursively into one list, which is sorted newest-first by a
        // hard-coded order instead of the saved preference.
        if (context == null)
            return new ArrayList<>();

        String folderSplit = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/Split/";
        String folderMerge = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/Merge/";
        String folderRotate = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/Rotate/";
        String folderDelete = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/Delete/";
        String folderReOrder = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/Reorder/";
        String folderLockPDF = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/LockPDF/";
        String folderUnLockPDF = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/PdfReaderV2/Tool/UnLockPDF/";

        // A folder that does not exist adds nothing because listFiles returns null. A path reached
        // through two folders would appear twice, since there is no deduplication.
        ArrayList<PDF> listTree = new ArrayList<>();
        getAllFilesOfDir(new File(folderSplit), listTree);
        getAllFilesOfDir(new File(folderMerge), listTree);
        getAllFilesOfDir(new File(folderRotate), listTree);
        getAllFilesOfDir(new File(folderDelete), listTree);
        getAllFilesOfDir(new File(folderReOrder), listTree);
        getAllFilesOfDir(new File(folderLockPDF), listTree);
        getAllFilesOfDir(new File(folderUnLockPDF), listTree);
        // These fixed values overwrite the static sort fields, so a later sort that does not reset
        // them also uses this order.
        PDF.sortBy = Constant.SORT_BY_TIME;
        PDF.sortOrder = Constant.SORT_ORDER_ASC_Z_A;
        Collections.sort(listTree);

        return listTree;
    }

    public static ArrayList<PDF> getChildPDFListTool(Context context, File folder) {
        // Same hard-coded time sort as getAllPDFListTool, applied to one caller-chosen folder
        // walked recursively.
        if (context == null)
            return new ArrayList<>();
        ArrayList<PDF> listTree = new ArrayList<>();
        getAllFilesOfDir(folder, listTree);
        PDF.sortBy = Constant.SORT_BY_TIME;
        PDF.sortOrder = Constant.SORT_ORDER_ASC_Z_A;

        Collections.sort(listTree);
        return listTree;

    }

    public static ArrayList<PDF> getAllPdfAddCategory(Context context, ArrayList<PDF> listTemp) {
        // Walks the whole external storage recursively and returns the PDFs unsorted. Each entry
        // whose path equals a path in listTemp gets isCheckAddCategory set. listTemp must be
        // non-null.
        if (context == null)
            return new ArrayList<>();


        ArrayList<PDF> listTree = new ArrayList<>();
        // Unlike the MediaStore query in getAllFile, this walk includes hidden and Android
        // folders.
        getAllFilesOfDir(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), listTree);


        // Each scanned file is compared with every entry of listTemp, so the cost is scanned count
        // times listTemp size. The flag is only ever set to true here, never cleared.
        if (listTemp.size() > 0) {
            for (int i = 0; i < listTree.size(); i++) {
                for (int j = 0; j < listTemp.size(); j++) {
                    if (listTemp.get(j).getPath().equals(listTree.get(i).getPath())) {
                        listTree.get(i).isCheckAddCategory = true;
                    }
                }
            }
        }


        return listTree;

    }

    /**
     * Strips from the last dot, e.g. "report.v2.pdf" gives "report.v2" and ".hidden" gives "".
     * With no dot, lastIndexOf gives -1, substring throws, and the catch returns the name
     * unchanged. A null argument throws before the try.
     */
    private static String getNameWithoutExtenstion(String n) {
        String name;
        int index = n.lastIndexOf(".");
        try {
            name = n.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
            return n;
        }

        return name;

    }

    /**
     * Depth-first walk that appends to the caller's list and does not sort or clear it. Hidden
     * folders are entered too, and each visited directory is logged.
     */
    public static void getAllFilesOfDir(File directory, ArrayList<PDF> mFileTree) {

        Flog.d(TAG, "Directory:111122 " + directory.getAbsolutePath() + "\n");
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    if (file.isDirectory()) {
                        getAllFilesOfDir(file, mFileTree);
                    } else {

                        String path = file.getAbsolutePath();

                        if (path.toLowerCase().endsWith(".pdf")) {
                            String name = file.getName();
                            // Size is stored already formatted, e.g. "1.5 MB", unlike getAllFile,
                            // which stores the raw MediaStore string.
                            String size = getReadableFileSize(file.length());
                            long date = file.lastModified();

                            PDF pdf = new PDF();
                            pdf.setName(getNameWithoutExtenstion(name));
                            pdf.setPath(path);
                            pdf.setTime(date);
                            pdf.setSize(size);
                            mFileTree.add(pdf);
                        }

                    }
                }

            }
        }
    }

    ///End PDF

    ///Photo
    public static ArrayList<Photo> getAllPhoto(Context context, File directory) {
        // A null context returns an empty list. Otherwise JPEG files are gathered recursively and
        // sorted by the photo sort settings saved in preferences, which are written into Photo's
        // static fields first.
        if (context == null)
            return new ArrayList<>();
        ArrayList<Photo> mFileTree = new ArrayList<>();

        getAllImageFromfolder(directory, mFileTree);

        Photo.sortBy = PrefUtils.getPrefPrefSoftByPhoto(context);
        Photo.sortOrder = PrefUtils.getPrefSoftOrderPhoto(context);

        Collections.sort(mFileTree);


        return mFileTree;
    }

    private static void getAllImageFromfolder(File file, ArrayList<Photo> mFileTree) {

        // Same recursion as getAllFilesOfDir, but it collects Photo objects and does not log.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {

                if (f != null) {

                    if (f.isDirectory()) {
                        getAllImageFromfolder(f, mFileTree);
                    } else {
                        String path = f.getAbsolutePath();

                        // ".jpg" and ".jpeg" match in any case, like the case-insensitive PDF
                        // scan.
                        if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")) {
                            String name = f.getName();
                            String size = getReadableFileSize(f.length());
                            long date = f.lastModified();

                            Photo photo = new Photo();
                            photo.setName(getNameWithoutExtenstion(name));
                            photo.setPath(path);
                            photo.setTime(date);
                            photo.setSize(size);
                            mFileTree.add(photo);
                        }
                    }
                }
            }
        }
    }


    public static ArrayList<PDF> getAllPDF(Context context, File directory) {
        if (context == null)
            return new ArrayList<>();
        ArrayList<PDF> listTree = new ArrayList<>();
        getAllFilesOfDir(directory, listTree);
        PDF.sortBy = PrefUtils.getPrefPrefSoftBy(context);
        PDF.sortOrder = PrefUtils.getPrefSoftOrder(context);

        Collections.sort(listTree);
        return listTree;
    }


    /**
     * Formats a byte count with one decimal place. Sizes of 1024 bytes or less are shown in KB
     * too, e.g. 512 gives "0.5 KB".
     */
    public static String getReadableFileSize(long size) {
        float len = (float) size / 1024;
        String sizeExtent = "KB";
        // The pattern gives at most one decimal with no trailing zero, e.g. 2048 bytes gives "2
        // KB". It rounds half-even and uses the default locale, so the separator may be a comma.
        DecimalFormat decimalFormat = new DecimalFormat("###.#");
        int factor = 1024;

        // Float division keeps the fraction, e.g. 1536 bytes gives 1.5 KB.
        if (size > factor) {
            len = (float) size / factor;
            sizeExtent = "KB";

            // Each later step divides again, e.g. 1,572,864 bytes is 1536 KB, so "1.5 MB".
            if (len > factor) {
                len = len / factor;
                sizeExtent = "MB";

                // GB is the largest unit, so 2 TB of bytes is shown as "2048 GB".
                if (len > factor) {
                    len = len / factor;
                    sizeExtent = "GB";
                }
            }
        }

        return decimalFormat.format(len) + " " + sizeExtent;
    }


    /**
     * Returns embedded artwork or a video frame for a media path, or null when the data source
     * cannot be set.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getBitmapFromPath(String path) {

        MediaMetadataRetriever metaRetriever;

        try {

            metaRetriever = new MediaMetadataRetriever();

            metaRetriever.setDataSource(path);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }

        // Embedded artwork is preferred; otherwise a frame near the start is returned, which may
        // be null. The retriever is released on either path.
        try {
            byte artwork[] = metaRetriever.getEmbeddedPicture();
            // convert the byte array to a bitmap
            if (artwork != null) {
                // decodeByteArray returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeByteArray(artwork, 0,
                        artwork.length);
            }

            return metaRetriever.getFrameAtTime();
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders page 0 into a bitmap at half of a size derived from the requested box. Any failure,
     * including open, render or bitmap creation, returns null after closing what was opened.
     */
    public static Bitmap generateImageFromPdf(Context context, Uri pdfUri, int width, int height) {
        Bitmap bitmap = null;
        int pageNumber = 0;
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        ParcelFileDescriptor fd = null;
        PdfDocument pdfDocument = null;
        try {
            // An unreadable Uri throws here before anything is opened, so closeQuietly gets two
            // nulls and does nothing.
            fd = context.getContentResolver().openFileDescriptor(pdfUri, "r");
            pdfDocument = pdfiumCore.newDocument(fd);

            pdfiumCore.openPage(pdfDocument, pageNumber);

            int pageWidth = pdfiumCore.getPageWidth(pdfDocument, pageNumber);
            int pageHeight = pdfiumCore.getPageHeight(pdfDocument, pageNumber);
            Flog.d(TAG, "1 width=" + pageWidth + "_height=" + pageHeight);
            // Only the shorter side of the page is scaled. A 600x800 page with a 400x400 box gives
            // width 300 and height 400, and an 800x600 page gives 400x300. The page's ratio is
            // kept only when width and height start equal.
            if (pageWidth <= pageHeight)
                width = (int) (1.0f * pageWidth / pageHeight * width);
            else
                height = (int) (1.0f * pageHeight / pageWidth * height);

            double percentWidth = 0.5;
            double percentHeight = 0.5;

            // Both sides are halved after scaling, so 300x400 becomes 150x200. A side that
            // truncates to 0, e.g. width 1, makes createBitmap throw, and the method returns null.
            width = (int) (width * percentWidth);
            height = (int) (height * percentHeight);

            Flog.d(TAG, "2 width=" + width + "_height=" + height);

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The page is drawn at offset 0,0, filling the full bitmap size.
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNumber, 0, 0, width, height);

            // Closing the document closes fd too; on an exception the catch closes what was opened.
            pdfiumCore.closeDocument(pdfDocument); // important!

        } catch (Exception ex) {
            closeQuietly(pdfiumCore, pdfDocument, fd);
            return null;
        }
        return bitmap;
    }

    public static Bitmap generateImageFromPdf(Context context, Uri pdfUri) {
        Bitmap bitmap = null;
        // Renders page 0 at half the width and height that Pdfium reports, and returns null on any
        // failure.
        PdfiumCore core = new PdfiumCore(context);
        ParcelFileDescriptor fileDescriptor = null;
        PdfDocument pdfDocument = null;
        try {
            fileDescriptor = context.getContentResolver().openFileDescriptor(pdfUri, "r");
            pdfDocument = core.newDocument(fileDescriptor);
            core.openPage(pdfDocument, 0);

            // A right shift by one halves and rounds down a non-negative value, e.g. 595 gives
            // 297. A width of 1 gives 0, which makes createBitmap throw and the method return
            // null.
            int width = core.getPageWidth(pdfDocument, 0) >> 1;
            int height = core.getPageHeight(pdfDocument, 0) >> 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            core.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);

            core.closeDocument(pdfDocument); // important!
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(core, pdfDocument, fileDescriptor);
        }
        return null;
    }

    /**
     * Error path of the two renderers above: closes the document, which closes its descriptor, or
     * only the descriptor when no document was opened on it.
     */
    private static void closeQuietly(PdfiumCore core, PdfDocument document, ParcelFileDescriptor fd) {
        try {
            if (document != null) {
                core.closeDocument(document);
            } else if (fd != null) {
                fd.close();
            }
        } catch (Exception e) {
            // Errors while closing are only printed, so a failed close never hides the null result
            // of the caller.
            e.printStackTrace();
        }
    }


    ///// File PDF recent
    public static void addToRecent(Context context, PDF pdf) {

        // Moves pdf to the front of the stored recent list, removing an earlier entry with the
        // same path, keeps at most 20 entries and writes the list back. Context is not checked for
        // null here.
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        ArrayList<PDF> listTemp = new ArrayList<>();
        String strData = PrefUtils.getPrefListRecent(context);
        try {
            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            // If parsing throws, the initial empty list remains. If Gson returns null, for example
            // for an empty stored string, the check below replaces it.
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listTemp == null) {
            listTemp = new ArrayList<>();
        }

        // Only the first entry with the same path is removed before pdf is inserted at index 0,
        // e.g. [A, B, C] plus B gives [B, A, C]. In the empty branch add also puts pdf first.
        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (listTemp.get(i).getPath().equals(pdf.getPath())) {
                    listTemp.remove(i);
                    break;
                }
            }

            listTemp.add(0, pdf);
        } else {
            listTemp.add(pdf);
        }

        // Keeping indexes 0 to 19 keeps the newest entries, so with 21 entries only the oldest,
        // last one is dropped.
        if (listTemp.size() > 20) {

            ArrayList<PDF> listNew = new ArrayList<>();

            for (int i = 0; i < 20; i++) {
                listNew.add(listTemp.get(i));
            }

            listTemp.clear();
            listTemp.addAll(listNew);
        }


        PrefUtils.putPreListRecent(context, gson.toJson(listTemp));

    }

    public static ArrayList<PDF> getListRecent(Context context) {
        // Reads the recent list and removes entries whose file no longer exists. The pruned list
        // is written back whenever it is non-empty, so this read also changes the stored
        // preference.
        if (context == null)
            return new ArrayList<>();
        ArrayList<PDF> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String strData = PrefUtils.getPrefListRecent(context);
        // TextUtils.isEmpty is true for null too, so an absent value returns an empty list without
        // writing anything.
        if (TextUtils.isEmpty(strData)) {
            return new ArrayList<>();
        }
        try {

            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (listTemp == null) {
            return new ArrayList<>();
        }

        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {

                String urlPath = listTemp.get(i).getPath();

                File file = new File(urlPath);
                // An entry with an empty path is kept even though no file has that path. For [A
                // missing, B missing, C], A is removed, i goes back to index 0, B is removed
                // there, then C is checked.
                if (!file.exists() && !urlPath.equals("")) {
                    listTemp.remove(i);
                    // re-check the element that moved into this index
                    i--;
                }

            }

            PrefUtils.putPreListRecent(context, gson.toJson(listTemp));
        }

        return listTemp;

    }

    public static void removeFromRecent(Context context, PDF pdf) {
        // Removes the recent entry with pdf's path and writes the list back. An empty stored value
        // only shows the cannot_delete_file toast.
        if (context == null)
            return;
        ArrayList<PDF> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String strData = PrefUtils.getPrefListRecent(context);
        if (TextUtils.isEmpty(strData)) {
            Toast.makeText(context, context.getText(R.string.cannot_delete_file), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (listTemp.get(i).getPath().equals(pdf.getPath())) {
                    listTemp.remove(i);
                }
            }
            PrefUtils.putPreListRecent(context, gson.toJson(listTemp));
        }
    }

    public static void updateRecent(Context context, String filePath, PDF pdf) {
        // Replaces every recent entry whose path equals filePath with pdf, keeping its position,
        // and writes the list back. With no match the list is written unchanged, and an empty list
        // is not written.
        if (context == null)
            return;
        ArrayList<PDF> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        String strData = PrefUtils.getPrefListRecent(context);
        try {
            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listTemp == null) {
            listTemp = new ArrayList<>();
        }

        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (listTemp.get(i).getPath().equals(filePath)) {
                    listTemp.set(i, pdf);
                }
            }

            PrefUtils.putPreListRecent(context, gson.toJson(listTemp));
        }

    }

    //    list category
    public static ArrayList<String> getListCategory(Context context) {
        // Returns the stored category names in stored order, or an empty list when the value is
        // absent, empty or unparsable. Nothing is written back.
        if (context == null)
            return new ArrayList<>();
        ArrayList<String> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String strData = PrefUtils.getPrefListCategory(context);
        if (TextUtils.isEmpty(strData)) {
            return new ArrayList<>();
        }
        try {

            Type collectionType = new TypeToken<List<String>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (listTemp == null) {
            return new ArrayList<>();
        }

        return listTemp;

    }

    public static String createCategory(Context context, String categoryName) {

        // Appends a category name and returns one of three status strings. The duplicate check is
        // an exact, case-sensitive match, so "Work" and "work" can both exist.
        if (context == null)
            return "CREATE_CATEGORY_ERROR";

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        ArrayList<String> listCategory = new ArrayList<>();
        String strData = PrefUtils.getPrefListCategory(context);
        try {
            Type collectionType = new TypeToken<List<String>>() {
            }.getType();
            listCategory = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listCategory == null) {
            listCategory = new ArrayList<>();
        }

        if (listCategory.contains(categoryName)) {
            return "CREATE_CATEGORY_FOLDER_EXISTS";
        }


        listCategory.add(categoryName);

        PrefUtils.putPrefListCategory(context, gson.toJson(listCategory));


        return "CREATE_CATEGORY_SUCCESS";

    }

    public static String updateCategory(Context context, String categoryOld, String categoryNew) {

        // Renames a category in the name list and moves its PDF list to the new name. An existing
        // new name returns the exists status with nothing changed. Renaming a name to itself also
        // returns that status, since contains already finds it.
        if (context == null)
            return "CREATE_CATEGORY_ERROR";

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        ArrayList<String> listCategory = new ArrayList<>();
        String strData = PrefUtils.getPrefListCategory(context);
        try {
            Type collectionType = new TypeToken<List<String>>() {
            }.getType();
            listCategory = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listCategory == null) {
            listCategory = new ArrayList<>();
        }

        if (listCategory.contains(categoryNew)) {
            return "CREATE_CATEGORY_FOLDER_EXISTS";
        }

        // Every occurrence of the old name is replaced in place, so the position in the list is
        // kept.
        for (int i = 0; i < listCategory.size(); i++) {
            if (listCategory.get(i).equals(categoryOld)) {
                listCategory.set(i, categoryNew);
            }
        }

        PrefUtils.putPrefListCategory(context, gson.toJson(listCategory));

        // The PDF list is copied to the new name before the old entry is removed. Reversing the
        // two steps would lose the list. Both run even when categoryOld is not in the name list.
        PrefUtils.putPrefListPdfOfCategory(context, categoryNew, PrefUtils.getPrefListPdfOfCategory(context, categoryOld));

        PrefUtils.removeFromPrefs(context, categoryOld);

        return "CREATE_CATEGORY_SUCCESS";

    }

    public static void deleteCategory(Context context, String categoryName) {
        // Removes the name from the category list and clears the preference entry for that name.
        // An absent or empty list returns before either step. A null parse still clears the entry.
        if (context == null)
            return;
        ArrayList<String> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String strData = PrefUtils.getPrefListCategory(context);
        if (TextUtils.isEmpty(strData)) {
            return;
        }
        try {
            Type collectionType = new TypeToken<List<String>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listTemp != null && listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (listTemp.get(i).equals(categoryName)) {
                    listTemp.remove(i);
                }
            }
            PrefUtils.putPrefListCategory(context, gson.toJson(listTemp));
        }
        PrefUtils.removeFromPrefs(context, categoryName);

    }


    /// file
    public static ArrayList<PDF> getListPdfOfCategory(Context context, String category) {
        // Same pruning and write-back as getListRecent, but for the PDF list stored under the
        // given category.
        if (context == null)
            return new ArrayList<>();
        ArrayList<PDF> listTemp = new ArrayList<>();
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        String strData = PrefUtils.getPrefListPdfOfCategory(context, category);
        if (TextUtils.isEmpty(strData)) {
            return new ArrayList<>();
        }
        try {

            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (listTemp == null) {
            return new ArrayList<>();
        }

        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {

                String urlPath = listTemp.get(i).getPath();

                File file = new File(urlPath);
                if (!file.exists() && !urlPath.equals("")) {
                    listTemp.remove(i);
                    // re-check the element that moved into this index
                    i--;
                }

            }

            PrefUtils.putPrefListPdfOfCategory(context, category, gson.toJson(listTemp));
        }
        return listTemp;

    }

    public static void addListPdfToCategory(Context context, String category, ArrayList<PDF> listPDF) {
        // Overwrites the category's stored list with listPDF as given, with no merge with the old
        // list and no path deduplication.
        if (context == null)
            return;

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        try {
            PrefUtils.putPrefListPdfOfCategory(context, category, gson.toJson(listPDF));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static void addFilePdfToCategory(Context context, String category, PDF pdf) {
        // Appends pdf to the category's list unless an entry has the same path. Each outcome shows
        // a toast naming the category, and nothing is written when the file is already present.
        if (context == null)
            return;

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();

        ArrayList<PDF> listTemp = new ArrayList<>();
        String strData = PrefUtils.getPrefListPdfOfCategory(context, category);
        try {
            Type collectionType = new TypeToken<List<PDF>>() {
            }.getType();
            listTemp = gson.fromJson(strData, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listTemp == null) {
            listTemp = new ArrayList<>();
        }

        if (listTemp.size() > 0) {
            for (int i = 0; i < listTemp.size(); i++) {
                if (pdf.getPath().equals(listTemp.get(i).getPath())) {
                    Toast.makeText(context, context.getString(R.string.file_available_folder) + " " + category, Toast.LENGTH_SHORT).show();

                    return;
                }
            }


        }

        listTemp.add(pdf);

        PrefUtils.putPrefListPdfOfCategory(context, category, gson.toJson(listTemp));

        Toast.makeText(context, context.getString(R.string.add_file_success) + " " + category, Toast.LENGTH_SHORT).show();

    }

    public static void updateListFileOfCategory(Context context, String filePath, PDF pdf) {
        // Visits every stored category. An entry whose path equals filePath is replaced by pdf, or
        // removed when pdf is null. Each category with a non-empty list is written back even
        // without a match.
        if (context == null)
            return;

        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        ArrayList<String> listCategory = new ArrayList<>();
        String strDataCategory = PrefUtils.getPrefListCategory(context);
        try {
            Type collectionType = new TypeToken<List<String>>() {
            }.getType();
            listCategory = gson.fromJson(strDataCategory, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listCategory != null && listCategory.size() > 0) {
            for (int j = 0; j < listCategory.size(); j++) {

                ArrayList<PDF> listTemp = new ArrayList<>();
                String strData = PrefUtils.getPrefListPdfOfCategory(context, listCategory.get(j));
                try {
                    Type collectionType = new TypeToken<List<PDF>>() {
                    }.getType();
                    listTemp = gson.fromJson(strData, collectionType);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listTemp != null && listTemp.size() > 0) {
                    for (int i = 0; i < listTemp.size(); i++) {
                        Flog.d("afiugaff===" + listTemp.get(i).getPath() + "..." + filePath);

                        if (listTemp.get(i).getPath().equals(filePath)) {
                            if (pdf != null)
                                listTemp.set(i, pdf);
                            else
                                listTemp.remove(i);
                        }
                    }
                    PrefUtils.putPrefListPdfOfCategory(context, listCategory.get(j), gson.toJson(listTemp));
                }

            }
        }
    }

    public static void updateBookmark(Context context, String oldFilePath, String newFilePath, String newFileName) {
        // Points every bookmark row stored for oldFilePath to the new path and name, one DAO
        // update per row.
        if (context == null)
            return;

        BookMarkDao db = new BookMarkDao(context);

        db.open();

        ArrayList<Bookmark> bookmarkList = db.getBookmakDB();

        // The DAO is opened here and closed once the matching rows are updated.
        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                if (bookmarkList.get(i).getFilePath().equals(oldFilePath)) {
                    bookmarkList.get(i).setFilePath(newFilePath);
                    bookmarkList.get(i).setFileName(newFileName);
                    db.updateBookmarkDB(bookmarkList.get(i));
                }
            }
        }
        db.close();

    }

    public static void deleteBookmark(Context context, String filePath) {
        // Deletes by id every bookmark row whose path equals filePath. Only the DAO is changed,
        // never the in-memory list, so the loop indexes stay valid.
        if (context == null)
            return;

        BookMarkDao db = new BookMarkDao(context);

        db.open();

        ArrayList<Bookmark> bookmarkList = db.getBookmakDB();

        if (bookmarkList.size() > 0) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                if (bookmarkList.get(i).getFilePath().equals(filePath)) {
                    db.deleteBookmarkDB(bookmarkList.get(i).getId());
                }
            }
        }
        db.close();

    }

    public static void shareFile(Context context, Uri... listUri) {
        if (listUri == null) return;
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
            sendIntent.setType("*/*");
            ArrayList<Uri> listUriCurrent = new ArrayList<>();
            Collections.addAll(listUriCurrent, listUri);
            sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listUriCurrent);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void scanMediaStore(Context context, String... filePaths) {
        // Before KitKat one mount broadcast rescans the whole storage root and ignores filePaths.
        // From KitKat on, only the given paths are scanned, and each result is logged
        // asynchronously.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, filePaths,
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                Flog.i("ExternalStorage", "Scanned " + path + ":");
                                Flog.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared stateless filter for text fields, e.g. file or category names. It allows letters and
     * digits in any script, underscore, hyphen and space.
     */
    public static InputFilter filter = new InputFilter() {

        @Override

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Deletions arrive with start equal to end, so the loop does not run and the change is
            // accepted.
            for (int i = start; i < end; i++) {

                if (!Character.isLetterOrDigit(source.charAt(i)) && !Character.toString(source.charAt(i)).equals("_") && !Character.toString(source.charAt(i)).equals("-") && !Character.toString(source.charAt(i)).equals(" ")) {

                    // Returning "" drops the whole inserted chunk, so pasting "a/b" inserts
                    // nothing, not "ab".
                    return "";

                }

            }

            // Null tells the framework to accept the source as typed.
            return null;

        }

    };

}
