/*
 * Record of a labelled entry with type, location, selection flag and child list, ordered
 * case-insensitively by label.
 */
package app.payment4;

import java.util.List;

final class FileEntry implements Comparable {

    public String label;
    public String type;
    public String location;
    public boolean selected;

    public List children;

    @Override
    public int compareTo(final Object other) {
        return label.compareToIgnoreCase(((FileEntry) other).label);
    }
}
