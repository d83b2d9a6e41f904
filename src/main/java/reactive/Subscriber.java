/*
 * Callbacks for receiving a subscription, items, an error and completion.
 */
package reactive;

import io.reactivex.disposables.Disposable;

public interface Subscriber {
    void onComplete();
    void onSubscribe(Disposable subscription);
    void onError(Throwable throwable);
    void onNext(Object item);
}
