package com.github.zalratec.pdf.callback;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Enables vertical long-press reordering of RecyclerView items and forwards each move to the
 * listener.
 */
public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    CallbackItemTouch callbackItemTouch;

    public MyItemTouchHelperCallback(CallbackItemTouch callbackItemTouch) {
        this.callbackItemTouch = callbackItemTouch;
    }

    //让RecyclerView只能上下拖拽
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only vertical drag flags are given, so items can never move sideways and no swipe
        // direction is set.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
    }

    //移动处理
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was accepted; the listener must actually
        // move the adapter data, or the rows snap back out of sync.
        callbackItemTouch.itemTouchOnMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    //长按拖拽可用
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    //重写侧滑不可用
    @Override
    public boolean isItemViewSwipeEnabled() {
        // With swipe disabled, onSwiped is never reached.
        return false;
    }
}
