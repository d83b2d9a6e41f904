package app.audio;

import java.util.List;

final class NamedEntry implements Comparable {
    public String name;
    public String path;
    public String label;
    public List children;
    public boolean selected;

    @Override
    public final int compareTo(Object other) {
        return this.name.compareToIgnoreCase(((NamedEntry) other).name);
    }
}
