/*
 * Keeps the parent's insertion-ordered list but adds a HashMap from key to node, so lookups, put
 * and remove find nodes by hash instead of by a linear scan.
 */
package app.collection;

import java.util.HashMap;
import java.util.Map;

public class IndexedLinkedMap extends LinkedIterableMap {

    private HashMap index = new HashMap();

    public boolean contains(Object obj) {
        return index.containsKey(obj);
    }

    @Override
    protected LinkedIterableMap.Node findNode(Object key) {
        return (LinkedIterableMap.Node)this.index.get(key);
    }


    @Override
    public Object put(Object key, Object v) {
        Node e = this.findNode(key);
        if (e != null) {
            return e.value;
        } else {
            this.index.put(key, this.appendNode(key, v));
            return null;
        }
    }


    @Override
    public Object remove(Object key) {
        // The parent's remove finds the node through this index, so the index entry may be dropped
        // only after it returns.
        Object v = super.remove(key);
        this.index.remove(key);
        return v;
    }


    public Map.Entry entryBefore(Object k) {
        return this.contains(k) ? ((Node)this.index.get(k)).previous : null;
    }
}
