/*
 * Map entry for one key of a CompactMap that stays usable while the map changes, remembering the
 * key and the slot where it was found. Reads and writes go to the owner's backing Map when one
 * exists. Otherwise they go to the owner's value array after the slot has been re-checked.
 */
package app.crash.report;

import com.google.common.base.Objects;

import java.util.Map;

public final class MapEntryView extends AbstractMapEntry {
    public final CompactMap owner;
    public final Object key;
    /**
     * Holds -1 after a lookup that did not find the key.
     */
    public int index;

    public MapEntryView(CompactMap owner, int initialIndex) {
        super(0);
        this.owner = owner;
        this.key = owner.keys()[initialIndex];
        this.index = initialIndex;
    }

    // Looks the key up again when the cached index no longer points at it
    public void syncIndex() {
        CompactMap owner = this.owner;
        // The slot is searched again when it is unknown, past the current size, or holding a
        // different key.
        boolean stale = index == -1
                || index >= owner.size()
                || !Objects.equal(key, owner.keys()[index]);

        if (stale) {
            index = owner.indexOf(key);
        }
    }

    @Override
    public Object getValue() {
        CompactMap owner = this.owner;
        Map backing = owner.backingMap();
        if (backing != null) {
            return backing.get(key);
        }

        syncIndex();
        int idx = this.index;
        if (idx == -1) {
            return null;
        }
        return owner.valueArray()[idx];
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object setValue(Object newValue) {
        CompactMap owner = this.owner;
        Map backing = owner.backingMap();
        if (backing != null) {
            return backing.put(key, newValue);
        }

        syncIndex();
        int idx = this.index;
        if (idx == -1) {
            // A key no longer in the map is added again and null is returned, as for a new
            // mapping.
            owner.put(key, newValue);
            return null;
        }

        Object previous = owner.valueArray()[idx];

        owner.valueArray()[index] = newValue;
        return previous;
    }
}
