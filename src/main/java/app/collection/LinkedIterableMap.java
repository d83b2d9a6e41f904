/*
 * Stores key/value pairs as a doubly linked list of immutable nodes in insertion order, and put
 * never replaces the value held for an existing key. Every iterator is registered in a weak map.
 * Before remove unlinks a node, it calls each registered iterator while the node's links are still
 * intact, so live iterators can move past it. Ascending and descending iterators walk between ends
 * fixed when they are created, while the removal-aware one follows the live list. toString,
 * hashCode and equals are all built on the ascending iterator.
 */
package app.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedIterableMap implements Iterable {

    private int count = 0;
    /**
     * Weak keys let iterators that are no longer reachable drop out of the map; the Boolean values
     * are unused placeholders.
     */
    private WeakHashMap iterators = new WeakHashMap();
    Node head;
    private Node tail;

    public LinkedIterableMap() {
    }

    static class AscendingIterator extends LinkedIterableMap.BaseIterator {
        AscendingIterator(LinkedIterableMap.Node start, LinkedIterableMap.Node end) {
            super(start, end);
        }

        LinkedIterableMap.Node currentStep(LinkedIterableMap.Node node) {
            return node.next;
        }

        LinkedIterableMap.Node endStep(LinkedIterableMap.Node node) {
            return node.previous;
        }
    }


    private static class DescendingIterator extends LinkedIterableMap.BaseIterator {


        DescendingIterator(LinkedIterableMap.Node start, LinkedIterableMap.Node end) {
            super(start, end);
        }

        LinkedIterableMap.Node currentStep(LinkedIterableMap.Node node) {
            return node.previous;
        }

        LinkedIterableMap.Node endStep(LinkedIterableMap.Node node) {
            return node.next;
        }
    }

    /**
     * Walks from a start node toward an end node captured at creation, so nodes appended later are
     * not visited. Subclasses supply the walking direction through currentStep and, through
     * endStep, the inward step taken when the end node is removed.
     */
    private abstract static class BaseIterator implements Iterator, LinkedIterableMap.RemovalListener {

        LinkedIterableMap.Node end;
        LinkedIterableMap.Node nextNode;


        BaseIterator(LinkedIterableMap.Node start, LinkedIterableMap.Node expectedEnd) {
            this.end = expectedEnd;
            this.nextNode = start;
        }

        abstract LinkedIterableMap.Node currentStep(LinkedIterableMap.Node node);

        abstract LinkedIterableMap.Node endStep(LinkedIterableMap.Node node);

        /**
         * Returns null once the end node has been handed out or the range has been emptied, and
         * that null is what makes hasNext false.
         */
        private LinkedIterableMap.Node advance() {
            return this.nextNode != this.end && this.end != null ? this.currentStep(this.nextNode) : null;
        }


        /**
         * Ascending example over A,B,C with nextNode B: removing B moves nextNode on to C, while
         * removing C instead pulls the end back to B. If the removed node is both the end and
         * nextNode, the iterator is exhausted.
         */
        public void onRemoved(LinkedIterableMap.Node entry) {
            if (this.end == entry && entry == this.nextNode) {
                this.nextNode = null;
                this.end = null;
            }

            if (this.end == entry) {
                this.end = this.endStep(this.end);
            }

            if (this.nextNode == entry) {
                this.nextNode = this.advance();
            }

        }


        public boolean hasNext() {
            return this.nextNode != null;
        }


        /**
         * Does not check hasNext, and returns null after the last node.
         */
        public Map.Entry next() {
            LinkedIterableMap.Node result = this.nextNode;
            this.nextNode = this.advance();
            return result;
        }
    }


    /**
     * Key and value are final and setValue throws, so an entry never changes once it is stored.
     */
    static class Node implements Map.Entry {
        final Object key;
        final Object value;
        LinkedIterableMap.Node next;
        LinkedIterableMap.Node previous;

        Node(Object key, Object value) {
            this.key = key;
            this.value = value;
        }


        public Object getKey() {
            return this.key;
        }


        public Object getValue() {
            return this.value;
        }


        public Object setValue(Object value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }


        public String toString() {
            return this.key + "=" + this.value;
        }


        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof LinkedIterableMap.Node)) {
                return false;
            } else {
                LinkedIterableMap.Node entry = (LinkedIterableMap.Node)obj;
                // A node is equal only to another node whose key and value are both equal;
                // hashCode combines the same two parts with XOR.
                return !this.key.equals(entry.key) ? false : this.value.equals(entry.value);
            }
        }


        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }
    }

    /**
     * Tracks the last node it returned rather than a fixed range, so it reads the live links and
     * also reaches nodes appended after it was created.
     */
    private class RemovalAwareIterator implements Iterator, LinkedIterableMap.RemovalListener {

        private LinkedIterableMap.Node current;
        private boolean atStart = true;

        RemovalAwareIterator() {
        }


        /**
         * Steps back to the predecessor so that the next call resumes at whatever follows once
         * unlinking finishes. With A,B,C and B current, current becomes A and next() then returns
         * C. Removing the head node resets the iterator to the start.
         */
        public void onRemoved(LinkedIterableMap.Node entry) {
            if (entry == this.current) {
                this.current = this.current.previous;
                this.atStart = this.current == null;
            }

        }


        public boolean hasNext() {
            // Before the first next(), only an empty list ends the walk; after that, the current
            // node must have a successor.
            return this.atStart ? LinkedIterableMap.this.head != null : this.current != null && this.current.next != null;
        }


        public Map.Entry next() {
            if (this.atStart) {
                this.atStart = false;
                this.current = LinkedIterableMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }

            return this.current;
        }
    }


    // Told about a node before it is unlinked, so live iterators can step past it
    interface RemovalListener {
        void onRemoved(LinkedIterableMap.Node node);
    }


    /**
     * The end is fixed to the current tail; on an empty map the iterator's hasNext is false at
     * once.
     */
    public Iterator iterator() {
        LinkedIterableMap.AscendingIterator iterator = new LinkedIterableMap.AscendingIterator(this.head, this.tail);
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public Iterator descendingIterator() {
        LinkedIterableMap.DescendingIterator iterator = new LinkedIterableMap.DescendingIterator(this.tail, this.head);
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public RemovalAwareIterator iteratorWithRemoval() {
        LinkedIterableMap.RemovalAwareIterator iterator = this.new RemovalAwareIterator();
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }


    /**
     * Linear scan from head using equals; returns null when the key is absent.
     */
    protected LinkedIterableMap.Node findNode(Object key) {
        LinkedIterableMap.Node node;
        for (node = this.head; node != null && !node.key.equals(key); node = node.next) {
        }
        return node;
    }

    /**
     * On an empty list the tail is null, so the new node becomes the head as well as the tail.
     */
    protected LinkedIterableMap.Node appendNode(Object k, Object v) {
        LinkedIterableMap.Node newNode = new LinkedIterableMap.Node(k, v);
        ++this.count;
        if (this.tail == null) {
            this.head = newNode;
        } else {
            this.tail.next = newNode;
            newNode.previous = this.tail;
        }

        this.tail = newNode;
        return newNode;
    }

    /**
     * An existing key keeps its old value, which is returned; a null result means a new node was
     * appended.
     */
    public Object put(Object key, Object v) {
        LinkedIterableMap.Node e = this.findNode(key);
        if (e != null) {
            return e.value;
        } else {
            this.appendNode(key, v);
            return null;
        }
    }

    public Object remove(Object key) {
        LinkedIterableMap.Node toRemove = this.findNode(key);
        if (toRemove == null) {
            return null;
        } else {
            --this.count;
            // Listeners must run before unlinking, because they read toRemove.next and
            // toRemove.previous to move past it.
            if (!this.iterators.isEmpty()) {
                Iterator listeners = this.iterators.keySet().iterator();

                while (listeners.hasNext()) {
                    LinkedIterableMap.RemovalListener iter = (LinkedIterableMap.RemovalListener)listeners.next();
                    iter.onRemoved(toRemove);
                }
            }

            if (toRemove.previous != null) {
                toRemove.previous.next = toRemove.next;
            } else {
                this.head = toRemove.next;
            }

            if (toRemove.next != null) {
                toRemove.next.previous = toRemove.previous;
            } else {
                this.tail = toRemove.previous;
            }

            toRemove.next = null;
            toRemove.previous = null;
            return toRemove.value;
        }
    }


    public Map.Entry newest() {
        return this.tail;
    }


    public Map.Entry eldest() {
        return this.head;
    }


    public int size() {
        return this.count;
    }


    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        // The separator goes before every entry but the first, because only the opening bracket
        // has length 1; entries a=1 and b=2 give [a=1, b=2].
        for (Iterator it = this.iterator(); it.hasNext(); sb.append(((Map.Entry)it.next()).toString())) {
            if (sb.length() != 1) {
                sb.append(", ");
            }
        }

        sb.append("]");
        return sb.toString();
    }


    public int hashCode() {
        int h = 0;

        Map.Entry next;
        // A sum of entry hashes, so the result ignores order and wraps on overflow; each call
        // registers one more iterator.
        for (Iterator i = this.iterator(); i.hasNext(); h += next.hashCode()) {
            next = (Map.Entry)i.next();
        }

        return h;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof LinkedIterableMap)) {
            return false;
        } else {
            LinkedIterableMap m = (LinkedIterableMap)o;
            // Sizes are compared first. After that, entries must match pairwise in insertion
            // order, so the same pairs in a different order are unequal.
            if (this.size() != m.size()) {
                return false;
            } else {
                Iterator i = this.iterator();
                Iterator i2 = m.iterator();

                while (i.hasNext() && i2.hasNext()) {
                    Map.Entry entry = (Map.Entry)i.next();
                    Object obj = i2.next();
                    if ((entry == null && obj != null) || (entry != null && !entry.equals(obj))) {
                        return false;
                    }
                }

                return !i.hasNext() && !i2.hasNext();
            }
        }
    }

}
