/*
 * Manages a list of category names kept by PDFUtil. LoadCategoriesTask fetches the names on a
 * worker thread into listCategory, which the inner ListCategoryAdapter shares. Every create,
 * rename and delete reloads through a new task. Creation starts from the fab or the empty-state
 * layout. Rename and delete come from each row's popup menu, and tapping a row opens
 * FileOfCategoryFragment for that name. A full-screen ad helper is loaded during view setup and
 * shown from the ad icon and on some row taps.
 */
package com.github.zalratec.pdf.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bs.reader.pdfviewer.R;
import com.bsoft.core.FullAdHelper;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.ui.activity.MainActivity;
import com.github.zalratec.pdf.utils.AppUtil;
import com.github.zalratec.pdf.utils.KeyboardUtil;
import com.github.zalratec.pdf.utils.PDFUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private FloatingActionButton fabCategory;
    private SwipeRefreshLayout swipe;
    private View parentCategory, layoutCreateCategory;
    private ImageView ivHideCategory, ivADsCategory;
    private RecyclerView recyclerView;
    private ArrayList<String> listCategory = new ArrayList<>();
    private ListCategoryAdapter adapter;
    private FrameLayout admob_category;

    /**
     * Null until initAdmob runs from setUpViews. showFullAds checks for null, so an earlier call
     * does nothing.
     */
    private FullAdHelper admobFullHelper = null;

    private void showFullAds() {
        if (admobFullHelper != null) {
            admobFullHelper.show();
        }
    }

    private void initAdmob() {
        // Auto-show is turned off, so the ad appears only through showFullAds. Loading starts here
        // during view setup, before any tap can ask for it.
        admobFullHelper = FullAdHelper.create(getContext())
                .setEnabled(true)
                .setAdUnitId(getString(R.string.full_admob))
                .setAutoShow(false);
        admobFullHelper.load();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUpViews must run first, because setListener attaches listeners to the views it finds.
        setUpViews(view);
        setListener();
    }

    private void setUpViews(View view) {
        admob_category = view.findViewById(R.id.admob_category);
        AppUtil.initAd(mContext, admob_category);
        initAdmob();
        parentCategory = view.findViewById(R.id.parentCategory);
        layoutCreateCategory = view.findViewById(R.id.layoutCreateCategory);
        ivHideCategory = view.findViewById(R.id.ivHideCategory);
        ivADsCategory = view.findViewById(R.id.ivADsCategory);
        fabCategory = view.findViewById(R.id.fabCategory);
        recyclerView = view.findViewById(R.id.rvCategory);
        swipe = view.findViewById(R.id.swipeCategory);
        // The adapter gets the same listCategory object that showCategories refills, so one
        // adapter serves every reload.
        adapter = new ListCategoryAdapter(listCategory);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
        // Initial load. The adapter is already attached, so the results appear as soon as
        // onPostExecute runs.
        new LoadCategoriesTask().execute();
    }

    private void setListener() {
        // parentCategory has no case in onClick. Its clicks are consumed with no action, so taps
        // do not reach views underneath.
        parentCategory.setOnClickListener(this);
        ivADsCategory.setOnClickListener(this);
        ivHideCategory.setOnClickListener(this);
        layoutCreateCategory.setOnClickListener(this);
        fabCategory.setOnClickListener(this);
        swipe.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Hide the button while scrolling down
                if (dy <= 0) {
                    fabCategory.setVisibility(View.VISIBLE);
                } else {
                    fabCategory.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // layoutCreateCategory and fabCategory both open the create dialog. showCategories makes
        // only one of them visible, depending on whether the list is empty.
        switch (view.getId()) {
            case R.id.layoutCreateCategory:
                showDialogCreateCategory();
                break;
            case R.id.ivHideCategory:
                mContext.onBackPressed();
                break;
            case R.id.ivADsCategory:
                showFullAds();
                break;
            case R.id.fabCategory:
                showDialogCreateCategory();
                break;
        }
    }

    @Override
    public void onRefresh() {
        new LoadCategoriesTask().execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadCategoriesTask extends AsyncTask<Void, Object, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe.setRefreshing(true);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Must return a non-null list, because showCategories passes the result straight to
            // addAll.
            return PDFUtil.getListCategory(mContext);
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            showCategories(strings);
        }

        protected void showCategories(ArrayList<String> strings) {
            swipe.setRefreshing(false);
            listCategory.clear();
            listCategory.addAll(strings);

            // With categories, the large create layout is hidden and the fab shown. With none, the
            // reverse. The scroll listener can still hide the fab afterwards.
            if (listCategory.size() > 0) {
                layoutCreateCategory.setVisibility(View.GONE);
                fabCategory.setVisibility(View.VISIBLE);
            } else {
                layoutCreateCategory.setVisibility(View.VISIBLE);
                fabCategory.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void showDialogCreateCategory() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rename_book);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvRename = dialog.findViewById(R.id.tvRename);
        TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
        TextView tvOk = dialog.findViewById(R.id.tvRenameOk);
        final EditText edtRename = dialog.findViewById(R.id.edtRename);
        // PDFUtil.filter limits what can be typed into the name field.
        edtRename.setFilters(new InputFilter[]{PDFUtil.filter});

        tvRename.setText(getString(R.string.please_enter_title));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is trimmed before every check. Example: "  Work  " becomes "Work" and
                // passes, while "   " becomes empty and gets the blank-name toast.
                String title = edtRename.getText().toString().trim();

                if (edtRename.getText() != null && !title.isEmpty()) {
                    // The limit counts trimmed characters: 100 is accepted, 101 is rejected.
                    if (title.length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    } else {
                        // createCategory returns a status string. Only the two codes tested below
                        // count as failure, and any other value is treated as success.
                        String result = PDFUtil.createCategory(mContext, title);
                        if (result.equals("CREATE_CATEGORY_ERROR")) {
                            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else if (result.equals("CREATE_CATEGORY_FOLDER_EXISTS")) {
                            Toast.makeText(mContext, mContext.getString(R.string.folder_name_exits), Toast.LENGTH_SHORT).show();
                        } else {
                            // On success the dialog closes, the keyboard hides and the list
                            // reloads. On either failure code the dialog stays open with the text
                            // kept for editing.
                            dialog.dismiss();
                            KeyboardUtil.hideKeyboard(mContext, edtRename);
                            Toast.makeText(mContext, mContext.getString(R.string.create_folder_succses), Toast.LENGTH_SHORT).show();
                            new LoadCategoriesTask().execute();
                        }
                    }
                } else {
                    Toast.makeText(mContext, R.string.name_cannot_blank, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();
    }

    private class ListCategoryAdapter extends RecyclerView.Adapter<ListCategoryAdapter.ViewHolder> {

        /**
         * The same object as the fragment's listCategory, filled by LoadCategoriesTask.
         */
        private ArrayList<String> categories;

        ListCategoryAdapter(ArrayList<String> categories) {
            this.categories = categories;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_list_category, viewGroup, false);
            return new ViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
            final String category = categories.get(position);
            viewHolder.tvTitle.setText(category);
            // The more button's menu, and so rename and delete, use the position captured when the
            // row was bound.
            viewHolder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemMenu(view, position);
                }
            });
        }


        @Override
        public int getItemCount() {
            return categories.size();
        }

        /**
         * The whole row is the click target for opening a category. ivMore gets its own listener
         * in onBindViewHolder, so the menu button does not trigger this handler.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView tvTitle;
            ImageView ivMore;

            public ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tvTitleCategory);
                ivMore = itemView.findViewById(R.id.ivMoreCategory);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition is NO_POSITION (-1) while the adapter is updating; the tap is
                // then ignored.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Show the full-screen ad on roughly half of the clicks
                if (System.currentTimeMillis() % 2 == 0) {
                    showFullAds();
                }
                ((MainActivity) mContext).addFragment(R.id.myLayout, FileOfCategoryFragment.newInstance(categories.get(pos)));
            }
        }

        private void showItemMenu(View v, final int position) {
            PopupMenu popupMenu = new PopupMenu(mContext, v);
            // Reuses the bookmark menu resource, where edit_bookmark means rename and
            // delete_bookmark means delete.
            popupMenu.getMenuInflater().inflate(R.menu.menu_more_bookmark, popupMenu.getMenu());
            // Force the popup to show menu icons through its internal helper
            try {
                // Scans PopupMenu's own declared fields for mPopup, makes it accessible and calls
                // the public setForceShowIcon(true) on the helper object it holds.
                Field[] fields = popupMenu.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popupMenu);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.edit_bookmark:
                            showRenameDialog(position);
                            return true;
                        case R.id.delete_bookmark:
                            showDeleteDialog(position);
                            return true;
                        // Every item click is reported as handled, and unknown ids do nothing.
                        default:
                            return true;
                    }
                }
            });
            popupMenu.show();
        }

        private void showRenameDialog(final int position) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rename_book);
            dialog.setCanceledOnTouchOutside(false);

            TextView tvRename = dialog.findViewById(R.id.tvRename);
            tvRename.setText(mContext.getString(R.string.please_enter_title));
            final EditText edtCategoryName = dialog.findViewById(R.id.edtRename);
            // Pre-filled with the current name so the user edits rather than retypes it.
            edtCategoryName.setText(categories.get(position));

            TextView tvCancel = dialog.findViewById(R.id.tvRenameCancel);
            TextView tvOk = dialog.findViewById(R.id.tvRenameOk);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty and length checks use the trimmed text, and the trimmed text is what
                    // is passed as the new name, as when creating.
                    if (edtCategoryName.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, getString(R.string.name_cannot_blank), Toast.LENGTH_SHORT).show();
                    } else if (edtCategoryName.getText().toString().trim().length() > 100) {
                        Toast.makeText(mContext, R.string.file_name_too_long, Toast.LENGTH_SHORT).show();
                    } else {
                        String oldName = categories.get(position);
                        String newName = edtCategoryName.getText().toString().trim();
                        // updateCategory returns the same status codes as createCategory and is
                        // checked the same way. On failure the dialog stays open.
                        String result = PDFUtil.updateCategory(mContext, oldName, newName);
                        if (result.equals("CREATE_CATEGORY_ERROR")) {
                            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                        } else if (result.equals("CREATE_CATEGORY_FOLDER_EXISTS")) {
                            Toast.makeText(mContext, mContext.getString(R.string.folder_name_exits), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            KeyboardUtil.hideKeyboard(mContext, edtCategoryName);
                            Toast.makeText(mContext, mContext.getString(R.string.rename_folder_succses), Toast.LENGTH_SHORT).show();
                            new LoadCategoriesTask().execute();
                        }
                    }
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.show();
        }

        private void showDeleteDialog(final int position) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Reuses the bookmark delete layout, replacing its question text with the
            // folder-delete question.
            dialog.setContentView(R.layout.dialog_question_delete_bookmark);
            dialog.setCanceledOnTouchOutside(false);

            TextView cancel = dialog.findViewById(R.id.deleteCancel);
            TextView ok = dialog.findViewById(R.id.deleteOK);
            TextView tvDeleteQuestion = dialog.findViewById(R.id.tvDeleteQuestion);

            tvDeleteQuestion.setText(mContext.getString(R.string.delete_folder_question));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The name is taken from categories with the bind-time position. The reload
                    // below then rebuilds the list from PDFUtil.
                    PDFUtil.deleteCategory(mContext, categories.get(position));
                    Toast.makeText(mContext, mContext.getString(R.string.delete_folder_succses), Toast.LENGTH_SHORT).show();
                    new LoadCategoriesTask().execute();
                }
            });
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
            dialog.show();
        }
    }
}
