/*
 * Lists photo files in a RecyclerView with name, time, size and a thumbnail, and gives each row a
 * popup menu to rename, delete, share or show details of the file on disk. A tap on the more icon
 * or a long press on the row stores that row in positionMore and opens the menu; onMenuItemClick
 * then runs the chosen action on data.get(positionMore), so that field is the state linking a menu
 * to its row. Rename and delete change the file first and then report the position through
 * ListPhotoAdapterListener; delete leaves data itself unchanged, while rename updates the Photo in
 * place. A plain tap opens EditPhotoFragment for the photo in the hosting activity.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.support.v4.print.PrintHelper;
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
import com.github.zalratec.pdf.bean.Photo;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.ui.activity.ReaderActivity;
import com.github.zalratec.pdf.ui.fragment.EditPhotoFragment;
import com.github.zalratec.pdf.utils.FileUtils;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListPhotoAdapter extends RecyclerView.Adapter<ListPhotoAdapter.ViewHolder> implements PopupMenu.OnMenuItemClickListener {

    private static final String TAG = "ListPhotoAdapter";
    /**
     * Held by reference; renaming edits the Photo objects inside this list directly.
     */
    private ArrayList<Photo> data;
    private Context context;
    private ListPhotoAdapterListener listener = null;
    /**
     * Row index for the popup menu now open; set just before each menu is shown and read by every
     * menu action and its dialogs, so it must still index data when they run.
     */
    private int positionMore;

    public ListPhotoAdapter(Context context, ArrayList<Photo> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_photo, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ListPhotoAdapter.ViewHolder holder, final int position) {
        Photo photo = data.get(position);
        holder.tvTitlePhoto.setText(photo.getName());

        //convert millisecond to string
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        // The time is milliseconds since the epoch, followed by ", " and the size text exactly as
        // the Photo holds it.
        holder.tvTimePhoto.setText(sdf.format(new Date(photo.getTime())) + ", " + photo.getSize());

        // Memory and disk caching are both off, so each bind decodes the file again and the
        // thumbnail shows the file's current contents even when a path is reused; ic_pdf shows
        // until it loads.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_pdf)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        File file = new File(photo.getPath());
        Glide.with(context)
                .load(file)
                .apply(options)
                .into(holder.ivIconPhoto);

        holder.ivMorePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the position this row was bound with, for the menu actions to read.
                positionMore = position;
                onMoreClick(view);
            }
        });

        holder.parent_adapter_photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                positionMore = position;
                onMoreClick(holder.ivMorePhoto);

                // Returning true marks the long press as handled, so no ordinary click follows it.
                return true;
            }
        });
    }

    private void onMoreClick(View view) {
        PopupMenu popup = new PopupMenu(context, view);
        popup.getMenuInflater().inflate(R.menu.menu_adapter_list_pdf, popup.getMenu());
        // The shared menu resource is reused with the items this adapter does not offer hidden;
        // onMenuItemClick handles rename, delete, detail and share among those left.
        popup.getMenu().findItem(R.id.action_menu_delete_recent).setVisible(false);
        popup.getMenu().findItem(R.id.action_menu_print).setVisible(false);
        popup.getMenu().findItem(R.id.action_menu_tool).setVisible(false);
        popup.getMenu().findItem(R.id.action_menu_add_to_category).setVisible(false);
        // Finds PopupMenu's private mPopup helper by name and calls its setForceShowIcon(true)
        // through reflection so items show their icons; any failure, such as the field or method
        // being absent, is printed and the menu opens without forced icons.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The adapter itself receives item clicks, which is why each action reads positionMore
        // rather than being given a row.
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_menu_rename:
                renameFile();
                return true;
            case R.id.action_menu_delete:
                deleteFile();
                return true;
            case R.id.action_menu_detail:
                detail();
                return true;
            case R.id.action_menu_share:
                shareFile();
                return true;
            case R.id.action_menu_print:
                doPhotoPrint();
                return true;
            default:
                // Unknown item ids are still reported as handled.
                return true;
        }
    }

    /**
     * Prints the image scaled to fit the page, using the file path as the print job name; a
     * missing file raises FileNotFoundException, which is only printed.
     */
    private void doPhotoPrint() {
        Photo photo = data.get(positionMore);

        PrintHelper photoPrinter = new PrintHelper(context);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            photoPrinter.printBitmap(photo.getPath(), Uri.fromFile(new File(photo.getPath())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void shareFile() {
        // FileUtils builds the Uri for the file before PDFUtil.shareFile gets it.
        Uri uri = FileUtils.getUrifromFile(context, new File(data.get(positionMore).getPath()));
        PDFUtil.shareFile(context, uri);
    }

    /**
     * Asks for confirmation first; only the OK button touches the disk.
     */
    private void deleteFile() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_question_delete_bookmark);
        TextView deleteCancel = dialog.findViewById(R.id.deleteCancel);
        TextView deleteOK = dialog.findViewById(R.id.deleteOK);
        TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);
        tvDeleteQuestion.setText(context.getString(R.string.delete_file_question));

        deleteCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        deleteOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: the file is deleted, then the listener gets positionMore and a
                // success toast shows; the delete is refused; or there is no file at that path.
                // The dialog closes in every case.
                Photo photo = data.get(positionMore);
                File file = new File(photo.getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        if (listener != null)
                            listener.onDelete(positionMore);
                        Toast.makeText(context, R.string.delete_success, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(context, R.string.cannot_delete_file, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(context, R.string.file_do_not_exits, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        // Sets the enter and exit animation style of this dialog's window before it is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    private void renameFile() {
        // The Photo is captured now, so the OK handler edits this object even if positionMore
        // changes while the dialog is open.
        final Photo photo = data.get(positionMore);
        final Dialog dialogRename = new Dialog(context);
        dialogRename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRename.setContentView(R.layout.dialog_rename_book);
        // Outside taps do not close the dialog; Cancel, the back key or a rename attempt that
        // passed the checks do.
        dialogRename.setCanceledOnTouchOutside(false);
        TextView tvRename = dialogRename.findViewById(R.id.tvRename);
        tvRename.setText(context.getString(R.string.please_enter_title));

        final EditText text = dialogRename.findViewById(R.id.edtRename);
        text.setText(photo.getName());
        // PDFUtil.filter limits what can be typed; the name is also trimmed and checked on OK.
        text.setFilters(new InputFilter[]{PDFUtil.filter});
        TextView tvRenameCancel = dialogRename.findViewById(R.id.tvRenameCancel);
        TextView tvRenameOk = dialogRename.findViewById(R.id.tvRenameOk);
        tvRenameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRename.dismiss();
            }
        });
        tvRenameOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order on the trimmed text: blank, then longer than 100 characters;
                // either keeps the dialog open with a toast. E.g. "  a  " trims to "a" and passes
                // both.
                if (text.getText() == null || text.getText().toString().trim().isEmpty())
                    Toast.makeText(context, R.string.name_cannot_blank, Toast.LENGTH_LONG).show();
                else if (text.getText().toString().trim().length() > 100)
                    Toast.makeText(context, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                else {
                    String newName = text.getText().toString().trim();

                    String oldPath = photo.getPath();
                    // The new name always gets a .jpg extension in the same folder, whatever the
                    // old extension was: /x/y/old.png renamed to new becomes /x/y/new.jpg.
                    String newPath = new File(oldPath).getParent() + File.separator + newName + ".jpg";

                    // Paths already in this list are checked, and so is the folder on disk, so a
                    // file missing from the list is not replaced; a change of case alone is let
                    // through, as storage that ignores case finds the photo itself there.
                    if (isFileExistsInAll(newPath)
                            || (!newPath.equalsIgnoreCase(oldPath) && new File(newPath).exists()))
                        Toast.makeText(context, R.string.file_name_exits, Toast.LENGTH_SHORT).show();
                    else {
                        // File.renameTo returns false rather than throwing; only on success are
                        // the Photo's name and path updated, the listener told and the media store
                        // asked to scan the new path. The dialog closes whether or not the rename
                        // worked.
                        if (new File(oldPath).renameTo(new File(newPath))) {
                            Toast.makeText(context, R.string.toast_file_renamed, Toast.LENGTH_LONG).show();
                            photo.setName(newName);
                            photo.setPath(newPath);
                            if (listener != null)
                                listener.onRename(positionMore);
                            PDFUtil.scanMediaStore(context, newPath);
                        } else
                            Toast.makeText(context, R.string.toast_file_not_renamed, Toast.LENGTH_LONG).show();
                        dialogRename.dismiss();
                    }
                }
            }
        });
        dialogRename.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialogRename.show();
    }

    /**
     * Exact, case-sensitive comparison of full paths against every photo in the list; an empty
     * list gives false.
     */
    private boolean isFileExistsInAll(String path) {
        for (int i = 0; i < data.size(); i++)
            if (data.get(i).getPath().equals(path)) return true;

        return false;
    }

    /**
     * Shows name, path, size and formatted creation time, with a thumbnail loaded with the same
     * uncached options as the rows; the close icon dismisses it.
     */
    private void detail() {
        Photo photo = data.get(positionMore);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deitail);

        TextView tvDetailTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvDetailPath = dialog.findViewById(R.id.tvDetailPath);
        TextView tvDetailSize = dialog.findViewById(R.id.tvDetailSize);
        TextView tvDetailCreateTime = dialog.findViewById(R.id.tvDetailCreateTime);

        String title = context.getString(R.string.title) + ": " + photo.getName();
        String path = context.getString(R.string.path) + ": " + photo.getPath();
        String size = context.getString(R.string.size) + ": " + photo.getSize();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        String createTime = context.getString(R.string.create_time) + ": " + sdf.format(new Date(photo.getTime()));

        tvDetailTitle.setText(title);
        tvDetailPath.setText(path);
        tvDetailSize.setText(size);
        tvDetailCreateTime.setText(createTime);

        ImageView iconDialogDetail = dialog.findViewById(R.id.iconDialogDitail);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_pdf)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        File file = new File(photo.getPath());
        Glide.with(context)
                .load(file)
                .apply(options)
                .into(iconDialogDetail);

        ImageView ivCancelDetail = dialog.findViewById(R.id.ivCancelDetail);
        ivCancelDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Returns this adapter for chaining; passing null stops all three callbacks.
     */
    public ListPhotoAdapter setListener(ListPhotoAdapterListener listener) {
        this.listener = listener;
        return this;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTimePhoto, tvTitlePhoto;
        public ImageView ivIconPhoto, ivMorePhoto;
        /**
         * The row area that takes the long press opening the same menu as the more icon.
         */
        private View parent_adapter_photo;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIconPhoto = itemView.findViewById(R.id.ivIconPhoto);
            ivMorePhoto = itemView.findViewById(R.id.ivMorePhoto);
            tvTitlePhoto = itemView.findViewById(R.id.tvTitlePhoto);
            tvTimePhoto = itemView.findViewById(R.id.tvTimePhoto);
            parent_adapter_photo = itemView.findViewById(R.id.parent_adapter_photo);

            // Plain taps anywhere on the row open the photo editor.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The current adapter position, read at click time; it is NO_POSITION (-1) while the
            // row is being removed or rebound, and the tap is then ignored.
            int position_click = getAdapterPosition();
            if (position_click == RecyclerView.NO_POSITION)
                return;
            // The listener is told before the fragment is added.
            if (listener != null)
                listener.onItemClicked();

            // Any host that is not a ReaderActivity is cast to MainActivity, so the adapter's
            // context must be one of those two.
            EditPhotoFragment editPhoto = EditPhotoFragment.newInstance(data.get(position_click).getPath(), data.get(position_click).getName());
            // Opened from the reader, the photo goes to the reader's fragment container.
            if (context instanceof ReaderActivity) {
                ((ReaderActivity) context).addFragment(R.id.layoutReaderFragment, editPhoto);
            } else {
                ((MainActivity) context).addFragment(R.id.myLayout, editPhoto);
            }
        }
    }

    /**
     * onDelete and onRename receive positionMore only after the file operation succeeded;
     * onItemClicked carries no position.
     */
    public interface ListPhotoAdapterListener {
        void onItemClicked();

        void onDelete(int position);

        void onRename(int position);
    }
}
