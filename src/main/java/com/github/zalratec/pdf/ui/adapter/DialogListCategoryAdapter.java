/*
 * Shows category names in a dialog and, when one is tapped, closes the dialog and files one PDF
 * under that category through PDFUtil.addFilePdfToCategory. The dialog and the PDF are fixed at
 * construction, so an instance serves a single add-to-category action. Binding sets only the
 * title, and the click handler reads the category name from the same list by the holder's current
 * adapter position.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.PDF;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.util.ArrayList;

public class DialogListCategoryAdapter extends RecyclerView.Adapter<DialogListCategoryAdapter.ViewHolder> {

    private Context context;
    private ArrayList<String> data;
    /**
     * The same PDF is added whichever category row is tapped.
     */
    private PDF fileAdd;
    /**
     * Dismissed inside the row click, before the category is applied.
     */
    private Dialog dialog;

    public DialogListCategoryAdapter(ArrayList<String> data, Context context, PDF fileAdd, Dialog dialog) {
        this.data = data;
        this.context = context;
        this.fileAdd = fileAdd;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_list_category, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        String title = data.get(i);
        viewHolder.tvTitle.setText(title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvDialogTitleCategory);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens rather than captured at bind time, so it
            // follows the holder's current place in the list.
            final int position = getAdapterPosition();
            dialog.dismiss();
            String category = data.get(position);
            PDFUtil.addFilePdfToCategory(context, category, fileAdd);
        }
    }

}
