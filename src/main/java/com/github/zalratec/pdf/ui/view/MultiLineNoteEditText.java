package com.github.zalratec.pdf.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An EditText drawn like lined paper: a rule under every text line, down to the bottom of the
 * view.
 */
public class MultiLineNoteEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public MultiLineNoteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MultiLineNoteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);
        // The rule is one dp thick, for example 3 px at a density of 3.
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            int left = getPaddingLeft();
            int right = getWidth() - getPaddingRight();
            // Canvas coordinates include the scroll, so the rules move with the text and reach the
            // bottom of what is shown.
            int end = Math.max(getLineCount() * lineHeight + getPaddingTop(), getScrollY() + getHeight());
            // getLineBounds returns the first line's baseline, so each rule sits 2 px below its
            // text line.
            for (int y = getLineBounds(0, null) + 2; y < end; y += lineHeight) {
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        // The rules are drawn before super, so the text is painted over them.
        super.onDraw(canvas);
    }
}
