/*
 * Shows a list of Bookmark records in a RecyclerView, one row each with the page name, a localized
 * page label and the creation time, and reports taps through OnAdapterListPageListener. The
 * adapter reads the caller's list directly, so changes to that list appear here once the adapter
 * is notified. A tap on the row goes to onAdapterListPageClicked, and a tap on the more view goes
 * to onMoreListPageClicked together with that view. Both pass the position current at tap time and
 * do nothing while no listener is set.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.Bookmark;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListPageAdapter extends RecyclerView.Adapter<ListPageAdapter.ViewHolder> {

    private static final String TAG = "ListPageAdapter";

    /**
     * Kept by reference, not copied, so getItemCount and binding always read the caller's current
     * contents.
     */
    private ArrayList<Bookmark> data;
    private Context context;

    /**
     * Stays null until setListener is called; both click paths check it and drop the tap while it
     * is null.
     */
    private OnAdapterListPageListener listener = null;

    public ListPageAdapter(Context context, ArrayList<Bookmark> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ListPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the row's layout params apply.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_list_page, parent, false);
        return new ListPageAdapter.ViewHolder(view);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ListPageAdapter.ViewHolder holder, final int position) {
        Bookmark bookmark = data.get(position);
        holder.tvTitleBookmarkChild.setText(bookmark.getNamePage());

        //set page
        String page = context.getResources().getString(R.string.page) + " " + String.valueOf(bookmark.getNumPage());
        // The label is the localized page word, a space and the number, e.g. a page string of Page
        // and getNumPage of 12 give "Page 12".
        holder.tvNumPageAdapterPage.setText(page);

        //time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm:ss", Locale.getDefault());
        // getCreateTime is read as milliseconds since the epoch and shown in the default locale
        // and time zone, with hours 00 to 23.
        Date resultDate = new Date(bookmark.getCreateTime());
        holder.tvTimeBookmarkChild.setText(sdf.format(resultDate));

        // The position is read at click time, as for the row tap, so it follows inserts and
        // removals made without a rebind; NO_POSITION (the row is being removed) is ignored.
        holder.ivMoreAdapterPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = holder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION)
                    listener.onMoreListPageClicked(current, holder.ivMoreAdapterPage);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Returns this adapter so the call can be chained after the constructor; passing null turns
     * click reporting off.
     */
    public ListPageAdapter setListener(OnAdapterListPageListener listener) {
        this.listener = listener;
        return this;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTimeBookmarkChild, tvTitleBookmarkChild, tvNumPageAdapterPage;
        public View ivMoreAdapterPage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivMoreAdapterPage = itemView.findViewById(R.id.ivMoreAdapterPage);
            tvTitleBookmarkChild = itemView.findViewById(R.id.tvTitleBookmarkChild);
            tvNumPageAdapterPage = itemView.findViewById(R.id.tvNumPageAdapterPage);
            tvTimeBookmarkChild = itemView.findViewById(R.id.tvTimeBookmarkChild);

            // The whole row is the click target; the more view gets its own listener on every bind
            // instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at click time so it reflects the current row; it is NO_POSITION (-1) while
            // the row is being removed, and the tap is then ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            if (listener != null)
                listener.onAdapterListPageClicked(position);
        }
    }

    /**
     * Positions passed to both callbacks index the bookmark list given to the constructor.
     */
    public interface OnAdapterListPageListener {
        void onAdapterListPageClicked(int position);

        void onMoreListPageClicked(int position, View view);
    }
}
