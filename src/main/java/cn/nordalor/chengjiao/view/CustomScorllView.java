/*
 * Reports the vertical scroll offset to an optional listener while the finger moves, and keeps
 * reporting after it lifts so that fling motion is also seen. On ACTION_UP the view starts polling
 * through the handler until two reads in a row match, which marks the end of scrolling. The last
 * read is kept in lastScrollY, and the listener gets the final offset too.
 */
package cn.nordalor.chengjiao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class CustomScorllView extends ScrollView {

    /**
     * Last offset seen; polling stops once a new read equals it.
     */
    private int lastScrollY = 0;
    // 手指抬起后持续轮询滚动位置，直到滚动停止
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int scrollY = CustomScorllView.this.getScrollY();

            // A changed offset means the view is still moving, so another poll is queued 5 ms
            // later; an equal offset ends the chain, but the listener still gets that final value
            // below.
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }

        }

    };
    private OnScrollListener onScrollListener;

    public CustomScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomScorllView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CustomScorllView(Context context) {
        super(context, null);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Seeding lastScrollY with the current offset makes the first poll after lift compare
            // against the real position.
            lastScrollY = this.getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // The first poll runs 20 ms after lift, giving a fling time to move before the
                // first comparison.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);

                break;

        }
        return super.onTouchEvent(ev);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

}
