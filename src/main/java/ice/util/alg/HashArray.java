/*
 * Stores values under int keys and String keys in one map, which is synchronized unless the
 * constructor flags ask otherwise. Writers go through put0, which refuses every put once
 * sealObject has been called. The inner Iterator copies the int-keyed entries into a list when
 * start is called, so walking it with done, entry and next sees that copy and not later changes.
 */
package ice.util.alg;

import ice.util.Defs;

import java.util.*;

// Map keyed by int and by String
public class HashArray
{
    /**
     * Keys are boxed Integers or Strings, which are never equal to each other, so put(1, v) and
     * put("1", v) make two separate entries.
     */
    private final Map<Object,Object> map;
    /**
     * Volatile so that a seal made on one thread is seen by writers on other threads without
     * taking a lock.
     */
    private volatile boolean sealed;

    public HashArray() { this(0); }

    public HashArray(int flags)
    {
        // Only the NO_SYNCHRONIZATION bit is tested, so the no-argument constructor, which passes
        // 0, gets the synchronized map.
        map=(flags & Defs.NO_SYNCHRONIZATION)!=0 ? new HashMap<>() : Collections.synchronizedMap(new HashMap<>());
    }

    public void put(int i, Object v) { put0(i, v); }

    public void put(String s, Object v) { put0(s, v); }

    private void put0(Object k, Object v)
    {
        // Once sealed, every put throws, including one that would overwrite an existing key.
        if(sealed) throw new IllegalStateException("sealed");
        map.put(k, v);
    }

    public Object get(int i) { return map.get(i); }

    public Object get(String s) { return map.get(s); }

    public boolean isEmpty() { return map.isEmpty(); }

    public void sealObject() { sealed=true; }

    public Iterator newIterator() { return new Iterator(); }

    public static class Entry
    {
        private final int index;
        public Object value;
        /**
         * Assigning a new value to an Entry changes only that Entry and leaves the map as it was.
         */
        Entry(int i, Object v) { index=i; value=v; }
        public int index() { return index; }
    }

    // Over the int-keyed entries, in any order
    public class Iterator
    {
        private final ArrayList<Entry> list=new ArrayList<>();
        private int pos;

        /**
         * Must be called before done, entry or next; calling it again throws the old copy away and
         * starts from the first entry.
         */
        public void start()
        {
            list.clear();
            pos=0;
            // The entries are read under the map's own lock, so a put from another thread cannot
            // run during the copy.
            synchronized(map) {
                map.forEach((k, v) -> { if(k instanceof Integer) list.add(new Entry((Integer)k, v)); });
            }
        }

        public boolean done() { return pos>=list.size(); }

        public void next() { pos++; }

        /**
         * Reading past the end throws IndexOutOfBoundsException, so check done first.
         */
        public Entry entry() { return list.get(pos); }
    }
}
