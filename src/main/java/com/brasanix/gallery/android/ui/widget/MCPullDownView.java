/*
 * Pull-to-refresh container that shows a header above its content. Child 0 is the header inflated
 * in the constructor, and child 1 is the content added after construction. onLayout and updateView
 * place both from mPading, which is zero when closed and negative by the pulled distance. Touches
 * pass through dispatchTouchEvent to a GestureDetector. Its onScroll feeds halved deltas into
 * move, which steps through CLOSE, OPEN and OPEN_MAX. On finger up, release either snaps closed or
 * parks the header at -MAX_LENGHT and calls UpdateHandle.onRefresh. While in an update state all
 * touches are swallowed until the caller invokes endUpdate or end.
 */
package com.brasanix.gallery.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasanix.gallery.android.util.MCGalleryResource;

public class MCPullDownView extends FrameLayout implements GestureDetector.OnGestureListener {

    public final String TAG = "MCPullDownView";
    /**
     * Header height in pixels and the distance past which release triggers a refresh; it is
     * static, so each instance's init overwrites it for all instances.
     */
    public static int MAX_LENGHT = 0;
    public static int MAX_PADDING = 120;

    public static final int STATE_CLOSE = 0x01;
    public static final int STATE_OPEN = 0x02;
    public static final int STATE_OPEN_RELEASE = 0x03;
    public static final int STATE_OPEN_MAX = 0x04;
    public static final int STATE_OPEN_MAX_RELEASE = 0x05;
    public static final int STATE_UPDATE = 0x06;
    public static final int STATE_UPDATE_SCROLL = 0x07;

    /**
     * Delay in milliseconds before move reveals the progress indicator in the update states.
     */
    public static final long PROGRESS_BAR_DELAY = 100;

    private GestureDetector mDetector;
    private int mState;
    /**
     * Vertical pull offset in pixels: 0 when closed and negative when pulled, e.g. -60 puts the
     * content 60 px down.
     */
    private int mPading;
    private boolean menable = true;
    private int marginTop = 0;
    
    private View mView;
    private ImageView mArrow;
    private RelativeLayout mProgressBarLayout;
    private MCProgressBar mProgressBar;
    private TextView mTitle;
    private String mDate;
    /**
     * When true, dispatchTouchEvent skips all pull handling and passes touches to the children.
     */
    private boolean mIsAutoScroller;

    private Animation mAnimationDown;
    private Animation mAnimationUp;
    private UpdateHandle mUpdateHandle;
    
    private MCGalleryResource galleryResource;    
    
    
    public TextView getmTitle() {
		return mTitle;
	}

	public void setmTitle(TextView mTitle) {
		this.mTitle = mTitle;
	}

	public MCPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        addUpdateBar();
    }
    
    public MCPullDownView(Context context) {
        super(context);
        init();
        addUpdateBar();
    }

    private void init() {
        // The view itself is the gesture listener, so onScroll below receives the detector's
        // scroll callbacks.
        mDetector = new GestureDetector(this);
        mState = STATE_CLOSE;
        
        galleryResource = MCGalleryResource.getInstance(getContext());
        
        // Reads the header height from resources on every construction.
        MAX_LENGHT = getResources().getDimensionPixelSize(galleryResource.getDimenId(
        		"mc_gallery_pull_down_height"));
        
        setDrawingCacheEnabled(false);
        setBackgroundDrawable(null);
        setClipChildren(false);
        mDetector.setIsLongpressEnabled(true);
    }


    private void addUpdateBar() {
        // Rotates the arrow from -180 to 0 degrees about its center over 250 ms; fillAfter keeps
        // the final angle after the animation ends.
        mAnimationDown = new RotateAnimation(-180
                ,0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimationDown.setInterpolator(new LinearInterpolator());
        mAnimationDown.setDuration(250);
        mAnimationDown.setFillAfter(true);

        // The reverse half-turn, played when the pull crosses MAX_LENGHT.
        mAnimationUp = new RotateAnimation(0, 180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimationUp.setInterpolator(new LinearInterpolator());
        mAnimationUp.setDuration(250);
        mAnimationUp.setFillAfter(true);
        
        mView = LayoutInflater.from(getContext()).inflate(galleryResource.getLayoutId("mc_gallery_widget_pull_down_view"), null);
        
        // Hidden until a pull moves the state away from CLOSE.
        mView.setVisibility(View.INVISIBLE);
        addView(mView);
        mArrow = (ImageView) mView.findViewById(galleryResource.getViewId("mc_gallery_arrow_img"));
        mProgressBarLayout = (RelativeLayout) mView.findViewById(galleryResource.getViewId(
        		"mc_gallery_loading_container"));
        mProgressBar = (MCProgressBar) mView.findViewById(galleryResource.getViewId("mc_gallery_progress_bar"));
        mTitle = (TextView) mView.findViewById(galleryResource.getViewId("mc_gallery_tv_title"));
    }
    
    public void setProgressBarBackground(String drawableName){
    	mProgressBar.setBackgroundResource(galleryResource.getDrawableId(drawableName));
    }

    /**
     * Adds the delta to the int mPading, and the compound assignment truncates toward zero: -10
     * plus -3.7 gives -13. A positive total means a push above the closed position and returns
     * false. Otherwise the state machine below runs and true is returned whenever the content
     * moved.
     */
    protected boolean move(float distanceY, boolean fromScroll) {
        boolean vaildMove = false;
        mPading += distanceY;
        if (mPading > 0 ) {
            vaildMove = false;
        } else {

            // Outside of scrolling, release states are settled first: OPEN_MAX_RELEASE turns into
            // UPDATE and fires onRefresh, and any state is then moved to UPDATE_SCROLL unless it
            // already is that state at rest.
            if (!fromScroll) {
                if (mState == STATE_OPEN_MAX_RELEASE) {
                    mState = STATE_UPDATE;
                    if (null != mUpdateHandle) {
                        mUpdateHandle.onRefresh();
                    }
                }                
                if (mState == STATE_UPDATE) {
                	if(mPading == 0){
                		mState = STATE_CLOSE;
                	}
                }
                if (mState == STATE_OPEN_RELEASE) {
                	if(mPading == 0){
                		mState = STATE_CLOSE;
                	}
                }
                if (mState != STATE_UPDATE_SCROLL || mPading != 0) {
                	mState = STATE_UPDATE_SCROLL;
                }
            }
            
            switch (mState) {
                // The first pull from closed opens the header, shows the downward arrow and sets
                // the pull prompt.
                case STATE_CLOSE:
                	if(mPading <= 0){
                		mState = STATE_OPEN;
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.setAnimation(mAnimationDown);
                        updateTitle(getResources().getString(
                        		galleryResource.getStringId("mc_gallery_drop_dowm")));
                        updateView();
                	}
                    vaildMove = true;
                    break;
                case STATE_OPEN:
                    // Crossing the threshold flips the arrow and changes the title, e.g. with
                    // MAX_LENGHT 100 a pull to mPading -100 moves to OPEN_MAX.
                    if (Math.abs(mPading) >= MAX_LENGHT) {
                        mState = STATE_OPEN_MAX;
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mAnimationUp);
                        updateTitle(getResources().getString(galleryResource.getStringId(
                        		"mc_gallery_release_update")));
                    }
                    updateView();
                    vaildMove = true;
                    break;
                case STATE_OPEN_MAX:
                    // Pulling back to MAX_LENGHT or less returns to OPEN and turns the arrow back.
                    if (Math.abs(mPading) <= MAX_LENGHT) {
                        mState = STATE_OPEN;
                        mProgressBarLayout.setVisibility(View.INVISIBLE);
                        mArrow.setVisibility(View.VISIBLE);
                        mArrow.clearAnimation();
                        mArrow.startAnimation(mAnimationDown);
                        updateTitle(getResources().getString(
                        		galleryResource.getStringId("mc_gallery_drop_dowm")));
                        updateView();
                    }
                    vaildMove = true;
                    break;
                case STATE_UPDATE_SCROLL:
                case STATE_UPDATE:
                    mArrow.clearAnimation();
                    mArrow.setVisibility(View.INVISIBLE);
                    // The new Handler binds to the current thread's looper, and the progress
                    // appears PROGRESS_BAR_DELAY ms later.
                    new Handler().postDelayed(new Runnable() {
                        
                        public void run() {                            
                            mProgressBarLayout.setVisibility(View.VISIBLE);
                            mProgressBar.show();
                            
                        }
                    }, PROGRESS_BAR_DELAY);
                    updateView();
                    break;
                default:
                    break;
            }
            // Returning exactly to zero closes the header whatever the state was.
            if(mPading == 0){
                mState = STATE_CLOSE;
                updateView();
                vaildMove = true;
            }
        }

        return vaildMove;
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL. A pull shorter than MAX_LENGHT snaps closed, and a
     * longer one parks the header open and fires onRefresh. In other states it returns false so
     * the event reaches the children.
     */
    private boolean release() {
    	boolean release = false;
        if (mPading >= 0) {
        	release = false;
        }
        // CLOSE and the update states fall through, so false is returned. With MAX_LENGHT 100, a
        // pull at -70 snaps closed and a pull at -130 parks at -100 and refreshes.
        switch (mState) {
            case STATE_OPEN:
            case STATE_OPEN_RELEASE:
            case STATE_OPEN_MAX:
            case STATE_OPEN_MAX_RELEASE:
                if (Math.abs(mPading) < MAX_LENGHT) {
                    mState = STATE_OPEN_RELEASE;
                    scrollToClose();
                } else {
                    mState = STATE_OPEN_MAX_RELEASE;
                    scrollToUpdate();
                }
                release = true;
                break;
        }
        return release;
    }


    /**
     * Jumps closed at once without animating.
     */
    private void scrollToClose() {
        mState = STATE_CLOSE;
        mPading = 0;
        updateView();
    }

    private void scrollToUpdate() {
        mState = STATE_UPDATE_SCROLL;
        // Parks the header exactly at its full height, so it is fully visible while onRefresh
        // runs.
        mPading = -MAX_LENGHT;
        updateView();
        if (mUpdateHandle != null) {
            mUpdateHandle.onRefresh();
        }
    }
    
    private void updateTitle(String status) {
        StringBuilder sb = new StringBuilder();
        sb.append(status);
        // Adds a second line with the update-time label and mDate, but only when the date is not
        // blank.
        if (mDate != null && mDate.trim().length() > 0) {
            sb.append("\n").append(
            		getResources().getString(galleryResource.getStringId("mc_gallery_update_time")) 
            		+ mDate);
        }
        mTitle.setText(sb);
    }
    
    
    private void updateView() {
        // Expects the header at index 0 and the content at index 1. offsetTopAndBottom takes a
        // delta, so each branch subtracts the current top to reach an absolute position: a content
        // top of 10 with mPading -40 is offset by 30 to land at 40.
        View pullView = getChildAt(0);                
        View listView = getChildAt(1);
        if (0 == marginTop) {
            // The cast needs the parent to supply MarginLayoutParams, and a zero margin is read
            // again on every call.
            marginTop = ((MarginLayoutParams) getLayoutParams()).topMargin;
        }
        
        if (mState == STATE_CLOSE) {
            if (pullView.getVisibility() != View.INVISIBLE) {
                pullView.setVisibility(View.INVISIBLE);
            }
            listView.offsetTopAndBottom(-listView.getTop());
        } else if (mState == STATE_OPEN || mState == STATE_OPEN_MAX) {
            listView.offsetTopAndBottom(-mPading - listView.getTop());
            if (pullView.getVisibility() != View.VISIBLE) {
                pullView.setVisibility(View.VISIBLE);
            }
            // Places the header just above the content, e.g. MAX_LENGHT 100 and mPading -40 give a
            // header top of -60.
            int offset = -MAX_LENGHT - mPading - pullView.getTop();
            pullView.offsetTopAndBottom(offset);
        
        } else if (mState == STATE_OPEN_RELEASE
                || mState == STATE_OPEN_MAX_RELEASE) {
            listView.offsetTopAndBottom(-mPading - listView.getTop());
            if (pullView.getVisibility() != View.VISIBLE) {
                pullView.setVisibility(View.VISIBLE);
            }
            int offset = -MAX_LENGHT - mPading - pullView.getTop();
            pullView.offsetTopAndBottom(offset);
            updateTitle(getResources().getString(galleryResource.getStringId("mc_gallery_release_update")));
        } else if (mState == STATE_UPDATE || mState == STATE_UPDATE_SCROLL) {
            listView.offsetTopAndBottom(-mPading - listView.getTop());
            if (pullView.getVisibility() != View.VISIBLE) {
                pullView.setVisibility(View.VISIBLE);
            }

            if(mArrow.getVisibility() != INVISIBLE){
            	mArrow.clearAnimation();
            	mArrow.setVisibility(View.INVISIBLE);
            }            		
            
            // Guarding on visibility keeps show() from restarting on every move.
            if (mProgressBarLayout.getVisibility() != View.VISIBLE) {
            	mProgressBarLayout.setVisibility(View.VISIBLE);
                mProgressBar.show();
            }
            int offset = -MAX_LENGHT - mPading - pullView.getTop();
            pullView.offsetTopAndBottom(offset);
            updateTitle(getResources().getString(galleryResource.getStringId("mc_gallery_doing_update")));
        }

        invalidate();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean eat = false;
        if(!menable){
        	eat = super.dispatchTouchEvent(ev);
        }
        else if(mIsAutoScroller){
        	eat = super.dispatchTouchEvent(ev);
        }
        else if(mState == STATE_UPDATE_SCROLL ||  mState == STATE_UPDATE ) {
            update();
            eat = true;
        } else {
            // The detector runs first, so onScroll can change mPading before the checks below read
            // it.
            boolean handled = mDetector.onTouchEvent(ev);
            // A displaced header is handled even when the detector did not consume the event.
            if (handled || mPading != 0) {
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    eat = release();
                } else if (mState != STATE_UPDATE && mState != STATE_UPDATE_SCROLL
                        && (handled || mState == STATE_OPEN
                                || mState == STATE_OPEN_MAX || mState == STATE_OPEN_MAX_RELEASE || mState == STATE_OPEN_RELEASE)) {
                    // While the content is displaced, the event is consumed here and the children
                    // get a cancel in its place.
                    if (getChildAt(1).getTop() != 0) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(ev);
                        return true;
                    }
                }
            }
            // Any event left unconsumed collapses the header to zero before the children receive
            // it, e.g. an ACTION_UP while closed.
            if (!eat) {
                mPading = 0;
                updateView();
                eat = super.dispatchTouchEvent(ev);
            }
        }

        return eat;
    }

    public void endUpdate(String date) {
        mDate = date;
        // The date is stored first so later titles show it; the state is forced to CLOSE even when
        // mPading is already zero.
        if (mPading != 0 ) {
            scrollToClose();
        }
        mState = STATE_CLOSE;
    }

    public void end() {
        if (mPading != 0) {
            scrollToClose();
        }
        mState = STATE_CLOSE;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Halves the drag, as in the subclass, so the header moves at half finger speed.
        distanceY = (float) (distanceY * 0.5);
        AdapterView<?> adapter;
        boolean intercept = false;
        try {
            // Child 1 must be an AdapterView or a ViewGroup whose first child is one; any other
            // layout throws ClassCastException.
            adapter = (AdapterView<?>) getChildAt(1);
        } catch (ClassCastException cast) {
            adapter = (AdapterView<?>) ((ViewGroup)getChildAt(1)).getChildAt(0);
        }
        if (adapter.getCount() == 0) {
            intercept = false;
        }
        // The pull only applies while the first item is visible; an empty list reaches the else
        // branch, so it can be pulled.
        if(adapter.getFirstVisiblePosition() == 0) {
            // When the first row is not at its resting top, the list scrolls instead. A header
            // that is already open and negative also returns false without moving.
            if (adapter != null && adapter.getCount() > 0
                    && adapter.getChildAt(0) != null && adapter.getChildAt(0).getTop() != 0) {
                 if(mPading >= 0 ) {
                     return false;
                 }
           } else {
               intercept = move(distanceY, true);
           }
        }

        return intercept;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header spans from -MAX_LENGHT-mPading to -mPading, and the content starts at
        // -mPading, e.g. with mPading -40 the content spans 40 to height+40; the l, t, r and b
        // arguments are ignored.
        getChildAt(0).layout(0, -MAX_LENGHT - mPading, getMeasuredWidth(),
                1 * -mPading);
        getChildAt(1).layout(0, -mPading, getMeasuredWidth(),
                getMeasuredHeight() - mPading);
    }

    public void setUpdateDate(String date) {
        mDate = date;
    }

    public void setUpdateHandle(UpdateHandle updateHandle) {
        mUpdateHandle = updateHandle;
    }

    /**
     * Shows the refreshing header from code without calling onRefresh.
     */
    public void update() {
        mPading = -MAX_LENGHT;
        mState = STATE_UPDATE_SCROLL;
        updateView();
    }
    
    /**
     * Only the state changes: no view is offset, so the header stays where it was until the next
     * touch calls update.
     */
    public void updateWithoutOffset() {
        mState = STATE_UPDATE_SCROLL;
        invalidate();
    }
    
    /**
     * onRefresh is called when a release passes MAX_LENGHT; the caller then closes the header with
     * endUpdate or end.
     */
    public static interface UpdateHandle {
        public void onRefresh();

    }

    public int getState() {
        return mState;
    }

	public boolean isEnable() {
		return menable;
	}

	/**
	 * False sends every touch straight to the children, bypassing the pull logic.
	 */
	public void setEnable(boolean menable) {
		this.menable = menable;
	}
}
