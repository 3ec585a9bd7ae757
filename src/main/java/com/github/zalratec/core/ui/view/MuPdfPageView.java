package com.github.zalratec.core.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.github.zalratec.core.model.entity.BaseAnnotation;
import com.github.zalratec.pdf.model.Hit;
import com.github.zalratec.pdf.model.MuPDFCore;
import com.github.zalratec.pdf.model.SearchTaskResult;
import com.github.zalratec.pdf.utils.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page: the rendered page fitted into the view, with the search hits, the text selection,
 * the selected annotation and the ink in progress drawn over it. Selection and ink are kept in
 * page points (origin top-left).
 */
public class MuPdfPageView extends View implements IBaseDocView {
    private static final String TAG = "MuPdfPageView";
    private static final int HIGHLIGHT_COLOR = 0x80FFA000;
    private static final int SELECTION_COLOR = 0x803399FF;
    private static final int ANNOTATION_COLOR = 0xFF3399FF;
    private static final float INK_THICKNESS = 2f;

    private final MuPDFCore mCore;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The page is -1 until setPage is called, and onDraw draws nothing before then.
     */
    private int mPage = -1;
    private PointF mPageSize;
    private Bitmap mBitmap;
    /**
     * Pixels per page point. It is 0 while the view size or page size is unknown, and the
     * coordinate methods check for that first.
     */
    private float mScale;
    private float mLeft;
    private float mTop;
    private RectF mSelectBox;
    private List<List<PointF>> mDrawing;
    private BaseAnnotation mSelectedAnnotation;

    public MuPdfPageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
    }

    public void setPage(int page) {
        // Asking for the same page keeps its bitmap, selection and ink.
        if (page == mPage) {
            return;
        }
        // The bitmap, selection, ink and selected annotation all belong to the old page, so they
        // are dropped.
        releaseBitmap();
        mPage = page;
        mPageSize = mCore.getPageSize(page);
        mSelectBox = null;
        mDrawing = null;
        mSelectedAnnotation = null;
        fit();
        invalidate();
    }

    /** Renders the page again (after its annotations changed). */
    public void redraw() {
        releaseBitmap();
        invalidate();
    }

    public void releaseBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap was rendered at the old scale; onDraw renders the page again at the new one.
        releaseBitmap();
        fit();
    }

    private void fit() {
        if (mPageSize == null || getWidth() == 0 || getHeight() == 0) {
            mScale = 0;
            return;
        }
        // Example: a 1080x1920 view and a 612x792 page give scale = min(1.765, 2.424) = 1.765. The
        // page is then 1080x1398, with mLeft = 0 and mTop = 261.
        mScale = Math.min(getWidth() / mPageSize.x, getHeight() / mPageSize.y);
        mLeft = (getWidth() - mPageSize.x * mScale) / 2;
        mTop = (getHeight() - mPageSize.y * mScale) / 2;
    }

    private PointF toPage(float x, float y) {
        // This is the inverse of toView and is valid only while mScale > 0.
        return new PointF((x - mLeft) / mScale, (y - mTop) / mScale);
    }

    private RectF toView(RectF r) {
        return new RectF(mLeft + r.left * mScale, mTop + r.top * mScale,
                mLeft + r.right * mScale, mTop + r.bottom * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPage < 0 || mScale <= 0) {
            return;
        }
        RectF page = new RectF(mLeft, mTop, mLeft + mPageSize.x * mScale, mTop + mPageSize.y * mScale);
        // The shared paint may have been left in stroke style by the previous draw, so fill is set
        // again.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // White shows through while the bitmap is missing or has failed to render.
        canvas.drawRect(page, mPaint);
        // Rendering happens lazily here; redraw and size changes only drop the bitmap.
        if (mBitmap == null) {
            try {
                mBitmap = mCore.drawPage(mPage, mScale);
            } catch (IOException e) {
                // On failure the page stays white, and rendering is tried again on the next draw.
                Log.e(TAG, "render page " + mPage, e);
            }
        }
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, page, null);
        }
        SearchTaskResult result = SearchTaskResult.get();
        // The search result is shared by all page views; only hits on this page are drawn.
        if (result != null && result.pageNumber == mPage) {
            mPaint.setColor(HIGHLIGHT_COLOR);
            for (RectF box : result.searchBoxes) {
                canvas.drawRect(toView(box), mPaint);
            }
        }
        mPaint.setColor(SELECTION_COLOR);
        for (RectF box : selectedLineBoxes()) {
            canvas.drawRect(toView(box), mPaint);
        }
        if (mSelectedAnnotation != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(ANNOTATION_COLOR);
            canvas.drawRect(toView(mSelectedAnnotation), mPaint);
        }
        if (mDrawing != null) {
            mPaint.setStyle(Paint.Style.STROKE);
            // The width scales with the page, so the ink stays INK_THICKNESS points wide at any
            // scale.
            mPaint.setStrokeWidth(INK_THICKNESS * mScale);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    PrefUtils.getPrefColorReader(getContext(), "COLOR_INK")));
            // All strokes go into one path, and each stroke starts with moveTo so that strokes are
            // not joined to each other.
            Path path = new Path();
            for (List<PointF> arc : mDrawing) {
                for (int i = 0; i < arc.size(); i++) {
                    float x = mLeft + arc.get(i).x * mScale;
                    float y = mTop + arc.get(i).y * mScale;
                    if (i == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
            }
            canvas.drawPath(path, mPaint);
        }
    }

    // ---- text selection ----

    /** Selects the text flowing from (x0, y0) to (x1, y1), in this view's coordinates. */
    public void selectText(float x0, float y0, float x1, float y1) {
        if (mScale <= 0) {
            return;
        }
        PointF a = toPage(x0, y0);
        PointF b = toPage(x1, y1);
        // The box runs from the earlier point (in reading order) to the later one.
        mSelectBox = a.y <= b.y ? new RectF(a.x, a.y, b.x, b.y) : new RectF(b.x, b.y, a.x, a.y);
        invalidate();
    }

    /**
     * The selected glyphs, per line: lines that the box touches; on the line holding the start
     * only the glyphs after the start, on the line holding the end only those before it.
     */
    private List<List<MuPDFCore.TextChar>> selectedLines() {
        List<List<MuPDFCore.TextChar>> result = new ArrayList<>();
        if (mSelectBox == null) {
            return result;
        }
        RectF box = mSelectBox;
        for (MuPDFCore.TextLine line : mCore.getTextLines(mPage)) {
            // Lines wholly above or below the box are skipped.
            if (line.bottom <= box.top || line.top >= box.bottom) {
                continue;
            }
            // A line reaching above the box's top holds the start point; one reaching below its
            // bottom holds the end point.
            boolean firstLine = line.top < box.top;
            boolean lastLine = line.bottom > box.bottom;
            float start = Float.NEGATIVE_INFINITY;
            float end = Float.POSITIVE_INFINITY;
            // Start and end lie on one line. After a leftward drag, left and right are swapped, so
            // they are put in order.
            if (firstLine && lastLine) {
                start = Math.min(box.left, box.right);
                end = Math.max(box.left, box.right);
            } else if (firstLine) {
                start = box.left;
            } else if (lastLine) {
                end = box.right;
            }
            List<MuPDFCore.TextChar> chars = new ArrayList<>();
            for (MuPDFCore.TextChar c : line.chars) {
                // A glyph is taken if it overlaps the range at all.
                if (c.right > start && c.left < end) {
                    chars.add(c);
                }
            }
            // Lines with no glyph in range are left out, so callers never get an empty line.
            if (!chars.isEmpty()) {
                result.add(chars);
            }
        }
        return result;
    }

    private List<RectF> selectedLineBoxes() {
        List<RectF> boxes = new ArrayList<>();
        for (List<MuPDFCore.TextChar> line : selectedLines()) {
            // Every line has at least one glyph, so get(0) exists; the line's box is the union of
            // its glyphs.
            RectF box = new RectF(line.get(0));
            for (MuPDFCore.TextChar c : line) {
                box.union(c);
            }
            boxes.add(box);
        }
        return boxes;
    }

    @Override
    public void deselectText() {
        mSelectBox = null;
        invalidate();
    }

    @Override
    public boolean copySelection() {
        StringBuilder text = new StringBuilder();
        for (List<MuPDFCore.TextChar> line : selectedLines()) {
            // Lines are joined with newlines, with none before the first line.
            if (text.length() > 0) {
                text.append('\n');
            }
            for (MuPDFCore.TextChar c : line) {
                text.append(c.text);
            }
        }
        if (text.length() == 0) {
            return false;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text.toString()));
        deselectText();
        return true;
    }

    @Override
    public boolean markupSelection(BaseAnnotation.Type type) {
        List<RectF> boxes = selectedLineBoxes();
        if (boxes.isEmpty()) {
            return false;
        }
        try {
            // The boxes are in page points, the same space as the selection.
            mCore.addMarkupAnnotation(mPage, boxes, type);
        } catch (IOException e) {
            Log.e(TAG, "markup", e);
            // On failure the selection is kept on screen.
            return false;
        }
        deselectText();
        // The page is rendered again to show the new annotation.
        redraw();
        return true;
    }

    // ---- ink ----

    public void startDraw(float x, float y) {
        if (mScale <= 0) {
            return;
        }
        // Strokes accumulate until saveDraw or cancelDraw is called.
        if (mDrawing == null) {
            mDrawing = new ArrayList<>();
        }
        List<PointF> arc = new ArrayList<>();
        arc.add(toPage(x, y));
        mDrawing.add(arc);
        invalidate();
    }

    public void continueDraw(float x, float y) {
        // The call is ignored when no stroke was started, as when the down came while mScale was
        // 0.
        if (mDrawing == null || mDrawing.isEmpty()) {
            return;
        }
        mDrawing.get(mDrawing.size() - 1).add(toPage(x, y));
        invalidate();
    }

    @Override
    public void cancelDraw() {
        mDrawing = null;
        invalidate();
    }

    @Override
    public boolean saveDraw() {
        if (mDrawing == null || mDrawing.isEmpty()) {
            return false;
        }
        try {
            // All strokes are saved in one call. On failure the ink stays on screen.
            mCore.addInkAnnotation(mPage, mDrawing);
        } catch (IOException e) {
            Log.e(TAG, "ink", e);
            return false;
        }
        cancelDraw();
        redraw();
        return true;
    }

    // ---- annotations ----

    /** A tap at (x, y): selects the annotation under it, if any. */
    public Hit passClickEvent(float x, float y) {
        // Any tap clears the previous selection first, even a tap that hits nothing.
        mSelectedAnnotation = null;
        if (mScale > 0) {
            PointF p = toPage(x, y);
            List<BaseAnnotation> annotations = mCore.getAnnotations(mPage);
            // The topmost (last drawn) annotation wins.
            for (int i = annotations.size() - 1; i >= 0; i--) {
                if (annotations.get(i).contains(p.x, p.y)) {
                    mSelectedAnnotation = annotations.get(i);
                    break;
                }
            }
        }
        invalidate();
        return mSelectedAnnotation != null ? Hit.Annotation : Hit.Nothing;
    }

    @Override
    public void deselectAnnotation() {
        mSelectedAnnotation = null;
        invalidate();
    }

    @Override
    public void deleteSelectedAnnotation() {
        if (mSelectedAnnotation == null) {
            return;
        }
        try {
            mCore.deleteAnnotation(mPage, mSelectedAnnotation);
        } catch (IOException e) {
            Log.e(TAG, "delete annotation", e);
        }
        deselectAnnotation();
        redraw();
    }
}
