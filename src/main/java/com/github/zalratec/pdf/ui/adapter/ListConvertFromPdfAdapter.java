/*
 * Lists FileItem entries, each with an icon, a name and a more button, and reports two kinds of
 * taps to an optional OnAdapterListConvertFromPdfListener. A row tap passes the position read from
 * the holder when the tap happens. A more-button tap passes the position captured at bind time,
 * together with the button view itself, which a caller can use as an anchor. The listener lives in
 * a field and is looked up on every tap, so setListener may be called after rows are bound.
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
import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.FileItem;

import java.util.ArrayList;

public class ListConvertFromPdfAdapter extends RecyclerView.Adapter<ListConvertFromPdfAdapter.ViewHolder> {

    private static final String TAG = "ListConvertFromPdfAdapter";

    private Context context;
    private ArrayList<FileItem> data;
    /**
     * Null until setListener is called; both tap paths check it, so taps made before then are
     * ignored.
     */
    private OnAdapterListConvertFromPdfListener listener = null;

    public ListConvertFromPdfAdapter(Context context, ArrayList<FileItem> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_list_convert_from_pdf, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int i) {
        FileItem file = data.get(i);
        Glide.with(context).load(file.getIcon()).into(viewHolder.ivIconWord);
        viewHolder.tvTitleWord.setText(file.getName());
        // Each bind installs a new click listener that replaces the old one, so a recycled
        // holder's button reports the row it was last bound to.
        viewHolder.ivMoreWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passing ivMoreWord gives the listener the exact button that was tapped.
                    listener.onAdapterMoreListConvertFromPdfCliked(i, viewHolder.ivMoreWord);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public ListConvertFromPdfAdapter setListener(OnAdapterListConvertFromPdfListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAdapterListConvertFromPdfListener {
        void onAdapterListConvertFromPdfCliked(int position);

        /**
         * The view argument is the row's more button.
         */
        void onAdapterMoreListConvertFromPdfCliked(int position, View view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivIconWord;
        public TextView tvTitleWord;
        public ImageView ivMoreWord;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIconWord = itemView.findViewById(R.id.ivIconWord);
            tvTitleWord = itemView.findViewById(R.id.tvTitleWord);
            ivMoreWord = itemView.findViewById(R.id.ivMoreWord);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // NO_POSITION means the holder is no longer tied to an item in the adapter, so the tap
            // is dropped before the listener is called.
            if (position == RecyclerView.NO_POSITION)
                return;
            if (listener != null) {
                listener.onAdapterListConvertFromPdfCliked(position);
            }
        }
    }
}
