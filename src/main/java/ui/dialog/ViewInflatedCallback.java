/*
 * Receives a layout right after inflation, so the caller can fill in its views.
 */
package ui.dialog;

import android.view.View;

public interface ViewInflatedCallback {
    void onViewInflated(View view);
}
