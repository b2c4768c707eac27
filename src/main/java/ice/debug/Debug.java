/*
 * Static debug helpers: print a stack trace, write a trace line to standard error, or throw on a
 * broken order.
 */
package ice.debug;

public class Debug
{
    public static boolean ex=true;
    public static boolean trace=Boolean.getBoolean("ice.debug.trace");

    public static void ex(Throwable e) { e.printStackTrace(); }

    public static void trace(String s) { System.err.println(s); }

    public static void bug() { throw new RuntimeException("bug"); }

    public static void checkOrderLE(int a, int b, int c, int d)
    {
        // Throws unless a <= b <= c <= d.
        if(a>b || b>c || c>d) bug();
    }
}
