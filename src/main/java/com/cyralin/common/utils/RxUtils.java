package com.cyralin.common.utils;

import rx.Observable;

/**
 * 常用的 Rx 变换
 */
public class RxUtils {

    /**
     * 空值不向下传递
     */
    public static <T> Observable.Transformer<T, T> defaultOperator() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.filter(new rx.functions.Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        return t != null;
                    }
                });
            }
        };
    }
}
