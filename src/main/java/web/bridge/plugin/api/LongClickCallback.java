/*
 * Callback giving the URL of a long-pressed web image.
 */
package web.bridge.plugin.api;

/**
 * Told when an image in the web page is long-pressed.
 */
public interface LongClickCallback {
    void onImageLongClick(String imageUrl);
}
