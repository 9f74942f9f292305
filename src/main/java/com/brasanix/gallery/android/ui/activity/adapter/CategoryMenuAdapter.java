/*
 * Backs a category menu in which each row is a button labelled with a category's board name. A
 * row's look follows the model's selected flag: the flag sets the button's selected state and
 * picks between two text colors. A click reports the row's position to a CategoryDelegate. The
 * delegate decides what selection means, and any change in the models appears only when the list
 * is redrawn. Rows are recycled through a CategoryMenuHolder stored as the view's tag.
 */
package com.brasanix.gallery.android.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.brasanix.gallery.android.model.CategoryModel;
import com.brasanix.gallery.android.ui.activity.adapter.holder.CategoryMenuHolder;
import com.brasanix.gallery.android.ui.delegate.CategoryDelegate;
import com.brasanix.gallery.android.util.MCGalleryResource;

import java.util.List;

public class CategoryMenuAdapter extends BaseAdapter {

    private List<CategoryModel> categoryModels;
    private LayoutInflater inflater;
    private MCGalleryResource galleryResource;
    private CategoryDelegate categoryDelegate;
    /**
     * Kept so resource colors can be resolved each time a row is bound.
     */
    private Context context;

    public CategoryMenuAdapter(Context context, List<CategoryModel> categoryModels, 
            MCGalleryResource galleryResource, CategoryDelegate categoryDelegate) {

        super();

        this.inflater = LayoutInflater.from(context);
        this.categoryModels = categoryModels;
        this.galleryResource = galleryResource;
        this.categoryDelegate = categoryDelegate;
        this.context = context;
    }

    public int getCount() {
        return categoryModels.size();
    }

    public Object getItem(int position) {
        return categoryModels.get(position);
    }

    /**
     * The item id is just the index, so ids are not stable if the list order changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every call rebinds the button's selected state, color, listener and text, because a recycled
     * row still carries the previous category's values.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final CategoryModel categoryModel = categoryModels.get(position);
        CategoryMenuHolder holder = null;

        // A null convertView means no row can be recycled, so a new one is inflated and tagged
        // with a new holder.
        if (convertView == null) {

            convertView = inflater.inflate(
                    galleryResource.getLayoutId("mc_gallery_home_page_category_menu_item"), null);
            holder = new CategoryMenuHolder();
            initCategoryMenuListAdapter(convertView, holder);
            convertView.setTag(holder);

        } else {

            try {

                // A recycled view tagged with another holder type throws here, and the catch below
                // builds a new row instead.
                holder = (CategoryMenuHolder) convertView.getTag();
                initCategoryMenuListAdapter(convertView, holder);

            } catch (ClassCastException e) {

                // This fallback inflates the layout named mc_forum_user_register_login_item, not
                // the menu item layout used above.
                convertView = inflater.inflate(
                        galleryResource.getLayoutId("mc_forum_user_register_login_item"), null);
                holder = new CategoryMenuHolder();
                initCategoryMenuListAdapter(convertView, holder);
                convertView.setTag(holder);
            }
        }

        initCategoryMenuSections(holder, categoryModel, position);
        return convertView;
    }

    private void initCategoryMenuListAdapter(View convertView, CategoryMenuHolder holder) {

        holder.setButton((Button) convertView.findViewById(galleryResource
                .getViewId("mc_gallery_category_menu_btn")));

    }

    /**
     * Both branches set the selected state and the text color. A recycled button must have both
     * reset, or it would keep the last row's highlight.
     */
    private void initCategoryMenuSections(CategoryMenuHolder holder, CategoryModel categoryModel,
            final int position) {

        Button button = holder.getButton();

        if (categoryModel.isSelected()) {
            // The selected state lets a state-list background on the button show the highlighted
            // look.
            button.setSelected(true);
            button.setTextColor(context.getResources().getColor(
                    galleryResource.getColorId("mc_gallery_category_selected_color")));
        } else {
            button.setSelected(false);
            button.setTextColor(context.getResources().getColor(
                    galleryResource.getColorId("mc_gallery_category_normal_color")));
        }

        // A new listener is attached on every bind, so the captured position always matches the
        // row now shown.
        button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only the index is passed on. Changing isSelected on the models and refreshing
                // the list is left to the delegate.
                categoryDelegate.getCategoryPosition(position);
            }
        });
        button.setText(categoryModel.getBoardName());
    }

    public List<CategoryModel> getCategoryModels() {

        return categoryModels;
    }

    /**
     * Replaces the list without notifying the view; call notifyDataSetChanged afterwards for the
     * menu to redraw.
     */
    public void setCategoryModels(List<CategoryModel> categoryModels) {

        this.categoryModels = categoryModels;
    }

}
