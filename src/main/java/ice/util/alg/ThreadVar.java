/*
 * Keeps a separate value for each thread; push swaps in a new value and returns the old one so
 * that the caller can put it back with restore.
 */
package ice.util.alg;

public class ThreadVar
{
    private final ThreadLocal<Object> tl=new ThreadLocal<>();

    public static ThreadVar create() { return new ThreadVar(); }

    public Object get() { return tl.get(); }

    public Object push(Object v)
    {
        Object old=tl.get();
        tl.set(v);
        return old;
    }

    public void restore(Object v) { tl.set(v); }
}
