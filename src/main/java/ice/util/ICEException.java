/*
 * An unchecked exception whose message joins its three numbers, so 1, 2, 3 gives "ICE error
 * 1.2.3".
 */
package ice.util;

public class ICEException extends RuntimeException
{
    public ICEException(int a, int b, int c) { super("ICE error "+a+"."+b+"."+c); }
}
