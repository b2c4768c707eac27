/*
 * A piece of code with no arguments that returns an Object, run by SecurityKit.doPrivileged.
 */
package ice.util.security;

public interface BoxedCode
{
    Object run();
}
