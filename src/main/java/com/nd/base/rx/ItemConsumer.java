package com.nd.base.rx;

/**
 * 接收发射对象的回调
 *
 * @param <T> 发射对象
 */
public interface ItemConsumer<T> {
 /**
  * Called once for each item the source emits, with that item.
  */
 void onNext(T response);
}
