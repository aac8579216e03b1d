/*
 * Lets a list row slide left to show a delete button, and turns a press on a row whose holder is a
 * FooterHolder into an add request. A press in the idle state picks the row under the finger and
 * wires up its delete button. Horizontal moves then scroll that row's sliding layout between 0 and
 * deleteWidth. On release the row snaps fully open or shut with a Scroller, which computeScroll
 * advances each frame. swipeState carries the row through closing, opening and open, and a press
 * while a row is open only closes it; add and delete requests go out through
 * OnAddAndDeleteItemListener.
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
import com.galvizo.familytime.adapter.EditTodoAdapter;
import com.galvizo.familytime.util.DensityUtil;
import com.galvizo.familytime.util.LogUtils;

public class EditTodoRV extends RecyclerView {
    /**
     * Needed only to turn the 96 dp delete width into pixels on each idle press.
     */
    private Context context;
    /**
     * Pixel distance the row may slide; it is reset on each idle press, and half of it is the
     * open/close threshold at release.
     */
    private int deleteWidth;
    /**
     * 0默认 1本次触摸中出现过向下的垂直滑动
     */
    private int isVerticalScroll = 0;
    /**
     * Sliding part of the row chosen by the last idle press; moves, computeScroll and the delete
     * click all scroll it, and it is kept after the gesture so a later press can close it.
     */
    private LinearLayout currentItemLayout;
    private ImageView deleteButton;
    /**
     * Captured at the idle press; the delete click reads this field when it fires, not when its
     * listener was set.
     */
    private int adapterPosition;

    /**
     * Set when a snap starts, so computeScroll settles swipeState once, on the first frame after
     * the Scroller finishes.
     */
    private boolean isAnimating;
    private OnAddAndDeleteItemListener listener;

    /**
     * Gathers the gesture's events for the release velocity and is cleared after each snap so the
     * next gesture starts empty.
     */
    private VelocityTracker velocityTracker;

    private Scroller scroller;

    /**
     * Previous touch point; each move slides the row by the change since this point.
     */
    private int lastX;
    private int lastY;

    /**
     * 0默认 1完全移回 2移到待删除 3待删除状态移回
     */
    private int swipeState;

    public EditTodoRV(Context context) {
        this(context, null);
    }

    public EditTodoRV(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EditTodoRV(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        // The linear interpolator gives each 200 ms snap a constant speed.
        scroller = new Scroller(context, new LinearInterpolator());
        velocityTracker = VelocityTracker.obtain();
    }

    /**
     * True for a null or empty adapter, or when the first attached child is adapter position 0,
     * even if that child is partly scrolled off.
     */
    private boolean isListAtTop() {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0)
            return true;
        return getChildAdapterPosition(getChildAt(0)) == 0;
    }

    @Override
    public void computeScroll() {

        // The Scroller runs only after a press has set currentItemLayout, so it is non-null here;
        // each frame moves the row to the interpolated offset.
        if (scroller.computeScrollOffset()) {
            currentItemLayout.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            //必须调用该方法，否则不一定能看到滚动效果
            invalidate();
        } else if (isAnimating) {
            // Only a snap (started on ACTION_UP, or the close of an open row that a press starts)
            // sets isAnimating, so only a snap settles the state here: closing (1) ends in 0 and
            // opening (2) ends in 3, the open state.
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
        // While the list itself is being dragged, a release is not taken as a tap.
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
        // The tracker is recycled before the super call; onAttachedToWindow obtains a new one if
        // the view is attached again.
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
        // Every event, the press included, goes to the tracker so the release velocity covers the
        // whole gesture.
        velocityTracker.addMovement(event);

        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        int offsetX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the idle state picks a new row; in states 1 and 2 a snap is still running,
                // and the press is refused below.
                if (swipeState == 0) {
                    //通过按下时的坐标确定按在哪个item上
                    View itemView = findChildViewUnder((float) currentX, (float) currentY);
                    if (itemView == null) {
                        LogUtils.log("ACTION_DOWN");
                        // Returning false on a press declines the gesture, so its later events are
                        // not delivered here.
                        return false;
                    }
                    if (getChildViewHolder(itemView) instanceof EditTodoAdapter.FooterHolder) {
                        // The footer acts on the press itself, with no release needed.
                        listener.onAddClick();
                        return false;
                    }
                    EditTodoAdapter.EditTodoHolder holder = (EditTodoAdapter.EditTodoHolder) getChildViewHolder(itemView);
                    currentItemLayout = holder.moveHandle;
                    adapterPosition = holder.getAdapterPosition();

                    deleteButton = (ImageView) currentItemLayout.findViewById(R.id.todo_delete);

                    deleteWidth = DensityUtil.dip2px(context, 96.0F);

                    // Replaced on each idle press; a delete click reports the position, puts the
                    // row back at once with no snap and returns to idle.
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteClick(adapterPosition);
                            currentItemLayout.scrollTo(0, 0);//保持原位
                            swipeState = 0;
                        }
                    });

                } else if (swipeState == 3) {
                    // Closing starts from where the row sits; after an open snap that is
                    // deleteWidth, e.g. 288 px moving by -288 to 0.
                    offsetX = currentItemLayout.getScrollX();
                    // Any press while a row is open closes it over 200 ms as a snap back (state
                    // 1), so presses during it are ignored until computeScroll ends it in state 0.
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
                if (currentItemLayout == null) {
                    break;
                }
                // Positive when the finger moves left; scrolling the layout by a positive amount
                // shifts its content left and uncovers the delete button.
                offsetX = lastX - currentX;
                int offsetY = lastY - currentY;

                int prevX = currentItemLayout.getScrollX();
                // Only a mostly horizontal step slides the row; a mostly vertical one just notes a
                // downward pull.
                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                    hasMoved = true;
                    int scrollX = prevX;
                    // Clamped to 0..deleteWidth: with deleteWidth 288, scrollX 250 and a step of
                    // 50, the sum 300 pins the row at 288. These returns skip both the super call
                    // and the lastX/lastY update at the end.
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
                } else if (offsetY < 0) {
                    // offsetY below zero means currentY grew, so the finger moved down.
                    isVerticalScroll = 1;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release with no row chosen by a press has nothing to snap.
                if (currentItemLayout != null) {
                    if (isVerticalScroll == 1 && isListAtTop()) {//该次滑动的所有事件由滑动父类处理
                        isVerticalScroll = 0;
                        LogUtils.log("ACTION_UP");
                        return super.onTouchEvent(event);
                    }
                    // A downward move made away from the top counts for this gesture only.
                    isVerticalScroll = 0;

                    if (!hasMoved && !isDragging) {//判断是否为单击事件
                        if (listener != null) {
                            LogUtils.log("ACTION_UP");
                        }
                    }

                    hasMoved = false;
                    // A unit of 1000 gives velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000); //求当前的速度
                    float xVelocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();

                    int scrollX = currentItemLayout.getScrollX();
                    // A fling faster than 100 px/s and more horizontal than vertical is decided by
                    // its direction: leftward opens and rightward closes. Otherwise position
                    // decides: with deleteWidth 288, scrollX 150 is at least 144, so offsetX is
                    // 138 and the row snaps open to 288.
                    if (Math.abs(xVelocity) > 100 && Math.abs(xVelocity) > Math.abs(yVelocity)) {
                        if (xVelocity <= -100) {
                            offsetX = deleteWidth - scrollX;

                            swipeState = 2;
                        } else if (xVelocity > 100) {
                            offsetX = -scrollX;
                            swipeState = 1;
                        }
                    } else if (scrollX >= (deleteWidth / 2)) {
                        offsetX = deleteWidth - scrollX;

                        swipeState = 2;

                    } else if (scrollX < (deleteWidth / 2)) {
                        offsetX = -scrollX;

                        swipeState = 1;
                    }
                    // Every branch above makes the snap end at 0 or deleteWidth; state 1 or 2
                    // marks it running, and computeScroll turns it into 0 or 3.
                    scroller.startScroll(scrollX, 0, offsetX, 0, 200);
                    isAnimating = true;
                    invalidate();
                    velocityTracker.clear();
                }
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
        // Reached on each path that does not return early; RecyclerView then also gets the event
        // for its own scrolling.
        lastX = currentX;
        lastY = currentY;
        return super.onTouchEvent(event);
    }

    /**
     * Must be set before any footer press or delete click, since both call the listener without a
     * null check.
     */
    public void setOnAddAndDeleteItemListener(OnAddAndDeleteItemListener listener){
        this.listener = listener;
    }
}
