/*
 * Small string helpers that avoid building new strings. One compares a string against part of a
 * char buffer, ignoring ASCII case. The other parses a run of decimal digits.
 */
package ice.util.alg;

public class CharKit
{
    public static boolean equalsIgnoreAsciiCase(String s, char[] buf, int off, int len)
    {
        // len must fit within buf from off. Otherwise indexing throws.
        if(s.length()!=len) return false;
        for(int i=0; i<len; i++) {
            char a=s.charAt(i), b=buf[off+i];
            // Only A to Z are folded, so non-ASCII letters must match exactly.
            if(a!=b && lower(a)!=lower(b)) return false;
        }
        return true;
    }

    private static char lower(char c) { return 'A'<=c && c<='Z' ? (char)(c+32) : c; }

    // -1 when empty, not all ASCII digits or past Integer.MAX_VALUE
    public static long parseInt(String s, int start, int end)
    {
        if(start>=end) return -1;
        // A long keeps the overflow check exact. For example, "2147483648" goes past
        // Integer.MAX_VALUE on its last digit and gives -1.
        long n=0;
        for(int i=start; i<end; i++) {
            char c=s.charAt(i);
            if(c<'0' || c>'9') return -1;
            n=n*10+(c-'0');
            if(n>Integer.MAX_VALUE) return -1;
        }
        return n;
    }
}
