package com.github.zalratec.core.ui.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.github.zalratec.core.base.IBaseDocumentView;
import com.github.zalratec.pdf.model.Hit;

/**
 * The reader's document view. Viewing: drags move between pages and a tap selects the annotation
 * under it (onHit) or, on nothing, goes to onTapMainArea. Selecting: a drag selects text on the
 * displayed page. Drawing: each drag adds an ink stroke to it.
 */
public class MuPdfDocView extends BaseDocView {
    private float mStartX;
    private float mStartY;

    public MuPdfDocView(Context context) {
        super(context);
    }

    @Override
    protected void onPageMoved(int index) {
        // Only a context implementing IBaseDocumentView hears about page changes; any other
        // context gets nothing.
        if (getContext() instanceof IBaseDocumentView) {
            ((IBaseDocumentView) getContext()).updatePageNumView(index);
        }
    }

    /** What a tap in Viewing mode landed on. */
    protected void onHit(Hit item) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mMode != Mode.Viewing) {
            return false;
        }
        MuPdfPageView pageView = displayedPage();
        // passClickEvent expects the page view's own coordinates, so the view's layout position is
        // subtracted.
        Hit item = pageView == null ? Hit.Nothing
                : pageView.passClickEvent(e.getX() - pageView.getLeft(), e.getY() - pageView.getTop());
        onHit(item);
        // onHit always runs; onTapMainArea runs only when no annotation was hit.
        if (item == Hit.Nothing) {
            onTapMainArea();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only Viewing goes through the gesture detector, so the other modes never page or settle.
        if (mMode == Mode.Viewing) {
            return super.onTouchEvent(event);
        }
        MuPdfPageView pageView = displayedPage();
        if (pageView == null) {
            return true;
        }
        float x = event.getX() - pageView.getLeft();
        float y = event.getY() - pageView.getTop();
        // ACTION_UP needs no handling: the stroke or selection stays until it is saved, copied or
        // cleared.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = y;
                // In Drawing, each down starts a new stroke. In Selecting, it fixes the anchor the
                // selection runs from.
                if (mMode == Mode.Drawing) {
                    pageView.startDraw(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.Drawing) {
                    pageView.continueDraw(x, y);
                } else {
                    pageView.selectText(mStartX, mStartY, x, y);
                }
                break;
        }
        return true;
    }

    private MuPdfPageView displayedPage() {
        View v = getDisplayedView();
        return v instanceof MuPdfPageView ? (MuPdfPageView) v : null;
    }
}
