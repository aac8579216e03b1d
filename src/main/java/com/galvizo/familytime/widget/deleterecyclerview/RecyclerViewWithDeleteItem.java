/*
 * Lets each timeline row slide left to reveal a delete button, and turns a plain tap on a row into
 * an edit request. A press in the idle state picks the row under the finger and wires up its
 * delete button. Horizontal moves then scroll that row's sliding layout within 0..deleteWidth. A
 * release reports a tap when nothing moved, then snaps the row open or shut with a Scroller that
 * computeScroll advances each frame. swipeState tracks closing, opening and open, and a press
 * while a row is open only closes it.
 */
package com.galvizo.familytime.widget.deleterecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galvizo.familytime.R;
import com.galvizo.familytime.holder.TimeLineViewHolder;
import com.galvizo.familytime.util.DensityUtil;
import com.galvizo.familytime.util.LogUtils;

/**
 * 左滑删除的RecyclerView
 */
public class RecyclerViewWithDeleteItem extends RecyclerView {
    /**
     * Used only to turn the 96 dp delete width into pixels on each idle press.
     */
    private Context context;
    /**
     * Pixel distance the row may slide, set on each idle press; half of it splits opening from
     * closing at release.
     */
    private int deleteWidth;
    /**
     * 0默认 1本次触摸中出现过向下的垂直滑动
     */
    private int isVerticalScroll = 0;
    /**
     * Sliding layout of the row picked by the last idle press, shared by touch handling,
     * computeScroll and the delete click; it stays set between gestures so an open row can be
     * closed.
     */
    private LinearLayout currentItemLayout;
    private ImageView deleteButton;
    /**
     * Set only on an idle press and read by both the edit tap and the delete click.
     */
    private int adapterPosition;

    /**
     * Marks a running snap, so computeScroll settles swipeState once, just after the Scroller
     * stops.
     */
    private boolean isAnimating;
    private OnItemEditAndDeleteListener listener;

    /**
     * Holds the gesture's events for the release velocity and is cleared once a snap starts.
     */
    private VelocityTracker velocityTracker;

    private Scroller scroller;

    /**
     * Last touch point, from which each move's step is measured.
     */
    private int lastX;
    private int lastY;

    /**
     * 0默认 1完全移回 2移到待删除 3待删除状态移回
     */
    private int swipeState;

    public RecyclerViewWithDeleteItem(Context context) {
        this(context, null);
    }

    public RecyclerViewWithDeleteItem(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecyclerViewWithDeleteItem(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        // A linear interpolator keeps each 200 ms snap at a steady speed.
        scroller = new Scroller(context, new LinearInterpolator());
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * True with no adapter or no items, or when the first attached child is adapter position 0,
     * whether or not it is fully shown.
     */
    private boolean isListAtTop() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0)
            return true;
        return getChildAdapterPosition(getChildAt(0)) == 0;
    }

    @Override
    public void computeScroll() {

        // Only a press sets currentItemLayout before any snap starts, so it is non-null while the
        // Scroller runs.
        if (scroller.computeScrollOffset()) {
            currentItemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            //必须调用该方法，否则不一定能看到滚动效果
            invalidate();
        } else if (isAnimating) {
            // Only a snap (from ACTION_UP, or the close of an open row that a press starts) sets
            // isAnimating. When it ends, closing (1) becomes 0 and opening (2) becomes 3, the open
            // state.
            isAnimating = false;
            if (swipeState == 1) {
                swipeState = 0;
            }
            if (swipeState == 2) {
                swipeState = 3;//光标到删除了
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A list drag stops the release from counting as a tap.
        isDragging = (state == SCROLL_STATE_DRAGGING);
    }

    private boolean isDragging;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tracker given back at the last detach is taken anew.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Given back before the super call; a later attach obtains a fresh tracker.
        velocityTracker.recycle();
        velocityTracker = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private boolean hasMoved;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The press and every later event are added, so the velocity reflects the whole gesture.
        velocityTracker.addMovement(event);

        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        int offsetX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new row is picked only when idle; states 1 and 2 mean a snap is in progress
                // and the press is refused.
                if(swipeState == 0) {
                    //通过按下时的坐标确定按在哪个item上
                    View itemView = findChildViewUnder((float) currentX, (float) currentY);
                    if (itemView == null) {
                        LogUtils.log("ACTION_DOWN");
                        // A false result on a press declines the gesture, and its later events are
                        // not delivered here.
                        return false;
                    }
                    // Each child is cast to TimeLineViewHolder, whose moveLayout holds the delete
                    // button.
                    TimeLineViewHolder holder = (TimeLineViewHolder) getChildViewHolder(itemView);
                    currentItemLayout = holder.moveLayout;
                    adapterPosition = holder.getAdapterPosition();

                    deleteButton = (ImageView) currentItemLayout.findViewById(R.id.time_line_item_delete);

                    deleteWidth = DensityUtil.dip2px(context, 96.0F);

                    // Set anew on each idle press; a delete click reports the position, resets the
                    // row at once without a snap and returns to idle.
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemDelete(adapterPosition);
                            currentItemLayout.scrollTo(0, 0);//保持原位
                            swipeState = 0;
                        }
                    });

                } else if (swipeState == 3) {
                    // The close runs from the current offset by -deleteWidth; from a full open at
                    // 288 px it ends at 0.
                    offsetX = currentItemLayout.getScrollX();
                    // A press while a row is open closes it over 200 ms as a snap back (state 1),
                    // so presses during it are ignored until computeScroll ends it in state 0.
                    scroller.startScroll(offsetX, 0, -deleteWidth, 0, 200);
                    invalidate();

                    swipeState = 1;
                    isAnimating = true;
                    LogUtils.log("ACTION_DOWN");
                    return false;
                } else {
                    LogUtils.log("ACTION_DOWN");
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture the list took over from a row's own clickable view brings no press
                // here, so before any press there is no row to move.
                if (currentItemLayout == null) {
                    break;
                }
                // A left move gives a positive step, and a positive scroll moves the content left
                // to uncover the delete button.
                offsetX = lastX - currentX;
                int offsetY = lastY - currentY;

                int prevX = currentItemLayout.getScrollX();
                // Horizontal-dominant steps slide the row; vertical-dominant ones only record a
                // downward pull.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    hasMoved = true;
                    int scrollX = prevX;
                    // Kept within 0..deleteWidth: scrollX 20 and a step of -30 give -10, so the
                    // row is pinned at 0. Returning here skips both the super call and the
                    // lastX/lastY update at the end.
                    if (scrollX + offsetX <= 0) {
                        currentItemLayout.scrollTo(0, 0);
                        LogUtils.log("ACTION_MOVE");
                        return true;
                    } else if (scrollX + offsetX >= deleteWidth) {
                        currentItemLayout.scrollTo(deleteWidth, 0);
                        LogUtils.log("ACTION_MOVE");
                        return true;
                    }

                    currentItemLayout.scrollBy(offsetX, 0);
                } else if(offsetY < 0){
                    // A negative offsetY means the finger moved down since the last event.
                    isVerticalScroll = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without a row picked by a press there is nothing to snap.
                if (currentItemLayout == null) {
                    break;
                }
                if (isVerticalScroll == 1 && isListAtTop()) {//该次滑动的所有事件由滑动父类处理
                    isVerticalScroll = 0;
                    LogUtils.log("ACTION_UP");
                    return super.onTouchEvent(event);
                }
                // A downward move made away from the top counts for this gesture only.
                isVerticalScroll = 0;

                // A release with no horizontal step and no list drag is a tap; the pressed row is
                // reported for editing, and the snap below still runs.
                if (!hasMoved && !isDragging) {//判断是否为单击事件
                    if (listener != null) {
                        listener.onItemEdit(adapterPosition);
                        LogUtils.log("ACTION_UP");
                    }
                }

                hasMoved = false;
                // 1000 makes the velocity pixels per second.
                velocityTracker.computeCurrentVelocity(1000); //求当前的速度
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();

                int scrollX = currentItemLayout.getScrollX();
                // A fling above 100 px/s that is more horizontal than vertical goes by direction:
                // leftward opens, rightward closes. Otherwise position decides: with deleteWidth
                // 288, scrollX 100 is below 144, so offsetX is -100 and the row snaps shut.
                if (Math.abs(xVelocity) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    if (xVelocity <= -100) {
                        offsetX = deleteWidth - scrollX;

                        swipeState = 2;
                    }
                    else if (xVelocity > 100) {
                        offsetX = -scrollX;
                        swipeState = 1;
                    }
                }
                else if (scrollX >= (deleteWidth / 2)) {

                    offsetX = deleteWidth - scrollX;

                    swipeState = 2;

                }
                else if(scrollX < (deleteWidth / 2)){
                    offsetX = -scrollX;

                    swipeState = 1;
                }
                // The snap always ends at 0 or deleteWidth; computeScroll turns state 1 into 0 and
                // state 2 into 3 when it finishes.
                scroller.startScroll(scrollX, 0, offsetX, 0, 200);
                isAnimating = true;
                invalidate();
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture puts back the row it slid and leaves no move or pull behind.
                if (swipeState == 0 && currentItemLayout != null) {
                    currentItemLayout.scrollTo(0, 0);
                }
                hasMoved = false;
                isVerticalScroll = 0;
                break;
            default:
                break;
        }
        // Reached unless a branch returned early; RecyclerView also receives the event for its own
        // scrolling.
        lastX = currentX;
        lastY = currentY;
        return super.onTouchEvent(event);
    }

    /**
     * Must be set before a delete click, which calls the listener without a null check; the edit
     * tap checks for null.
     */
    public void setOnItemEditAndDeleteListener(OnItemEditAndDeleteListener listener){
        this.listener = listener;
    }
}
