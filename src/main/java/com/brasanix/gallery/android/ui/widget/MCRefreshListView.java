/*
 * Adds one clickable footer to a ListView that shows a load-more prompt, a loading spinner with
 * text, or a loaded message, driven by an int state held in mfooterState. The footer is inflated
 * once in every constructor and starts hidden. Callers attach it with addFooterView, then move it
 * through the states with onFooterReady/onFooterMore, onFooterLoadIng and onFooterLoaded, which
 * all go through updateFooterState. A tap reaches the registered onFooterListener only while the
 * state is FOOTER_MORE, so switching to FOOTER_LOADING blocks repeated load requests until the
 * state returns to FOOTER_MORE.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.util.MCGalleryResource;

public class MCRefreshListView extends ListView{

    public static final int REFRESH_LIST_SHARE_MODE = Context.MODE_PRIVATE;
    public static final String REFRESH_LIST_SHARE_NAME = "RefreshListSharedName";
    /**
     * Footer states stored in mfooterState; only these four values change the footer's views in
     * updateFooterState.
     */
    public static final int FOOTER_INIT = 10;
    public static final int FOOTER_MORE = 11;
    public static final int FOOTER_LOADING = 12;
    public static final int FOOTER_LOADED = 13;

    private Context context;

    private TextView mFooterTextView;
    private RelativeLayout mFooterRefreshView;
    private RelativeLayout mFooterLoadingView;
    private MCProgressBar mProgressBar;
    private LayoutInflater mInflater;
    private MCGalleryResource galleryResource;
    private onFooterListener mOnFooterListener;
    /**
     * Starts as FOOTER_INIT; setFooterContent and goneFooter change the views without touching
     * this, so click handling follows the last state that was set.
     */
    private int mfooterState = FOOTER_INIT;



    public MCRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFooterView();
    }

    public MCRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initFooterView();
    }

    public MCRefreshListView(Context context) {
        super(context);
        this.context = context;
        initFooterView();
    }

    private void initFooterView() {
		galleryResource = MCGalleryResource.getInstance(getContext());
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once per view; every footer method below works on this one layout and its three
		// child views.
		mFooterRefreshView = (RelativeLayout) mInflater.inflate(
				galleryResource.getLayoutId("mc_gallery_widget_footer_loading"), null);

		mFooterTextView = (TextView) mFooterRefreshView
				.findViewById(galleryResource.getViewId("mc_gallery_txt_loading"));
		mFooterLoadingView = (RelativeLayout) mFooterRefreshView
				.findViewById(galleryResource.getViewId("mc_gallery_loading_container"));
		mProgressBar = (MCProgressBar) mFooterRefreshView
				.findViewById(galleryResource.getViewId("mc_gallery_progress_bar"));
		mFooterRefreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps in any other state are ignored; in FOOTER_MORE a listener must already be
				// registered through setOnFooterListener, since it is called without a null check.
				if (mfooterState == FOOTER_MORE) {
					mOnFooterListener.onLoadMore();
				}
			}
		});

		// The footer begins hidden, because FOOTER_INIT sets it GONE, until a state that shows it
		// is applied.
		updateFooterState(FOOTER_INIT);
	}

    /**
     * Must be called for the footer to appear in the list at all; the constructors only create it.
     */
    public void addFooterView() {
        addFooterView(mFooterRefreshView);
    }

    /**
     * Same effect as onFooterMore, since FOOTER_MORE also sets the footer VISIBLE.
     */
    public void setFooterVisible() {
        mFooterRefreshView.setVisibility(View.VISIBLE);
        updateFooterState(FOOTER_MORE);
    }

    public void onFooterReady() {
        updateFooterState(FOOTER_MORE);
    }

    public void onFooterLoadIng() {
        updateFooterState(FOOTER_LOADING);
    }

    public void onFooterLoaded() {
        updateFooterState(FOOTER_LOADED);
    }

    public void onFooterMore() {
        updateFooterState(FOOTER_MORE);
    }

    /**
     * Hides the footer but leaves mfooterState as it was, so a later updateFooterState with a
     * visible state shows it again.
     */
    public void goneFooter() {
        mFooterRefreshView.setVisibility(View.GONE);
    }

    /**
     * Stores the state first, then rebuilds the footer: MORE and LOADED show only text with the
     * progress bar stopped, and LOADING shows text plus the spinner container. A value outside the
     * four constants is stored but changes no view.
     */
    public void updateFooterState(int footerState) {
        mfooterState = footerState;
        switch(mfooterState) {
        case FOOTER_INIT:
            mFooterRefreshView.setVisibility(View.GONE);
            break;
        case FOOTER_MORE:
            mFooterRefreshView.setVisibility(View.VISIBLE);
            mFooterTextView.setVisibility(View.VISIBLE);
            mFooterTextView.setText(context.getString(galleryResource.getStringId("mc_gallery_more")));
            mFooterLoadingView.setVisibility(View.GONE);
            mProgressBar.stop();
            break;
        case FOOTER_LOADING:
            mFooterRefreshView.setVisibility(View.VISIBLE);
            mFooterTextView.setVisibility(View.VISIBLE);
            mFooterTextView.setText(context.getString(galleryResource.getStringId("mc_gallery_doing_update")));
            mFooterLoadingView.setVisibility(View.VISIBLE);
            mProgressBar.show();
            break;
        case FOOTER_LOADED:
            mFooterRefreshView.setVisibility(View.VISIBLE);
            mFooterTextView.setVisibility(View.VISIBLE);
            mFooterTextView.setText(context.getString(galleryResource.getStringId("mc_gallery_loaded")));
            mFooterLoadingView.setVisibility(View.GONE);
            mProgressBar.stop();
            break;
        }
    }

    /**
     * Shows custom text in the MORE/LOADED layout without changing mfooterState; for example,
     * after onFooterLoaded a tap still does nothing.
     */
    public void setFooterContent(String content) {
        mFooterRefreshView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setText(content);
        mFooterLoadingView.setVisibility(View.GONE);
        mProgressBar.stop();

    }

    /**
     * Takes a string resource ID, which TextView.setText(int) resolves; otherwise this matches the
     * String variant.
     */
    public void setFooterContent(int stringId) {
        mFooterRefreshView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setText(stringId);
        mFooterLoadingView.setVisibility(View.GONE);
        mProgressBar.stop();
    }

    public void setOnFooterListener(onFooterListener onFooterListener) {
        mOnFooterListener = onFooterListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Replaces only the top padding and keeps the left, right and bottom padding as they are.
     */
    public void addFooterTopPadding(int padding) {
        mFooterRefreshView.setPadding(
                mFooterRefreshView.getPaddingLeft(), 
                padding, 
                mFooterRefreshView.getPaddingRight(), 
                mFooterRefreshView.getPaddingBottom());
        mFooterRefreshView.invalidate();
    }

    public interface onFooterListener{
        public void onLoadMore();
    }
}
