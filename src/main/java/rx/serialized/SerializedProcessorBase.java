package rx.serialized;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Processor;

/**
 * A {@link io.reactivex.Flowable} that has type {@code T} for emitted values
 * and type {@code T} for processor methods.
 * @param <T> the type to subscribe to
 */
public abstract class SerializedProcessorBase<T> extends Flowable<T>
        implements Processor<T, T>, FlowableSubscriber<T> {
}
