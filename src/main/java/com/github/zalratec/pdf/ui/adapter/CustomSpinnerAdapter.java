/*
 * Supplies the rows of a spinner from a list of SpinnerItem, with each row showing the item's icon
 * and text from the adapter_spinner layout. Rows are recycled through a ViewHolder stored as the
 * view's tag, so inflation and findViewById run only when the spinner has no view to reuse. When
 * idSpinner equals Constant.ID_SPINER_FONT, getView maps the row position to a font path, and
 * typeface loads that font from the app assets after subString trims the path's first segment. For
 * that reason the order of the data list must match the order of the cases in the switch.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.bean.SpinnerItem;
import com.github.zalratec.pdf.common.Constant;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to reach the AssetManager that the font previews load from.
     */
    private Context context;
    /**
     * The constructor stores the caller's list reference, so getCount and getView always read the
     * caller's current contents.
     */
    private ArrayList<SpinnerItem> data;
    /**
     * Compared with Constant.ID_SPINER_FONT to decide whether rows get font previews; any other
     * value skips all typeface calls.
     */
    private int idSpinner;

    public CustomSpinnerAdapter(Context context, ArrayList<SpinnerItem> data, int idSpinner) {
        this.context = context;
        this.data = data;
        this.idSpinner = idSpinner;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    @SuppressLint("ViewHolder")
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no row to recycle, so a new one is inflated with attachToRoot
        // false, leaving the spinner to attach it, and its child views are cached in the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_spinner, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = view.findViewById(R.id.ivIconSpinner);
            viewHolder.tv = view.findViewById(R.id.tvSpinner);
            view.setTag(viewHolder);
        } else {
            // This cast relies on every view handed back having been made by this method, which
            // always sets a ViewHolder tag.
            viewHolder = (ViewHolder) view.getTag();
        }
        SpinnerItem spinnerItem = data.get(i);
        viewHolder.icon.setImageResource(spinnerItem.getIcon());
        viewHolder.tv.setText(spinnerItem.getText());
        // Spinner of unicode fonts: preview each entry in its own typeface
        if (idSpinner == Constant.ID_SPINER_FONT) {
            // Only positions 0 to 19 have a case, so any later position makes no typeface call.
            switch (i) {
                case 0:
                    // For example, position 0 passes "assets/fonts/Arial.ttf", which subString
                    // shortens to "fonts/Arial.ttf" before the asset is opened.
                    typeface("assets/fonts/Arial.ttf", viewHolder);
                    break;
                case 1:
                    typeface("assets/unicode/UVNAiCap_B.TTF", viewHolder);
                    break;
                case 2:
                    typeface("assets/unicode/UVNAiCapNhe.TTF", viewHolder);
                    break;
                case 3:
                    typeface("assets/unicode/UVNAnhHai_BI.TTF", viewHolder);
                    break;
                case 4:
                    typeface("assets/unicode/UVNAnhHai_I.TTF", viewHolder);
                    break;
                case 5:
                    typeface("assets/unicode/UVNAnhSang.TTF", viewHolder);
                    break;
                case 6:
                    typeface("assets/unicode/UVNBachTuyetNang_I.TTF", viewHolder);
                    break;
                case 7:
                    typeface("assets/unicode/UVNBaiSau_R.TTF", viewHolder);
                    break;
                case 8:
                    typeface("assets/unicode/UVNBaLe.TTF", viewHolder);
                    break;
                case 9:
                    typeface("assets/unicode/UVNBanhMi.TTF", viewHolder);
                    break;
                case 10:
                    typeface("assets/unicode/UVNBayBuom_B.TTF", viewHolder);
                    break;
                case 11:
                    typeface("assets/unicode/UVNBoQuen.TTF", viewHolder);
                    break;
                case 12:
                    typeface("assets/unicode/UVNBuiDoi.TTF", viewHolder);
                    break;
                case 13:
                    typeface("assets/unicode/UVNButLong1.TTF", viewHolder);
                    break;
                case 14:
                    typeface("assets/unicode/UVNCoDien_B.TTF", viewHolder);
                    break;
                case 15:
                    typeface("assets/unicode/UVNGiayTrang_R.TTF", viewHolder);
                    break;
                case 16:
                    typeface("assets/unicode/UVNHOAKY.TTF", viewHolder);
                    break;
                case 17:
                    typeface("assets/unicode/UVNMinhMap.TTF", viewHolder);
                    break;
                case 18:
                    typeface("assets/unicode/UVNThayGiaoNhe_R.TTF", viewHolder);
                    break;
                case 19:
                    typeface("assets/unicode/UVNThuTu.TTF", viewHolder);
                    break;
            }
        }
        return view;
    }

    /**
     * Holds one row's icon and text views so a rebind does not search the view hierarchy again.
     */
    public class ViewHolder {
        ImageView icon;
        TextView tv;
    }

    /**
     * Creates a new Typeface from the asset on every call, so each bind of a font row reads the
     * font file again; Typeface.createFromAsset throws if no asset exists at that path.
     */
    private void typeface(String path, ViewHolder viewHolder) {
        Typeface fontUnicode = Typeface.createFromAsset(context.getAssets(), subString(path));
        viewHolder.tv.setTypeface(fontUnicode);
    }

    // Strips the leading "assets/" segment so the path is relative to the asset root
    private String subString(String fullPath) {
        // Only the first slash is found, so "assets/unicode/UVNBaLe.TTF" becomes
        // "unicode/UVNBaLe.TTF"; a path with no slash gives index -1 and comes back whole.
        int index = fullPath.indexOf("/");
        return fullPath.substring(index + 1);
    }

}
