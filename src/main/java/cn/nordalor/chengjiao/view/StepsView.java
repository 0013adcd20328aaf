package cn.nordalor.chengjiao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 订单进度：一排圆点连线，下面是每一步的名称；到completedPosition（含）为止的步骤显示为已完成。
 * 步骤名称取布局里的android:entries。
 */
public class StepsView extends View {

    private static final int COLOR_DONE = Color.parseColor("#FF8A00");
    private static final int COLOR_TODO = Color.parseColor("#CCCCCC");
    private static final int COLOR_TEXT = Color.parseColor("#333333");

    private final CharSequence[] labels;
    private int completedPosition = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float lineWidth;
    private final float gap;

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
        labels = a.getTextArray(0);
        a.recycle();
        radius = dp(6);
        lineWidth = dp(2);
        gap = dp(6);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(lineWidth);
    }

    /**
     * 设置已完成到第几步（从0开始）
     */
    public void setCompletedPosition(int completedPosition) {
        this.completedPosition = completedPosition;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int height = (int) Math.ceil(getPaddingTop() + radius * 2 + gap + (fm.descent - fm.ascent)
                + getPaddingBottom());
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = labels.length;
        float stepWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
        float cy = getPaddingTop() + radius;
        float textY = cy + radius + gap - textPaint.getFontMetrics().ascent;
        for (int i = 0; i < count; i++) {
            float cx = getPaddingLeft() + stepWidth * (i + 0.5f);
            if (i < count - 1) {
                // 到下一步的连线，下一步完成了才算完成
                paint.setColor(i + 1 <= completedPosition ? COLOR_DONE : COLOR_TODO);
                canvas.drawLine(cx + radius, cy, cx + stepWidth - radius, cy, paint);
            }
            paint.setColor(i <= completedPosition ? COLOR_DONE : COLOR_TODO);
            canvas.drawCircle(cx, cy, radius, paint);
            textPaint.setColor(i == completedPosition ? COLOR_DONE : COLOR_TEXT);
            canvas.drawText(labels[i].toString(), cx, textY, textPaint);
        }
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
