package com.github.zalratec.pdf.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: a smiling face whose mouth turns around it while the animation runs.
 */
public class LVCircularSmile extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float progress;

    public LVCircularSmile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularSmile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setViewColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    /**
     * Starts one turn every durationMs milliseconds, repeated until stopAnim.
     */
    public void startAnim(int durationMs) {
        // Any running animator is cancelled first, so two animators never write progress at once.
        stopAnim();
        // progress runs from 0 to 1 at a steady rate once every durationMs. For example, with 1000
        // ms, progress 0.25 after 250 ms turns the mouth 90 degrees.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting progress draws the face in its still position after stopping.
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // All sizes follow the smaller side. For 100 px, the stroke is 10 and the radius is 40, so
        // the outer edge of the stroke ends 45 px from the centre, inside the view.
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The mouth: a half circle, starting at the bottom when still.
        canvas.drawArc(oval, 10f + progress * 360f, 160f, false, paint);
        // The eyes stay in place.
        paint.setStyle(Paint.Style.FILL);
        // The eyes sit half a radius to each side of the centre and a third of a radius above it.
        canvas.drawCircle(cx - radius / 2f, cy - radius / 3f, stroke / 1.5f, paint);
        canvas.drawCircle(cx + radius / 2f, cy - radius / 3f, stroke / 1.5f, paint);
        // The style goes back to STROKE so the next frame draws the mouth as a line, not a filled
        // wedge.
        paint.setStyle(Paint.Style.STROKE);
    }
}
