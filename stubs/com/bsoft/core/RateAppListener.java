// Stand-in for the ad library's rate-dialog callback: onClose() runs when the rate dialog is closed.
package com.bsoft.core;

public interface RateAppListener {
    void onClose();
}
