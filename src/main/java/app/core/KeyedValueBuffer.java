/*
 * Keeps values in ascending key order, each covering keys from its own key up to the next entry's
 * key, and finds them with a cursor that starts from the last lookup. Replacing, removeBefore and
 * clear hand each dropped value to the releaser. Lookups need at least one entry.
 */
package app.core;

import android.util.SparseArray;

public final class KeyedValueBuffer {
    public final SparseArray entries = new SparseArray();
    /**
     * -1 means unused since creation or clear; otherwise the index found by the last lookup or
     * append.
     */
    public int currentIndex;
    public final ValueReleaser releaser;

    public KeyedValueBuffer() {
        this(new DefaultReleaser());
    }

    public KeyedValueBuffer(ValueReleaser releaser) {
        this.releaser = releaser;
        this.currentIndex = -1;
    }

    public Object last() {
        // Needs at least one entry; on an empty buffer the index is -1.
        return this.entries.valueAt(this.entries.size() - 1);
    }

    public void append(int key, Object value) {
        if (this.currentIndex == -1) {
            Checks.checkState(this.entries.size() == 0);
            this.currentIndex = 0;
        }
        if (this.entries.size() > 0) {
            int keyAt = this.entries.keyAt(this.entries.size() - 1);
            // Keys may not decrease; an equal key replaces the last value, which is released
            // first.
            Checks.checkArgument(key >= keyAt);
            if (keyAt == key) {
                this.releaser.release(this.entries.valueAt(this.entries.size() - 1));
            }
        }
        this.entries.append(key, value);
    }

    public void clear() {
        for (int i = 0; i < this.entries.size(); i++) {
            this.releaser.release(this.entries.valueAt(i));
        }
        this.currentIndex = -1;
        this.entries.clear();
    }

    public void removeBefore(int key) {
        int i2 = 0;
        // Drops entries whose range ends at or below key, keeping the one that covers it. With
        // keys 0, 10, 20 and key 15, entry 0 is removed (15 >= 10) and the loop stops at 15 < 20.
        // The last entry is never removed.
        while (i2 < this.entries.size() - 1 && key >= this.entries.keyAt(i2 + 1)) {
            this.releaser.release(this.entries.valueAt(i2));
            this.entries.removeAt(i2);
            if (this.currentIndex > 0) {
                this.currentIndex--;
            }
        }
    }

    /**
     * Walks the cached index back and then forward to the entry whose range holds key. Keys below
     * the first key map to the first entry.
     */
    public Object get(int key) {
        if (this.currentIndex == -1) {
            this.currentIndex = 0;
        }
        while (true) {
            // Walks back while key is below the cursor's key. With keys 0, 10, 20, cursor 2 and
            // key 5, it moves to 1 then 0; the forward walk then stops since 5 < 10.
            if (this.currentIndex <= 0 || key >= this.entries.keyAt(this.currentIndex)) {
                break;
            }
            this.currentIndex--;
        }
        while (true) {
            // Walks forward while the next key is at or below key; keys past the last key land on
            // the last entry.
            if (this.currentIndex >= this.entries.size() - 1 || key < this.entries.keyAt(this.currentIndex + 1)) {
                break;
            }
            this.currentIndex++;
        }
        return this.entries.valueAt(this.currentIndex);
    }

    public boolean isEmpty() {
        return this.entries.size() == 0;
    }
}
