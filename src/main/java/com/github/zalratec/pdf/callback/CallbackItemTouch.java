package com.github.zalratec.pdf.callback;

/**
 * Receives drag moves from MyItemTouchHelperCallback as adapter positions.
 */
public interface CallbackItemTouch {
    public void itemTouchOnMove(int oldPosition, int targetPosition);
}
