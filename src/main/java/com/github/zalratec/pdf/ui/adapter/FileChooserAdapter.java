package com.github.zalratec.pdf.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.FileInfo;

import java.util.ArrayList;

/**
 * Rows of WebpageFileChooserActivity: folder or file icon and the name. The list is the
 * activity's own, refilled in place.
 */
public class FileChooserAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<FileInfo> fileLists;

    public FileChooserAdapter(Context context, ArrayList<FileInfo> fileLists) {
        this.inflater = LayoutInflater.from(context);
        this.fileLists = fileLists;
    }

    @Override
    public int getCount() {
        return fileLists.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return fileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets its ViewHolder as a tag and a recycled row reads it back, so findViewById
        // runs only once per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_file_chooser, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivFileChooserIcon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvFileChooserName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileInfo fileInfo = getItem(position);
        // Every branch sets the icon, including null for other files, so a recycled row never
        // keeps the icon of its previous item.
        if (fileInfo.isDirectory()) {
            holder.ivIcon.setImageResource(R.drawable.ic_document_folder);
        } else if (fileInfo.fileName.toLowerCase().endsWith(".pdf")) {
            holder.ivIcon.setImageResource(R.drawable.ic_pdf);
        } else {
            holder.ivIcon.setImageDrawable(null);
        }
        holder.tvName.setText(fileInfo.fileName);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }
}
