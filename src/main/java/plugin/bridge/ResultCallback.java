package plugin.bridge;

/**
 * onSuccess hands a value over and keeps the call open; complete ends it, with or without a last value.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);
    void complete(T data);
    void complete();
}
