/*
 * Shows a ViewPager of two or three pages with one tab button per page. onCreateView inflates the
 * layout, collects the buttons in page order and wires their clicks to pages. onActivityCreated
 * builds the adapter with a page count taken from GalleryApplication.uploadAble and the handler
 * given through setHandler, then defers setAdapter to an AsyncTask. Tab highlighting follows page
 * changes through setSelectedTab, and onDestroyView removes the page fragments from the fragment
 * manager.
 */
package com.brasanix.gallery.android.ui.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brasanix.gallery.android.application.GalleryApplication;
import com.brasanix.gallery.android.ui.activity.adapter.MyFragmentAdapter;
import com.brasanix.gallery.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyFragment extends BaseFragment {
    private String TAG = "MyFragment";
    private RelativeLayout rootView;
    private ViewPager viewPager;
    private Button backBtn;
    private Button uploadBtn;
    private Button loveBtn;
    private Button commentsBtn;
    private List<Button> buttons;
    private MyFragmentAdapter adapter;

    /**
     * Only passed on to MyFragmentAdapter in onActivityCreated. setHandler must run before then
     * for the adapter to receive it; otherwise the adapter gets null.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, while the view may be built more than once, so
        // onCreateView clears and refills it each time.
        buttons = new ArrayList<Button>();
        MCLogUtil.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        MCLogUtil.e(TAG, "onCreateView");
        // Inflated with a null parent, so the layout is not attached here. The returned view is
        // handed to the fragment manager, which places it in the container.
        rootView =
                (RelativeLayout) inflater.inflate(
                        galleryResource.getLayoutId("mc_gallery_my_part_activity"), null);
        viewPager =
                (ViewPager) rootView.findViewById(galleryResource
                        .getViewId("mc_gallery_fall_wall_viewpager"));
        backBtn =
                (Button) rootView.findViewById(galleryResource
                        .getViewId("mc_gallery_back_btn"));
        uploadBtn =
                (Button) rootView.findViewById(galleryResource
                        .getViewId("mc_gallery_upload_btn"));
        loveBtn =
                (Button) rootView.findViewById(galleryResource
                        .getViewId("mc_gallery_love_btn"));
        commentsBtn =
                (Button) rootView.findViewById(galleryResource
                        .getViewId("mc_gallery_comments_btn"));
        // This order must match the page indices: love 0, comments 1, upload 2. setSelectedTab
        // relies on it. A view made anew drops the buttons of the old one.
        buttons.clear();
        buttons.add(loveBtn);
        buttons.add(commentsBtn);
        buttons.add(uploadBtn);
        initWidgetActions();
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MCLogUtil.e(TAG, "onActivityCreated");
        // With uploads off, the adapter gets 2 pages and the upload button is hidden. Upload is
        // the last page, index 2, so love stays at 0 and comments at 1 either way.
        if(GalleryApplication.uploadAble) {
            adapter = new MyFragmentAdapter(
                    getFragmentManager(), handler, 3);
        } 
        else {
            adapter = new MyFragmentAdapter(
                    getFragmentManager(), handler, 2);
            uploadBtn.setVisibility(View.GONE);
        }
        new setAdapterTask().execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MCLogUtil.e(TAG, "onDestroyView");
        // Removes each page fragment the adapter hands back, all in one transaction, so they do
        // not stay in the fragment manager after the view is gone. This needs the adapter built in
        // onActivityCreated.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for(int i = 0 ; i < adapter.getCount() ; i ++ ){
            Fragment f = adapter.getItem(i);
            if(f != null){
                ft.remove(f);
            }
        }
        ft.commit();
        
        
        
    }

 
    private void initWidgetActions() {
        // Each button only moves the pager to its page. The pager then calls onPageSelected, which
        // updates the tab backgrounds, so the clicks do not call setSelectedTab themselves.
        loveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        commentsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        uploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setSelectedTab(int position) {
        int selectedColor =
                getResources().getColor(
                        galleryResource
                                .getColorId("mc_gallery_page_selected_color"));
        int normalColor =
                getResources()
                        .getColor(
                                galleryResource
                                        .getColorId("mc_gallery_page_normal_color"));
        // The button whose list index equals the page position gets the tab2 drawable and every
        // other button gets tab1. For example, position 1 gives comments tab2 and gives love and
        // upload tab1; a hidden upload button still gets tab1.
        for (int i = 0; i < buttons.size(); i++) {
            Button btn = buttons.get(i);
            if (position == i) {
                btn.setBackgroundResource(galleryResource
                        .getDrawableId("tab2"));
            } else {
                btn.setBackgroundResource(galleryResource
                        .getDrawableId("tab1"));
            }
        }
    }
    
    // Sets the pager adapter after the current UI pass has finished
    private class setAdapterTask extends AsyncTask<Void, Void, Void>{
        
        @Override
        protected Void doInBackground(Void... params) {
            // No background work happens here; the task exists only so that onPostExecute runs
            // later on the main thread.
            return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            viewPager.setAdapter(adapter);
            // Starts on the love page, index 0. On a new pager this fires no page change, so the
            // love button is marked here.
            viewPager.setCurrentItem(0);
            setSelectedTab(0);
        }
        
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        // Only the field changes here; an adapter already built in onActivityCreated keeps the
        // handler it was given.
        this.handler = handler;
    }
    
}
