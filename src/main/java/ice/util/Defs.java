/*
 * Reads system properties without letting a SecurityException escape. A missing or forbidden
 * property gives null, or the caller's default for the typed helpers.
 */
package ice.util;

public class Defs
{
    public static final int NO_SYNCHRONIZATION=1;

    public static String sysProperty(String name)
    {
        try { return System.getProperty(name); }
        catch(SecurityException e) { return null; }
    }

    public static boolean sysPropertyBoolean(String name, boolean def)
    {
        String s=sysProperty(name);
        // Any value other than "true", ignoring case and surrounding spaces, gives false.
        return s==null ? def : Boolean.parseBoolean(s.trim());
    }

    public static int sysPropertyInt(String name, int def)
    {
        // A missing property makes trim throw a NullPointerException, and both that and a bad
        // number fall back to def.
        try { return Integer.parseInt(sysProperty(name).trim()); }
        catch(RuntimeException e) { return def; }
    }
}
