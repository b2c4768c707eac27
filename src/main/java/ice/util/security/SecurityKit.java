/*
 * Runs a BoxedCode through AccessController.doPrivileged, wrapping it as a PrivilegedAction, and
 * returns whatever the code returns.
 */
package ice.util.security;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class SecurityKit
{
    @SuppressWarnings("removal")
    public static Object doPrivileged(final BoxedCode code)
    {
        return AccessController.doPrivileged((PrivilegedAction<Object>)code::run);
    }
}
