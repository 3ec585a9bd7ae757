/*
 * Shows bookmarks in a RecyclerView, where each row has the file name, a thumbnail and a more
 * button, and reports taps to an optional OnAdapterListBookmarkListener set through setListener.
 * The thumbnail comes from the app cache directory when a JPEG named after the bookmark's file
 * path exists there. Otherwise a PDF icon is shown and the overlay image is hidden. Row taps and
 * more-button taps go to two separate listener methods, and both receive an index into data.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.Bookmark;

import java.io.File;
import java.util.ArrayList;

public class ListBookmarkAdapter extends RecyclerView.Adapter<ListBookmarkAdapter.ViewHolder> {

    private static final String TAG = "ListBookmarkAdapter";
    private Context context;
    private ArrayList<Bookmark> data;
    /**
     * Null until setListener is called; every click checks it, so taps made before then are
     * ignored.
     */
    private OnAdapterListBookmarkListener listener = null;

    public ListBookmarkAdapter(Context context, ArrayList<Bookmark> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_list_bookmark, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        Bookmark bookmark = data.get(position);
        viewHolder.tvTitleBookmark.setText(bookmark.getFileName());
        // This listener is created at bind time and captures the bound position, whereas the row
        // click asks the holder for its position when tapped.
        viewHolder.ivMoreListBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreListBookmarkClicked(position);
                }
            }
        });

        // Glide's disk and memory caches are both turned off, so a thumbnail rewritten under the
        // same file name is read again instead of being served stale; the PDF icon shows while
        // loading.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_pdf)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        // Thumbnails are cached under the PDF path with "/" replaced by "?"
        String path = wrapPathPdfToNameThumb(bookmark.getFilePath());
        // For example, /sdcard/a.pdf becomes ?sdcard?a.pdf and is looked up as ?sdcard?a.pdf.jpg
        // inside the cache directory.
        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + path + ".jpg");
        if (cacheFile.exists()) {
            Glide.with(context).load(cacheFile).apply(options).into(viewHolder.ivIconBookmark);
            // The overlay is shown only over a real thumbnail. Both branches set it because a
            // recycled holder may come from a row in the other state.
            viewHolder.ivAlphaBookmark.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(R.drawable.ic_pdf).apply(options).into(viewHolder.ivIconBookmark);
            viewHolder.ivAlphaBookmark.setVisibility(View.GONE);
        }
    }

    /**
     * Every slash is replaced, so the whole path becomes a single file name directly inside the
     * cache directory.
     */
    private String wrapPathPdfToNameThumb(String pathPDF) {
        return pathPDF.replace("/", "?");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivIconBookmark;
        public ImageView ivMoreListBookmark;
        public TextView tvTitleBookmark;
        public ImageView ivAlphaBookmark;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIconBookmark = itemView.findViewById(R.id.ivIconBookmark);
            ivMoreListBookmark = itemView.findViewById(R.id.ivMoreListBookmark);
            tvTitleBookmark = itemView.findViewById(R.id.tvTitleBookmark);
            ivAlphaBookmark = itemView.findViewById(R.id.ivAlphaBookmark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // NO_POSITION means the holder no longer stands for an item in the adapter, so the tap
            // is dropped.
            if (position == RecyclerView.NO_POSITION)
                return;
            if (listener != null) {
                listener.onAdapterListBookmarkClicked(position);
            }
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ListBookmarkAdapter setListener(OnAdapterListBookmarkListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAdapterListBookmarkListener {
        void onAdapterListBookmarkClicked(int position);

        void onMoreListBookmarkClicked(int position);
    }
}
