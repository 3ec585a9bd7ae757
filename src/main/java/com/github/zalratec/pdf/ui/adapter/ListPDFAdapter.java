/*
 * Shows a list of PDF files in a RecyclerView and runs per-file actions from a popup menu. Each
 * row is inflated in one of two layouts, chosen by a saved column preference. A bound row shows
 * the name, formatted time, size and a cached JPEG thumbnail, found by turning the file's path
 * into a cache file name. Tapping a row opens ReaderActivity, records the file as recent, then
 * renders and caches a fresh thumbnail. The more button or a long press stores the row index in
 * positionMore, which every menu action (detail, rename, delete, share, print, tools, categories,
 * remove from recent) then reads, so it must be set before the menu is shown; other screens learn
 * of changes through MainActivity.handler messages and the optional listener.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bs.reader.pdfviewer.R;
import com.github.zalratec.core.model.entity.DocumentBean;
import com.github.zalratec.core.model.entity.DocumentBeanDao;
import com.github.zalratec.core.model.manager.DatabaseManager;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.common.Constant;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.ui.fragment.ToolsFragment;
import com.github.zalratec.pdf.utils.FileUtils;
import com.github.zalratec.pdf.utils.Flog;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is itself the popup's item-click listener, so one object handles the items of every
 * popup it shows.
 */
public class ListPDFAdapter extends RecyclerView.Adapter<ListPDFAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {

    /**
     * Tag for the database log lines in changeInDatabase and deleteInDatabase.
     */
    private static final String TAG = ListPDFAdapter.class.getSimpleName();
    private Context context;
    /**
     * The list passed in is kept, not copied; rename edits its PDF objects in place, so any other
     * holder of the same objects sees the new name and path.
     */
    private ArrayList<PDF> data;
    /**
     * Index of the row whose popup was last opened. Every menu action and the print adapter read
     * data at this index, so it holds a meaningful value only after a more-button tap or long
     * press on a row.
     */
    private int positionMore;
    /**
     * Compared with Constant.FRAGMENT_RECENTLY to decide whether the remove-from-recent menu item
     * is visible.
     */
    private int idFragment;

    public ListPDFAdapter(Context context, ArrayList<PDF> data, int idFragment) {
        this.context = context;
        this.data = data;
        this.idFragment = idFragment;
    }

    /**
     * Replaces the whole list, for example with search results, and redraws every row; later taps,
     * menu actions and duplicate checks all use the new list.
     */
    public void filterList(ArrayList<PDF> filterdNames) {
        this.data = filterdNames;
        notifyDataSetChanged();
    }

    /**
     * Callbacks to the host after a row opens, after a successful rename or delete, and after the
     * tools screen is added.
     */
    public interface onAdapterListPdfListener {
        public void onClick(int position);

        public void onRename(int position);

        public void onDelete(int position, String path);

        public void onToolClicked();
    }

    private onAdapterListPdfListener listener = null;

    /**
     * Returns this so the call can be chained after the constructor; while no listener is set,
     * every callback call is skipped.
     */
    public ListPDFAdapter setListener(onAdapterListPdfListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        // The preference is read each time a holder is created, so holders made before a change
        // keep their old layout until RecyclerView creates new ones.
        int column = PrefUtils.getPrefColumnList(context);

        if (column == Constant.COLUMN_LINEAR)
            view = inflater.inflate(R.layout.row1, parent, false);
        else
            view = inflater.inflate(R.layout.row2, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        PDF pdf = data.get(position);

        holder.tvTitlePDF.setText(pdf.getName());

        // A new formatter is built per bind; getTime is treated as epoch milliseconds and shown in
        // the default locale and time zone.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        String time = df.format(new Date(pdf.getTime()));

        // The row text is the formatted time, a comma, then the size exactly as the PDF object
        // stores it.
        holder.tvTimePDF.setText(time + ", " + pdf.getSize());

        // Disk and memory caching are off because a thumbnail is rewritten under the same file
        // name each time the file is opened; a cached copy would keep showing the old image.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_pdf)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        // Cache names come from the full path with every '/' replaced by '?', so /sdcard/a.pdf
        // looks for ?sdcard?a.pdf.jpg in the cache directory.
        String nameThumb = wrapPathPdfToNameThumb(data.get(position).getPath());

        File file = new File(context.getCacheDir().getAbsolutePath() + File.separator + nameThumb + ".jpg");

        // ivAlpha is shown only over a real thumbnail and hidden on the placeholder branch, so a
        // recycled row never keeps the previous row's overlay.
        if (file.exists()) {
                Glide.with(context).load(file)
                        .apply(options)
                        .into(holder.ivIconPDF);
                holder.ivAlpha.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(R.drawable.ic_pdf)
                    .apply(options)
                    .into(holder.ivIconPDF);
            holder.ivAlpha.setVisibility(View.GONE);
        }

        // The listener captures the position at bind time and stores it in positionMore before the
        // menu opens, because the menu actions run later and read only that field.
        holder.ivMoreListPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionMore = position;
                onMoreClick(v);
            }
        });

        // A long press opens the same menu anchored on the more button; returning true consumes
        // the event, so the row's click handler does not also fire.
        holder.parent_adapter_list_pdf.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                positionMore = position;
                onMoreClick(holder.ivMoreListPDF);
                return true;
            }
        });
    }

    /**
     * Holds one row's views; the whole row view is the click target that opens the file.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitlePDF, tvTimePDF;
        public ImageView ivIconPDF, ivMoreListPDF, ivAlpha;
        public View parent_adapter_list_pdf;

        public ViewHolder(View v) {
            super(v);
            tvTitlePDF = v.findViewById(R.id.tvTitlePDF);
            tvTimePDF = v.findViewById(R.id.tvTimePDF);
            ivIconPDF = v.findViewById(R.id.ivIconPDF);
            ivMoreListPDF = v.findViewById(R.id.ivMoreListPDF);
            ivAlpha = v.findViewById(R.id.ivAlpha);
            parent_adapter_list_pdf = v.findViewById(R.id.parent_adapter_list_pdf);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the reader first, then updates recent state, and renders a thumbnail last.
            // Catching OutOfMemoryError separately matters because it is an Error, not an
            // Exception, so the general catch would miss it; both show the same toast.
            try {

                // If the holder is no longer bound, this is RecyclerView.NO_POSITION (-1), and the
                // tap is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;

                String rawPath = data.get(position).getPath();

                // Below Lollipop, a password-protected file is refused with a toast and nothing
                // else runs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (PDFUtil.CheckPdfProtection(rawPath)) {
                        Toast.makeText(context, context.getString(R.string.request_android_kitkat), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                // havePass is a static field on ReaderActivity and is set here, before the intent
                // is sent.
                if (PDFUtil.CheckPdfProtection(rawPath)) {
                    ReaderActivity.havePass = true;
                } else {
                    ReaderActivity.havePass = false;
                }

                // Uri.parse on a plain path gives a URI with no scheme; it goes to the reader as
                // the intent data, with the saved page under NUMBER_OF_PAGE.
                Uri uri = Uri.parse(rawPath);

                // The last-read page is stored in preferences keyed by the file path itself;
                // renameFile moves this entry to the new path.
                int numberOfPage = PrefUtils.getPrefNumPageHistory(context, rawPath);
                Intent intent = new Intent(context, ReaderActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("NUMBER_OF_PAGE", numberOfPage);
                intent.setData(uri);
                context.startActivity(intent);

                // The recent list is updated before the listener and MainActivity.handler are
                // notified, so the recent screen reloads with this file included.
                PDFUtil.addToRecent(context, data.get(position));

                if (listener != null)
                    listener.onClick(position);

                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_RECENT);
                }

                String nameThumb = wrapPathPdfToNameThumb(rawPath);

                Uri rawUri = Uri.fromFile(new File(rawPath));

                Bitmap bmp = PDFUtil.generateImageFromPdf(context, rawUri);

                // A null bitmap skips saving, and the row keeps whatever image it already shows.
                if (bmp != null) {

                    saveThumbToFile(nameThumb, bmp);

                    File fs = new File(context.getCacheDir().getAbsolutePath() + File.separator + nameThumb + ".jpg");

                    // The file is checked again because saveThumbToFile only prints write errors;
                    // the new image is loaded straight into this holder's views without waiting
                    // for a rebind.
                    if (fs.exists()) {

                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.ic_pdf)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true);

                        Glide.with(context).load(fs)
                                .apply(options)
                                .into(ivIconPDF);
                        ivAlpha.setVisibility(View.VISIBLE);
                    }

                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.cannot_open_document), Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void onMoreClick(View v) {
        // Builds a fresh popup anchored on v; callers must set positionMore first, since the
        // chosen item acts on that index.
        PopupMenu popup = new PopupMenu(context, v);
        // Inflate the menu from xml
        popup.getMenuInflater().inflate(R.menu.menu_adapter_list_pdf, popup.getMenu());

        // The remove-from-recent item is visible only when the adapter serves the recent list.
        if (idFragment == Constant.FRAGMENT_RECENTLY)
            popup.getMenu().findItem(R.id.action_menu_delete_recent).setVisible(true);
        else
            popup.getMenu().findItem(R.id.action_menu_delete_recent).setVisible(false);

        // Reflection reaches the popup's private mPopup helper and calls its
        // setForceShowIcon(true) so the menu icons appear. If the field or method is missing, the
        // exception is printed and the menu opens anyway.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_menu_delete_recent:
                // Only the recent record is removed; the file on disk is left in place.
                PDFUtil.removeFromRecent(context, data.get(positionMore));
                Toast.makeText(context, context.getText(R.string.remove_recent_success), Toast.LENGTH_SHORT).show();

                if (MainActivity.handler != null) {
                    MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_RECENT);
                }
                break;

            case R.id.action_menu_detail:
                detail();
                break;

            case R.id.action_menu_delete:
                deleteFile();
                break;
            case R.id.action_menu_rename:
                renameFile();
                break;
            case R.id.action_menu_share:
                shareFile();
                break;
            case R.id.action_menu_print:
                doPrint();
                break;
            // The cast requires that the adapter was built with a MainActivity as its context; the
            // tools fragment gets the selected file's path and name.
            case R.id.action_menu_tool:
                ((MainActivity) context).addFragment(R.id.myLayout, ToolsFragment.newInstance(data.get(positionMore).getPath(), data.get(positionMore).getName()));

                if (listener != null)
                    listener.onToolClicked();
                break;

            case R.id.action_menu_add_to_category:
                listCategory();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Lists the existing categories from PDFUtil.getListCategory. Picking one is left to
     * DialogListCategoryAdapter, which receives this dialog and the PDF. The create-new row
     * dismisses this dialog before opening the naming dialog, so only one dialog is open at a
     * time.
     */
    private void listCategory() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_category);
        dialog.setCanceledOnTouchOutside(false);

        final PDF pdf = data.get(positionMore);

        View layoutCreateNewCategory = dialog.findViewById(R.id.layoutDialogNewCategory);
        TextView tvCancelListCategory = dialog.findViewById(R.id.tvCancelDialogListPlaylist);

        final RecyclerView rvMain = dialog.findViewById(R.id.rvDialogListCategory);

        final ArrayList<String> categories;

        categories = PDFUtil.getListCategory(context);

        final DialogListCategoryAdapter categoryAdapter = new DialogListCategoryAdapter(categories, context, pdf, dialog);

        rvMain.setLayoutManager(new LinearLayoutManager(context));
        rvMain.setAdapter(categoryAdapter);

        tvCancelListCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });

        layoutCreateNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialogCreateCategory(pdf);
            }
        });

        // The window animation style is set on the window attributes before show(), so it applies
        // to this dialog's appearance.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }

    /**
     * Reuses the rename layout to ask for a category name; on success, the PDF is placed in the
     * new category.
     */
    private void showDialogCreateCategory(final PDF pdf) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitleNewCategory = dialog.findViewById(R.id.tvRename);
        TextView tvCancelCreateCategory = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOkCreateCategory = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtNewCategory = dialog.findViewById(R.id.edtRename);

        // Typed text passes through PDFUtil.filter, the same filter the rename dialog uses.
        edtNewCategory.setFilters(new InputFilter[]{PDFUtil.filter});
        tvTitleNewCategory.setText(context.getString(R.string.please_enter_title));

        tvCancelCreateCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOkCreateCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before the checks, so "   " counts as blank. Blank names and
                // names over 100 characters show a toast and leave the dialog open for another
                // try.
                String categoryName = edtNewCategory.getText().toString().trim();

                if (edtNewCategory.getText() == null || categoryName.isEmpty()) {
                    Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (categoryName.length() > 100) {
                    Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else {
                    // createCategory reports by string: the two marker values map to error toasts,
                    // and any other value counts as success. Only then is the dialog closed, the
                    // keyboard hidden, the PDF added and MainActivity told to update categories.
                    String result = PDFUtil.createCategory(context, categoryName);
                    if (result.equals("CREATE_CATEGORY_ERROR")) {
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("CREATE_CATEGORY_FOLDER_EXISTS")) {
                        Toast.makeText(context, context.getString(R.string.folder_name_exits), Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        KeyboardUtil.hideKeyboard(context, edtNewCategory);

                        PDFUtil.addFilePdfToCategory(context, categoryName, pdf);
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_CATEGORY);
                        }
                    }
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }


    /**
     * Prints by streaming the selected PDF's bytes unchanged into the print output instead of
     * drawing pages. positionMore is read when the framework calls onWrite, so the file printed is
     * whichever row is selected at that time.
     */
    private PrintDocumentAdapter mPrintDocumentAdapter = new PrintDocumentAdapter() {
        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;

            try {
                Flog.d("aihfagfg9agf9afgbv");
                input = new FileInputStream(data.get(positionMore).getPath());
                output = new FileOutputStream(destination.getFileDescriptor());

                // Copies 1024 bytes at a time until read reports end of file; on success, all
                // pages are reported as written.
                byte[] buf = new byte[1024];
                int bytesRead;

                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }

                //Tells the Android framework that the document has been successfully generated
                //and is ready to be consumed .
                //PageRange []pageRanges :This is the page range that was actually written.
                //callback -  the callback used to signal success or failure.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

            } catch (Exception e) {
                e.printStackTrace();
                Flog.d("aihfagfg9agf9afgbv11111== " + e.toString());
                callback.onWriteFailed(e.toString());
            } finally {
                // Both streams are closed in finally, whether the copy succeeded or failed. A
                // close error is only logged, because the callback has already been answered by
                // then.
                try {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Flog.d("aihfagfg9agf9afgbv2222== " + e.toString());
                }

            }
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            try {
                callback.onLayoutFinished(new PrintDocumentInfo.Builder("myFile").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            } catch (Exception e) {
                e.printStackTrace();
                Flog.d("aihfagfg9agf9afgbv3333== " + e.toString());
            }

        }
    };

    /**
     * Password-protected files are refused with a toast before the print service is reached.
     */
    private void doPrint() {
        if (PDFUtil.CheckPdfProtection(data.get(positionMore).getPath())) {
            Toast.makeText(context, context.getString(R.string.file_available_password), Toast.LENGTH_SHORT).show();
            return;
        }

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // The job name is the app name followed by " Document"; null attributes let the print
        // dialog choose its own defaults.
        printManager.print(context.getString(com.karumi.dexter.R.string.app_name) + " Document", mPrintDocumentAdapter, null);
    }

    /**
     * The path is turned into a shareable URI by FileUtils.getUrifromFile before PDFUtil.shareFile
     * sends it.
     */
    private void shareFile() {
        Uri uri = FileUtils.getUrifromFile(context, new File(data.get(positionMore).getPath()));
        PDFUtil.shareFile(context, uri);
    }

    /**
     * Shows the selected file's title, path, size and time, using the same date pattern as the
     * row.
     */
    private void detail() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);

        TextView tvTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvPath = dialog.findViewById(R.id.tvDetailPath);
        TextView tvSize = dialog.findViewById(R.id.tvDetailSize);
        TextView tvCreateTime = dialog.findViewById(R.id.tvDetailCreateTime);
        ImageView ivCancelDetail = dialog.findViewById(R.id.ivCancelDetail);

        String title = context.getString(R.string.title) + ": " + data.get(positionMore).getName();
        String path = context.getString(R.string.path) + ": " + data.get(positionMore).getPath();
        String size = context.getString(R.string.size) + ": " + data.get(positionMore).getSize();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        String createTime = context.getString(R.string.create_time) + ": " + dateFormat.format(new Date(data.get(positionMore).getTime()));

        tvTitle.setText(title);
        tvPath.setText(path);
        tvSize.setText(size);
        tvCreateTime.setText(createTime);

        ivCancelDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }

    /**
     * Renames the selected file to <parent>/<new name>.pdf; for example, /sdcard/Docs/a.pdf with
     * "b" entered targets /sdcard/Docs/b.pdf, so the extension is always .pdf.
     */
    private void renameFile() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = dialog.findViewById(R.id.tvRename);
        tvTitle.setText(context.getString(R.string.please_enter_title));

        final EditText edit = dialog.findViewById(R.id.edtRename);
        edit.setText(data.get(positionMore).getName());
        edit.setFilters(new InputFilter[]{PDFUtil.filter});

        TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edit.getText() == null || edit.getText().toString().trim().isEmpty()) {
                    Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
                    return;
                }

                // The same rules apply as for category names: blank names and names over 100
                // trimmed characters are refused with the dialog left open.
                if (edit.getText().toString().trim().length() > 100) {
                    Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                } else {

                    String newName = edit.getText().toString().trim();
                    String originPath = data.get(positionMore).getPath();
                    String currentPath = new File(originPath).getParent() + File.separator + newName + ".pdf";

                    // The duplicate check looks at paths held in this adapter's list and at the
                    // folder on disk, so a file missing from a filtered list is not replaced; a
                    // change of case alone is let through, as storage that ignores case finds the
                    // file itself there. If renameTo still fails, the else branch below handles it.
                    boolean isFileExists = isFileExistsInAll(currentPath)
                            || (!currentPath.equalsIgnoreCase(originPath) && new File(currentPath).exists());

                    if (isFileExists) {
                        Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Everything tied to the old path moves only after the file rename succeeds:
                    // the list entry, recent list, bookmarks, category lists, saved page, database
                    // rows and thumbnail. If one of these calls throws, the ones after it do not
                    // run.
                    if (new File(originPath).renameTo(new File(currentPath))) {
                        Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();

                        data.get(positionMore).setName(newName);
                        data.get(positionMore).setPath(currentPath);

                        PDFUtil.updateRecent(context, originPath, data.get(positionMore));

                        PDFUtil.updateBookmark(context, originPath, currentPath, newName);

                        PDFUtil.updateListFileOfCategory(context, originPath, data.get(positionMore));

                        // The saved page must be read before the old key is removed, or it would
                        // be lost instead of moved.
                        int numPage = PrefUtils.getPrefNumPageHistory(context, originPath);
                        PrefUtils.removeFromPrefs(context, originPath);
                        PrefUtils.putPrefNumPageHistory(context, currentPath, numPage);

                        changeInDatabase(originPath, currentPath);

                        // The thumbnail rename result is only logged; a missing thumbnail is
                        // rendered again the next time the file is opened from the list.
                        if (renameFileThumb(originPath, currentPath)) {
                            Flog.d("aahfaaaaaaaa==111");
                        } else {
                            Flog.d("aahfaaaaaaaa==222");
                        }

                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        }

                        if (listener != null) {
                            listener.onRename(positionMore);
                        }
                    } else {
                        Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
                    }

                    // The dialog closes after either a successful or a failed rename, but stays
                    // open in the blank, too-long and duplicate cases, which return earlier.
                    dialog.dismiss();
                }
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();

    }

    /**
     * An exact, case-sensitive match against every path in the list the adapter currently holds.
     */
    private boolean isFileExistsInAll(String currentPath) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPath().equals(currentPath))
                return true;
        }
        return false;
    }

    /**
     * Asks for confirmation; on OK, the file is deleted and then its thumbnail, recent entry,
     * bookmarks, category membership, saved page and database rows are cleared.
     */
    private void deleteFile() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_delete_bookmark);

        TextView btn_delete_cancel = dialog.findViewById(R.id.deleteCancel);
        TextView btn_delete_OK = dialog.findViewById(R.id.deleteOK);

        TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
        tvDeleteQuestion.setText(context.getString(R.string.delete_file_question));

        btn_delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_delete_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDF pdf = data.get(positionMore);
                File file = new File(pdf.getPath());
                // A file that is already gone gets its own toast, and none of its records are
                // cleared.
                if (file.exists()) {

                    // Cleanup runs only when delete() returns true; a failed delete leaves every
                    // record in place.
                    if (file.delete()) {
                        deleteFileThumb(pdf.getPath());
                        PDFUtil.removeFromRecent(context, pdf);
                        PDFUtil.deleteBookmark(context, pdf.getPath());

                        // null is passed where renameFile passes the updated PDF.
                        PDFUtil.updateListFileOfCategory(context, pdf.getPath(), null);

                        PrefUtils.removeFromPrefs(context, pdf.getPath());

                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_REFRESH_LIST);
                        }

                        if (listener != null) {
                            // The listener gets the index and path before deleteInDatabase removes
                            // the database rows.
                            listener.onDelete(positionMore, pdf.getPath());
                        }

                        deleteInDatabase(pdf.getPath());

                        Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

        dialog.show();
    }


    /**
     * Finds every row whose path column equals the old path, using a raw where clause with a bound
     * parameter. Each row is written back with the new path through insertOrReplace, which
     * replaces the row with the same key.
     */
    private void changeInDatabase(String path, String pathNew) {
        String selection = "where " + DocumentBeanDao.Properties.Path.columnName + " = ?";
        DocumentBeanDao tempDb = DatabaseManager.getInstance().getDaoSession().getDocumentBeanDao();
        List<DocumentBean> documentBeans = tempDb.queryRaw(selection, new String[]{path});
        Flog.d(TAG, "documentBeans:size=" + documentBeans.size());
        for (int i = 0; i < documentBeans.size(); i++) {
            DocumentBean documentBean = documentBeans.get(i);
            Flog.d(TAG, "bean " + i + "=" + documentBean.getPath());

            documentBean.setPath(pathNew);

            DatabaseManager.getInstance().getDaoSession().getDocumentBeanDao().insertOrReplace(documentBean);

        }
    }

    /**
     * Uses the same lookup as changeInDatabase and deletes each matching row; with no match,
     * nothing is deleted.
     */
    private void deleteInDatabase(String path) {
        String selection = "where " + DocumentBeanDao.Properties.Path.columnName + " = ?";
        DocumentBeanDao tempDb = DatabaseManager.getInstance().getDaoSession().getDocumentBeanDao();
        List<DocumentBean> documentBeans = tempDb.queryRaw(selection, new String[]{path});
        Flog.d(TAG, "documentBeans:size=" + documentBeans.size());
        for (int i = 0; i < documentBeans.size(); i++) {
            DocumentBean documentBean = documentBeans.get(i);
            DatabaseManager.getInstance().getDaoSession().getDocumentBeanDao().delete(documentBean);
        }
    }


    /**
     * True only when both the cached thumbnail for name and the PDF at path exist.
     */
    private boolean fileThumbInStorage(String name, String path) {

        File cacheDir = context.getCacheDir();

        File fs = new File(cacheDir.getAbsolutePath() + File.separator + name + ".jpg");

        File f = new File(path);

        return fs.exists() && f.exists();
    }

    /**
     * Turns a path into one cache file name by replacing every '/' with '?'; the result has no
     * separators, so the thumbnail sits directly in the cache directory.
     */
    private String wrapPathPdfToNameThumb(String path) {
        return path.replace("/", "?");
    }

    /**
     * Maps every '?' back to '/'. This gives back the original path only when that path had no '?'
     * of its own.
     */
    private String dewrapNameToPathThumb(String name) {
        return name.replace("?", "/");
    }

    /**
     * Deletes the cached thumbnail for path if one exists; the result is only logged.
     */
    private void deleteFileThumb(String path) {
        String nameThumb = wrapPathPdfToNameThumb(path);
        File cacheDir = context.getCacheDir();
        File fs = new File(cacheDir.getAbsolutePath() + File.separator + nameThumb + ".jpg");
        if (fs.exists()) {
            boolean isDelete = fs.delete();
            Flog.d("abffbvfbf===" + isDelete);

        }
    }

    /**
     * Moves the thumbnail to the name derived from newPath. Returns false both when no thumbnail
     * exists and when renameTo fails.
     */
    private boolean renameFileThumb(String oldPath, String newPath) {

        File cacheDir = context.getCacheDir();

        String nameThumb = wrapPathPdfToNameThumb(oldPath);

        File fs = new File(cacheDir.getAbsolutePath() + File.separator + nameThumb + ".jpg");

        if (fs.exists()) {
            String newName = wrapPathPdfToNameThumb(newPath);
            return fs.renameTo(new File(cacheDir.getAbsolutePath() + File.separator + newName + ".jpg"));
        }
        return false;
    }


    /**
     * Save thumbnail to cache
     *
     * @param name   - name of thumbnail
     * @param bitmap - thumbnail bitmap
     */

    private void saveThumbToFile(String name, Bitmap bitmap) {

        File cacheDir = context.getCacheDir();
        // mkdirs does nothing when the cache directory already exists.
        cacheDir.mkdirs();

        String fileName = name + ".jpg";

        File file = new File(cacheDir, fileName);

        // An existing thumbnail with this name is removed first, so the file written next holds
        // only the new image.
        if (file.exists())
            file.delete();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the maximum for JPEG. Any write error is only printed, which leaves
            // no thumbnail or a partial file behind; the stream is closed either way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
