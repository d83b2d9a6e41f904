package collection;

/**
 * Declares membership, emptiness, clearing and single-element access for a collection.
 */
public interface Container {

    boolean contains(Object item);
    boolean isEmpty();
    void clear();
    Object element();

}
