/*
 * Supplies an RxJava retry policy in the form retryWhen expects. Given the stream of errors from a
 * failing source, it answers each of the first maxRetries errors with a delayed signal to
 * resubscribe. Any later error is passed through.
 */
package cn.garromex.www0315cn.retry;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counts errors over the whole life of this object; nothing resets it between calls.
     */
    private int retryCount;

    public RetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(Throwable throwable) {
                        // With maxRetries 3 and delayMillis 500, errors 1 to 3 each wait 500 ms on
                        // the timer before the retry. The fourth error makes retryCount 4 and is
                        // re-emitted as the final error.
                        if (++retryCount <= maxRetries) {
                            Log.e("RetryWithDelay", "get error, it will try after " + delayMillis
                                    + " millisecond, retry count " + retryCount);
                            return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                        }
                        return Observable.error(throwable);
                    }
                });
    }
}
