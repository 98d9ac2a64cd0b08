package app.sparse;

/**
 * Maps int keys to values in two parallel arrays. The keys in the first size slots stay in
 * ascending order with no duplicates, because lookups binary-search only that range. The fields
 * are public, so any direct write must keep that order.
 */
public class SparseArray2<E> implements Cloneable {
    // Marker for a removed value; such slots are dropped by gc().
    public static final Object DELETED = new Object();

    // Set while DELETED markers may still sit in the arrays.
    public boolean garbageCollect = false;

    public int[] keys;
    public Object[] values;
    /**
     * Counts the slots in use, including DELETED markers not yet compacted. size() runs gc()
     * first, so it counts only live mappings.
     */
    public int size;

    public SparseArray2() {
        int initialCapacity = 10;
        // The starting capacity comes from idealArraySize, so it can differ from 10.
        initialCapacity = ArrayUtils.idealArraySize(initialCapacity);

        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
    }

    /**
     * "Appends" the key-value pair to the end of the {@code SparseArray2}. If {@code key} is not
     * strictly higher than any existing keys in the object, the key-value pair will be inserted
     * as if {@code put(key, value)} was called.
     */
    public void append(int key, E value) {
        // Only a key above the current last key can go at the end. Equal or lower keys go through
        // put so the order holds and an existing key is overwritten rather than duplicated.
        if (size != 0 && key <= keys[size - 1]) {
            put(key, value);
            return;
        }
        int pos = size;
        // Compacting a full array may free enough room to avoid growing it.
        if (garbageCollect && pos >= keys.length) {
            gc();

            // Re-read the size after compaction.
            pos = size;
        }
        if (pos >= keys.length) {
            int n = ArrayUtils.idealArraySize((pos + 1));

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            // The whole old arrays are copied. Slots past size are carried along but never read as
            // mappings.
            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }
        keys[pos] = key;
        values[pos] = value;
        size = pos + 1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public SparseArray2<E> clone() {
        SparseArray2<E> clone = null;
        try {
            clone = (SparseArray2<E>) super.clone();
            // Only the arrays are copied, so changes to the structure of either object do not
            // affect the other. The stored value objects are shared.
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            // Cannot be reached while the class implements Cloneable.
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Moves all live mappings to the front of the arrays, dropping {@link #DELETED} slots.
     */
    public final void gc() {
        // This is a stable compaction, so key order is kept. For example, values [a, DELETED, b]
        // with size 3 become [a, b, null] with size 2. Each vacated value slot is nulled so it
        // holds no reference.
        int n = size;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }

        garbageCollect = false;
        size = o;
    }

    /**
     * Gets the Object mapped from the specified key, or {@code null} if no such mapping has been
     * made.
     */
    public E get(int key) {
        return get(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object if no such mapping has
     * been made.
     */
    public E get(int key, E valueIfKeyNotFound) {
        int i = ArrayUtils.binarySearch(keys, size, key);
        // A DELETED slot counts as absent.
        if (i < 0 || values[i] == DELETED) {
            return valueIfKeyNotFound;
        } else {
            @SuppressWarnings("unchecked") E value = (E) values[i];
            return value;
        }
    }

    /**
     * Given an index in the range {@code 0...size()-1}, returns the key of the mapping stored
     * at that index.
     */
    public int keyAt(int index) {
        // Compacts first so that index counts only live mappings.
        if (garbageCollect) {
            gc();
        }

        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value, replacing the previous mapping
     * from the specified key if there was one.
     */
    public void put(int key, E value) {
        int i = ArrayUtils.binarySearch(keys, size, key);

        if (i >= 0) {
            // An existing key is overwritten even if its value is DELETED, which makes it live
            // again.
            values[i] = value;
        } else {
            i = ~i;

            // The DELETED slot at the insertion point lies between the smaller and larger
            // neighbours, so the key fits there without shifting anything.
            if (i < size && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (garbageCollect && size >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayUtils.binarySearch(keys, size, key);
            }

            if (size >= keys.length) {
                int n = ArrayUtils.idealArraySize(size + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open slot i. For example, with size 3 and i = 1,
            // slots 1..2 move to 2..3.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    /**
     * Returns the number of key-value mappings that this {@code SparseArray2} currently stores.
     */
    public int size() {
        if (garbageCollect) {
            gc();
        }

        return size;
    }

    /**
     * Given an index in the range {@code 0...size()-1}, returns the value of the mapping stored
     * at that index.
     */
    @SuppressWarnings("unchecked")
    public E valueAt(int index) {
        if (garbageCollect) {
            gc();
        }

        return (E) values[index];
    }

    /**
     * Provides a representation of the contents of this {@code SparseArray2}.
     */
    @Override
    public String toString() {
        // size() compacts, so the loop below can use the size field and raw indices.
        if (size() <= 0) {
            return "{}";
        }

        // Presizes the buffer at about 28 characters per entry.
        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            E value = valueAt(i);
            // Prints a self-reference as text so that toString does not recurse into itself.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
