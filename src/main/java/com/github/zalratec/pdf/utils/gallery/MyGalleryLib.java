package com.github.zalratec.pdf.utils.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bs.reader.pdfviewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

/**
 * A plain image picker: a dialog with a grid of the images found on external storage. OK hands
 * the chosen images (in the order they were tapped) to the callback; Cancel closes the dialog
 * without calling it.
 */
public class MyGalleryLib {

    private static final String[] IMAGE_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp"};

    /**
     * When external storage cannot be listed, the callback's error method is called and no dialog
     * is shown. With multiSelect false, tapping an image replaces the earlier choice.
     */
    public static void display(Activity activity, final boolean multiSelect,
                               final GalleryFinal.OnHanlderResultCallback callback, final int requestCode) {
        File root = Environment.getExternalStorageDirectory();
        // listFiles returns null when the directory cannot be read, so this check covers the whole
        // scan.
        if (root == null || root.listFiles() == null) {
            callback.onHanlderFailure(requestCode, activity.getString(R.string.gallery_storage_unavailable));
            return;
        }
        final ArrayList<File> images = new ArrayList<>();
        // The whole tree is scanned on the calling thread before the dialog appears, so the time
        // grows with the number of files.
        findImages(root, images);
        // newest first
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Long.compare avoids the overflow that subtracting timestamps can cause.
                // Collections.sort is stable, so files with equal times keep their scan order.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_gallery);
        // Outside taps do not close the dialog. Back still does, like Cancel, without calling the
        // callback.
        dialog.setCanceledOnTouchOutside(false);
        RecyclerView rvGallery = (RecyclerView) dialog.findViewById(R.id.rvGallery);
        TextView tvEmpty = (TextView) dialog.findViewById(R.id.tvGalleryEmpty);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvGalleryCancel);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tvGalleryOk);

        final GalleryAdapter adapter = new GalleryAdapter(activity, images, multiSelect);
        rvGallery.setLayoutManager(new GridLayoutManager(activity, 3));
        rvGallery.setAdapter(adapter);
        if (images.isEmpty()) {
            rvGallery.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Paths are passed in tap order. With nothing chosen, the callback still runs with
                // an empty list.
                ArrayList<PhotoInfo> result = new ArrayList<>();
                for (String path : adapter.chosen) {
                    result.add(new PhotoInfo(path));
                }
                callback.onHanlderSuccess(requestCode, result);
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    /**
     * Collects the image files under dir, skipping hidden files and folders.
     */
    private static void findImages(File dir, ArrayList<File> images) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            // Anything whose name starts with a dot is skipped, file or folder, so hidden folders
            // are never descended into.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                findImages(f, images);
            } else {
                // The name is lowercased so .JPG and .Png match too. Only the name is checked, not
                // the contents.
                String name = f.getName().toLowerCase();
                for (String extension : IMAGE_EXTENSIONS) {
                    if (name.endsWith(extension)) {
                        images.add(f);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A grid of thumbnails with one checkbox each. A tap anywhere on the item toggles that path in
     * chosen, and the checkbox shows it.
     */
    private static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private Context context;
        private ArrayList<File> images;
        private boolean multiSelect;
        /**
         * Absolute paths in tap order. In single select it holds at most one.
         */
        private ArrayList<String> chosen = new ArrayList<>();

        GalleryAdapter(Context context, ArrayList<File> images, boolean multiSelect) {
            this.context = context;
            // Shares the caller's list, which is sorted before the adapter is built.
            this.images = images;
            this.multiSelect = multiSelect;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_gallery, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            File image = images.get(i);
            Glide.with(context).load(image).into(viewHolder.ivGalleryImage);
            // The checkbox is set on every bind because holders are recycled across positions.
            viewHolder.cbGallery.setChecked(chosen.contains(image.getAbsolutePath()));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView ivGalleryImage;
            CheckBox cbGallery;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivGalleryImage = itemView.findViewById(R.id.ivGalleryImage);
                cbGallery = itemView.findViewById(R.id.cbGallery);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Only the changed items are redrawn: a full notifyDataSetChanged would leave every
                // holder without an adapter position (-1) until the next layout, so a second tap
                // before it would fail.
                int position = getAdapterPosition();
                String path = images.get(position).getAbsolutePath();
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else {
                    if (!multiSelect && !chosen.isEmpty()) {
                        // The previous single choice is looked up by its path and redrawn
                        // unchecked once chosen is cleared.
                        notifyItemChanged(images.indexOf(new File(chosen.get(0))));
                        chosen.clear();
                    }
                    chosen.add(path);
                }
                notifyItemChanged(position);
            }
        }
    }
}
