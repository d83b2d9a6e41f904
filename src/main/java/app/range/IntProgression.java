/*
 * Iterates an arithmetic progression from start to end inclusive, moving by step on each call. It
 * is empty when step is positive and start is past end, or when step is not positive and start is
 * below end. Iteration stops only when a value equals end exactly, so end must be reachable from
 * start in whole steps; for example, 1, 5, 2 yields 1, 3, 5.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgression extends IntIterator {

    private final int step;

    private final int last;
    private boolean hasNext;
    private int next;

    public IntProgression(int start, int end, int step) {
        boolean isEmpty;
        this.step = step;
        this.last = end;
        if (step > 0) {
            if (start > end) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }
        } else if (start < end) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        this.hasNext = !isEmpty;
        // When empty, next is set to end with hasNext false, so nextInt matches last and throws
        // NoSuchElementException.
        this.next = isEmpty ? end : start;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.last) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

}
