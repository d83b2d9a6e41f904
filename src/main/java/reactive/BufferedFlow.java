/*
 * Base for flows that can be wrapped in a backpressure buffer, a serializing wrapper or a hiding
 * wrapper; each wrapper passes through RxJavaPlugins.onAssembly.
 */
package reactive;

import app.util.OverflowStrategy;
import app.util.ValueUtils;
import operators.BackpressureBufferFlow;
import operators.HiddenFlow;
import operators.SerializedFlow;
import plugins.RxJavaPlugins;

public abstract class BufferedFlow {

    /**
     * Read from the rx2.buffer-size system property; when it is unset or not a number, 128 is
     * used, and values below 1 become 1.
     */
    static final int defaultBufferSize =  Math.max(1, Integer.getInteger("rx2.buffer-size", 128));

    public static int getDefaultBufferSize() {
        return defaultBufferSize;
    }

    public final BufferedFlow bufferWithDefaults(){
        // Uses the default size, without delayed errors and with an unbounded buffer.
        return buffer(getDefaultBufferSize(), false, true);
    }

    public final BufferedFlow buffer(int bufferSize, boolean delayError, boolean unbounded){
        ValueUtils.requirePositive(bufferSize, "bufferSize");
        return RxJavaPlugins.onAssembly(
                new BackpressureBufferFlow(this, bufferSize, unbounded, delayError, OverflowStrategy.DEFAULT));
    }

    public final BufferedFlow asSerialized(){
        return RxJavaPlugins.onAssembly(new SerializedFlow(this));
    }

    public final BufferedFlow hide(){
        return RxJavaPlugins.onAssembly(new HiddenFlow(this));
    }
}
