package collection;

/**
 * Extends Container with lookup of an int value by index.
 */
public interface IndexedCollection extends Container {

    int valueAt(int i);

}
