/*
 * Binds a list of CategoryModel entries to rows that show only each category's board name. getView
 * either inflates a new row or reuses a recycled one, then looks up its text view and stores it in
 * a CategoryHolder kept as the view's tag. initCategorySections then writes the name into that
 * view. The list is held by reference, so count, items and rows all follow whatever list was last
 * passed in.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.ui.activity.adapter.holder.CategoryHolder;
import com.brasanix.gallery.android.util.MCGalleryResource;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Read directly by getCount, getItem and getView, so changes to this list show up on the next
     * redraw.
     */
    private List<CategoryModel> categoryModels;
    private MCGalleryResource galleryResource;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<CategoryModel> categoryModels, MCGalleryResource galleryResource) {
        super();

        this.inflater = LayoutInflater.from(context);
        this.categoryModels = categoryModels;
        this.galleryResource = galleryResource;
    }

    public int getCount() {
        return categoryModels.size();
    }

    public Object getItem(int position) {
        return categoryModels.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply the index, so ids are not stable if the list is reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        final CategoryModel categoryModel = categoryModels.get(position);
        CategoryHolder holder = null;

        // A null convertView means no recycled row is available, so a fresh row is inflated and
        // tagged with a new holder.
        if (convertView == null) {

            convertView = inflater.inflate(galleryResource.getLayoutId("mc_gallery_upload_picture_activity_item"), null);
            holder = new CategoryHolder();
            initCategoryListAdapter(convertView, holder);
            convertView.setTag(holder);

        } else {

            try {

                // The text view is looked up again even on reuse, so the holder always points into
                // this row.
                holder = (CategoryHolder) convertView.getTag();
                initCategoryListAdapter(convertView, holder);

            } catch (ClassCastException e) {

                convertView = inflater.inflate(galleryResource.getLayoutId("mc_gallery_upload_picture_activity_item"), null);
                holder = new CategoryHolder();
                initCategoryListAdapter(convertView, holder);
                convertView.setTag(holder);
            }
        }

        initCategorySections(holder, categoryModel, position);
        return convertView;
    }

    private void initCategoryListAdapter(View convertView, CategoryHolder holder) {

        holder.setCategoryText((TextView) convertView
                .findViewById(galleryResource.getViewId("mc_gallery_category_item_text")));
    }

    private void initCategorySections(CategoryHolder holder, CategoryModel categoryModel, int position) {

        TextView categoryText = holder.getCategoryText();

        categoryText.setText(categoryModel.getBoardName());
    }

    public List<CategoryModel> getCategoryModels() {

        return categoryModels;
    }

    /**
     * Swaps the list without notifying the list view; a caller must call notifyDataSetChanged for
     * the rows to redraw.
     */
    public void setCategoryModels(List<CategoryModel> categoryModels) {

        this.categoryModels = categoryModels;
    }
}
