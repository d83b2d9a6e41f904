/*
 * fetch maps a Request to a result, and a Request can resolve itself.
 */
package app.supplier;

public interface Provider {

    Object fetch(final Request request);

    static interface Request {

        Object resolve();

    }

}
