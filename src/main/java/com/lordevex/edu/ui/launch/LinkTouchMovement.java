/*
 * Movement method that makes ClickableSpans in a TextView respond to touch and to D-pad or arrow
 * navigation. A touch is mapped to a text offset. A down on a link selects it; an up opens a
 * URLSpan in CommWebActivity or clicks any other span. Arrow keys use moveToLink to move the
 * selection between links in the visible lines, falling back to normal scrolling when no link
 * qualifies. A static marker span records focus arriving backward, so navigation can start from
 * the end.
 */
package com.lordevex.edu.ui.launch;

import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordevex.edu.ui.web.CommWebActivity;

public class LinkTouchMovement extends ScrollingMovementMethod {

    /**
     * Modes for moveToLink: click the selected link, or move the selection to the previous or next
     * visible link.
     */
    private static final int MODE_CLICK = 1;
    private static final int MODE_PREVIOUS = 2;
    private static final int MODE_NEXT = 3;

    /**
     * Zero-width marker set by onTakeFocus when focus arrives backward. It is static, so all
     * instances share it, and NoCopySpan keeps it out of copied text.
     */
    private static Object selectionMarker = new NoCopySpan.Concrete();
    /**
     * Created lazily by getInstance and reused on every later call.
     */
    private static LinkTouchMovement instance;

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer,
                                        int keyCode, int movementMetaState, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Only an unmodified first key-down asks moveToLink to click. Click mode returns
                // false, so the key is still passed to super.
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0 && moveToLink(MODE_CLICK, widget, buffer)) {
                        return true;
                    }
                }
                break;
        }

        return super.handleMovementKey(widget, buffer, keyCode,
                movementMetaState, event);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates. For example, a
            // tap at x=50 with 16 left padding and 0 scroll hits layout x=34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range returns the spans that cover that offset. When spans overlap,
            // only the first one returned is used.
            ClickableSpan[] link = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (link.length != 0) {
                // A down selects the link's range; an up performs the action. Both consume the
                // event.
                if (action == MotionEvent.ACTION_UP) {
                    if (link[0] instanceof URLSpan) {
                        String url = ((URLSpan) link[0]).getURL();
                        CommWebActivity.startWithTitle(widget.getContext(), url, "");
                    } else {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // Touches outside any link clear the selection, and the event falls through so the
                // text can still scroll. Other actions, such as moves, go straight to super.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * The candidates are the links overlapping the visible lines. The visible range runs from
     * scrollY to scrollY plus height minus vertical padding, mapped to line start and end offsets.
     * The selection is ordered and clamped: past the bottom becomes Integer.MAX_VALUE, above the
     * top becomes -1. Returns true only when the selection moved to a link.
     */
    private boolean moveToLink(int mode, TextView widget, Spannable text) {

        Layout layout = widget.getLayout();
        int padding = widget.getTotalPaddingTop()
                + widget.getTotalPaddingBottom();
        int top = widget.getScrollY();
        int bottom = top + widget.getHeight() - padding;
        int top_line = layout.getLineForVertical(top);
        int bottom_line = layout.getLineForVertical(bottom);
        int top_bound = layout.getLineStart(top_line);
        int bottom_bound = layout.getLineEnd(bottom_line);
        ClickableSpan[] candidates = text.getSpans(top_bound, bottom_bound, ClickableSpan.class);
        int cur_selection_start = Selection.getSelectionStart(text);
        int cur_selection_end = Selection.getSelectionEnd(text);
        int selection_start = Math.min(cur_selection_start, cur_selection_end);
        int selection_end = Math.max(cur_selection_start, cur_selection_end);
        // Selection start is -1 when there is no selection. If the backward marker is set, start
        // from the text end, so MODE_PREVIOUS picks the last visible link.
        if (selection_start < 0 && text.getSpanStart(selectionMarker) >= 0) {
            selection_start = selection_end = text.length();
        }
        if (selection_start > bottom_bound) {
            selection_start = selection_end = Integer.MAX_VALUE;
        }
        if (selection_end < top_bound) {
            selection_start = selection_end = -1;
        }

        switch (mode) {
            case MODE_CLICK:
                // A collapsed selection means no link is selected. Otherwise, exactly one link
                // under the selection is clicked.
                if (selection_start == selection_end) {
                    return false;
                }
                ClickableSpan[] cur_links = text.getSpans(selection_start, selection_end, ClickableSpan.class);
                if (cur_links.length == 1) {
                    cur_links[0].onClick(widget);
                }
                return false;
            case MODE_NEXT:
                // Picks the link with the smallest start after the selection start, or any link if
                // the selection is collapsed. Example: links at 10-15 and 30-40 with 10-15
                // selected gives 30-40, because 10 is not greater than 10.
                int best_end = Integer.MAX_VALUE;
                int best_start = Integer.MAX_VALUE;
                for (int i = 0; i < candidates.length; i++) {
                    int link_start = text.getSpanStart(candidates[i]);
                    if (link_start > selection_start || selection_start == selection_end) {
                        if (link_start < best_start) {
                            best_end = text.getSpanEnd(candidates[i]);
                            best_start = link_start;
                        }
                    }
                }
                if (best_end < Integer.MAX_VALUE) {
                    Selection.setSelection(text, best_start, best_end);
                    return true;
                }
                break;
            case MODE_PREVIOUS:
                // Mirror of MODE_NEXT: picks the link with the largest end before the selection
                // end. setSelection gets end then start, so the moving edge sits at the link
                // start. With 30-40 selected, 10-15 is chosen.
                best_start = -1;
                best_end = -1;
                for (int i = 0; i < candidates.length; i++) {
                    int link_end = text.getSpanEnd(candidates[i]);
                    if (link_end < selection_end || selection_start == selection_end) {
                        if (link_end > best_end) {
                            best_start = text.getSpanStart(candidates[i]);
                            best_end = link_end;
                        }
                    }
                }
                if (best_start >= 0) {
                    Selection.setSelection(text, best_end, best_start);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        // Up and left go to the previous link, down and right to the next. When no link qualifies,
        // the normal scroll runs.
        if (moveToLink(MODE_PREVIOUS, widget, buffer)) {
            return true;
        }
        return super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (moveToLink(MODE_NEXT, widget, buffer)) {
            return true;
        }
        return super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (moveToLink(MODE_PREVIOUS, widget, buffer)) {
            return true;
        }
        return super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (moveToLink(MODE_NEXT, widget, buffer)) {
            return true;
        }
        return super.right(widget, buffer);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Resets both the selection and the backward marker when text is attached, so navigation
        // starts with nothing selected.
        Selection.removeSelection(text);
        text.removeSpan(selectionMarker);
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int dir) {
        Selection.removeSelection(text);
        // FOCUS_UP and FOCUS_LEFT also carry the FOCUS_BACKWARD bit. Focus from those directions
        // sets the marker, so moving back first selects the last visible link.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(selectionMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(selectionMarker);
        }
    }

    @Override
    public boolean canSelectArbitrarily() {
        return true;
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new LinkTouchMovement();
        return instance;
    }

}
