/*
 * Lets code hand back one result of any type asynchronously.
 */
package plugin.bridge;

/**
 * Single-method callback that delivers one value of the caller's type T.
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
