/*
 * Lists FileItem entries, with each row showing an icon loaded by Glide from getIcon and the
 * item's name. A row tap passes its position to an optional OnAdapterChooseFileListener. The
 * adapter keeps the list reference given to the constructor, so the caller owns the data and must
 * notify the adapter when it changes. The listener can be attached later through the chainable
 * setListener, because each tap reads the field at that moment.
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

public class ListChooseFileAdapter extends RecyclerView.Adapter<ListChooseFileAdapter.ViewHolder> {

    private static final String TAG = "ListChooseFileAdapter";

    private Context context;
    private ArrayList<FileItem> data;
    /**
     * Null until setListener is called; taps made before then do nothing.
     */
    private OnAdapterChooseFileListener listener = null;

    public ListChooseFileAdapter(Context context, ArrayList<FileItem> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_list_choose_file, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder
            , int i) {
        FileItem file = data.get(i);
        // Loading into the view replaces any earlier Glide request on it, so a recycled row does
        // not end up with a previous item's icon.
        Glide.with(context).load(file.getIcon()).into(viewHolder.ivIconFile);
        viewHolder.tvNameFile.setText(file.getName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public ListChooseFileAdapter setListener(OnAdapterChooseFileListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnAdapterChooseFileListener {
        /**
         * Receives an index into the list passed to the constructor.
         */
        void onAdapterChooseFileCliked(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivIconFile;
        public TextView tvNameFile;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIconFile = itemView.findViewById(R.id.ivIconFile);
            tvNameFile = itemView.findViewById(R.id.tvNameFile);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time; NO_POSITION, returned when the item has left the
            // adapter, ends the handler before the listener is reached.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            if (listener != null) {
                listener.onAdapterChooseFileCliked(position);
            }
        }
    }
}
