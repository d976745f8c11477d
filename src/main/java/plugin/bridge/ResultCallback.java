package plugin.bridge;

/**
 * Error data uses the same type T as success data.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);
    void onError(T errData);
    void complete();
}
