/*
 * Runs caller-supplied producers and hands their results to consumers through VTask subclasses
 * whose doPre, doBackground and doPost overrides carry the work, and through VRunnable threads for
 * plain background actions. zip runs several producers on separate threads and delivers all their
 * results together in argument order. runOnUiThread posts work to the handler held by AppLib.
 */
package com.bririrex.app.sdk.utils;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.utils.bean.VTask;
import com.bririrex.app.sdk.utils.callback.DataRequestCallback;
import com.bririrex.app.sdk.utils.callback.DataResponseCallback;
import com.bririrex.app.sdk.utils.callback.VoidAction;

import java.util.concurrent.CountDownLatch;

public class AsyncUtils {

    /**
     * 异步任务
     * @param action 执行action
     * @param requestCallback 获取resultCallback的值
     * @param responseCallback 最后结果
     */
    public static <T> void execute(VoidAction action, DataRequestCallback<T> requestCallback, DataResponseCallback<T> responseCallback) {
        // The task's input argument is ignored: action runs in doPre, doBackground returns
        // requestCallback's value, and doPost forwards whatever value it receives to
        // responseCallback.
        new VTask<T, T>(){

            @Override
            protected void doPre() {
                action.invoke();
            }

            @Override
            protected T doBackground(T t) {
                return requestCallback.onDataRequest();
            }

            @Override
            protected void doPost(T t) {
                responseCallback.onDataResponse(t);
            }
        };
    }

    /**
     * 异步任务
     * @param requestCallback 获取resultCallback的值
     * @param responseCallback 最后结果
     */
    public static <T> void execute(DataRequestCallback<T> requestCallback, DataResponseCallback<T> responseCallback) {
        // Same routing as the overload above, without a doPre step.
        new VTask<T, T>(){

            @Override
            protected T doBackground(T t) {
                return requestCallback.onDataRequest();
            }

            @Override
            protected void doPost(T t) {
                responseCallback.onDataResponse(t);
            }
        };
    }

    /**
     * 合并
     */
    public static <T1, T2> void zip(DataRequestCallback<? extends T1> request1, DataRequestCallback<? extends T2> request2, DataResponseCallback<Object[]> response) {
        // The type parameters only constrain the callbacks; results arrive untyped in an Object[]
        // with request1's value at index 0 and request2's at index 1, so callers cast as testZip
        // does.
        zip(response, request1, request2);
    }

    public void testZip() {
        // Example: the producers yield "1" and 2, so the response receives ["1", 2] and logs "1
        // 2".
        zip(() -> {
            return "1";
        }, () -> {
            return 2;
        }, (Object[] os) -> {
            VLog.d("zip", (String)os[0] + " " + (int)os[1]);
        });
    }

    public static void runOnUiThread(Runnable runnable, long delay) {
        AppLib.getInstance().globalHandler.postDelayed(runnable, delay);
    }

    public static void runOnUiThread(Runnable runnable) {
        AppLib.getInstance().globalHandler.post(runnable);
    }

    public static void runOnBg(VoidAction b) {
        new VRunnable("") {

            @Override
            public void vrun() {
                b.invoke();
            }
        }.start();
    }

    private static <T> void zip(final DataResponseCallback<Object[]> responseCallback, final DataRequestCallback<?>... requestCallbacks) {
        final int count = requestCallbacks.length;
        // The latch starts at the number of producers, and each producer thread counts it down
        // once after storing its value, so await returns only after every producer has finished.
        final CountDownLatch latch = new CountDownLatch(count);
        final Object[] results = new Object[count];
        final DataResponseCallback<Object[]> finalCallback = responseCallback;
        new VTask<T, Object[]>() {

            @Override
            protected Object[] doBackground(T t) {
                for (int i = 0; i < count; i++) {
                    DataRequestCallback<?> callback = requestCallbacks[i];
                    // Each producer writes only its own slot, so the result order follows argument
                    // order, not finishing order.
                    int finalI = i;
                    new VRunnable("zip-" + i) {

                        @Override
                        public void vrun() {
                            results[finalI] = callback.onDataRequest();
                            latch.countDown();
                        }
                    }.start();
                }

                try {
                    latch.await();

                    return results;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void doPost(Object[] objects) {
                finalCallback.onDataResponse(objects);
            }
        };
    }
}
