/*
 * Decodes a page's bytes and cuts the text into start tags with attributes, end tags and text
 * runs, which it hands to the builder in order. Comments, doctypes and processing instructions are
 * skipped. Written text is spliced in at insertAt, just after the last token consumed, and end
 * marks how far it reaches, so a partial parse stops there. Script, style, textarea and title
 * contents go to the builder as one raw run.
 */
package ice.pilots.html4;

import java.io.*;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tokenises HTML for a DOMBuilder; document.write text goes in at insertAt, after the last token read. */
class Lex2
{
	private final DOMBuilder builder;
	private Reader reader;
	private String charsetName = "ISO-8859-1", buf = "", rawTag;
	private int pos, insertAt, end, countedTo, line = 1;
	private boolean fromStream;

	Lex2(DOMBuilder builder)
	{
		this.builder = builder;
	}

	/** Without a charset from the loader, a meta tag's charset decodes the page. */
	void setInputStream(InputStream in, String encoding) throws IOException
	{
		byte[] b = in.readAllBytes();
		Matcher m = Pattern.compile("(?i)<meta[^>]+charset=[\"']?([-\\w.:]+)").matcher(new String(b, charsetName));
		// Tries the loader's encoding, then the meta charset, then the current one; a null or
		// unknown name throws, and the next one is tried.
		for (String n : new String[] {encoding, m.find() ? m.group(1) : null, charsetName}) {
			try {
				charsetName = Charset.forName(n).name();
				break;
			} catch (RuntimeException e) {
			}
		}
		reader = new InputStreamReader(new ByteArrayInputStream(b), charsetName);
	}

	String getEncoding()
	{
		return charsetName;
	}

	void parse() throws IOException
	{
		StringBuilder t = new StringBuilder();
		char[] c = new char[8192];
		for (int n; (n = reader.read(c)) > 0; )
			t.append(c, 0, n);
		buf = t.toString();
		fromStream = true;
		tokens(true);
		fromStream = false;
		builder.finish();
	}

	void appendGeneratedContent(String text)
	{
		// Moving insertAt and end past the text means later writes land after it and a partial
		// parse reads it.
		buf = buf.substring(0, insertAt) + text + buf.substring(insertAt);
		insertAt += text.length();
		end += text.length();
	}

	void parse(boolean initial, boolean finish) throws IOException
	{
		// While written text is parsed, fromStream is off, so advance leaves end alone.
		boolean t = fromStream;
		fromStream = false;
		tokens(finish);
		fromStream = t;
		if (finish)
			builder.finish();
	}

	private void advance(int e)
	{
		// Counts newlines only up to the old pos, so line is the line on which the consumed token
		// starts.
		for (; countedTo < pos; countedTo++)
			if (buf.charAt(countedTo) == '\n')
				line++;
		pos = insertAt = e;
		if (fromStream)
			end = e;
	}

	private String caseOf(String n)
	{
		return builder.htmlMode ? n.toLowerCase() : n;
	}

	// index after t (any case) from pos; L when missing and fin; -1 to wait
	private int indexAfter(String t, int L, boolean fin)
	{
		for (int i = pos; i + t.length() <= L; i++)
			if (buf.regionMatches(true, i, t, 0, t.length()))
				return i + t.length();
		return fin ? L : -1;
	}

	private int nameEnd(int i, int L)
	{
		while (i < L && buf.charAt(i) > ' ' && "=>/".indexOf(buf.charAt(i)) < 0)
			i++;
		return i;
	}

	private int skipSpace(int i, int L)
	{
		while (i < L && buf.charAt(i) <= ' ')
			i++;
		return i;
	}

	// tokens up to the end (fin) or up to the end of the written text; an incomplete one waits
	private void tokens(boolean fin)
	{
		for (;;) {
			int L = fin ? buf.length() : end, e, i;
			if (pos >= L)
				return;
			if (rawTag != null) {
				e = indexAfter("</" + rawTag, L, false);
				if (e < 0 && !fin)
					return;
				// e now points at the closing tag, which the next pass reads as an end tag;
				// textarea and title have their entities decoded, script and style don't.
				e = e < 0 ? L : e - rawTag.length() - 2;
				String t = buf.substring(pos, e);
				if (e > pos)
					builder.text(rawTag.charAt(0) == 't' ? decode(t) : t);
				rawTag = null;
				advance(e);
				continue;
			}
			char c = buf.charAt(pos), d = pos + 1 < L ? buf.charAt(pos + 1) : 0;
			if (c == '<' && d == 0 && !fin)
				return;
			// An end tag needs a letter after "</"; otherwise "</" is read as text.
			boolean et = d == '/' && pos + 2 < L && Character.isLetter(buf.charAt(pos + 2));
			if (c == '<' && (et || d == '!' || d == '?')) {
				e = indexAfter(buf.startsWith("<!--", pos) ? "-->" : ">", L, fin);
				if (e < 0)
					return;
				String n = buf.substring(pos + 2, nameEnd(pos + 2, L));
				advance(e);
				if (et)
					builder.end(caseOf(n));
				continue;
			}
			if (c == '<' && Character.isLetter(d)) {
				List<String> at = new ArrayList<>();
				String n = caseOf(buf.substring(pos + 1, i = nameEnd(pos + 1, L)));
				boolean sc = false;
				for (;;) {
					i = skipSpace(i, L);
					if (i >= L || buf.charAt(i) == '>' || (sc = buf.startsWith("/>", i)))
						break;
					// Taking at least one character steps past a stray '=' or '/', whose name then
					// fails the letter test and is dropped.
					int j = Math.max(nameEnd(i, L), i + 1);
					String an = buf.substring(i, j), v = "";
					i = skipSpace(j, L);
					if (i < L && buf.charAt(i) == '=') {
						i = skipSpace(i + 1, L);
						if (i < L && ((c = buf.charAt(i)) == '"' || c == '\'')) {
							j = buf.indexOf(c, i + 1);
							// A quote that doesn't close before L leaves the tag incomplete.
							if (j < 0 || j >= L) {
								i = L;
								break;
							}
							v = buf.substring(i + 1, j++);
						} else {
							for (j = i; j < L && buf.charAt(j) > ' ' && buf.charAt(j) != '>'; j++);
							v = buf.substring(i, j);
						}
						i = j;
					}
					if (Character.isLetter(an.charAt(0))) {
						at.add(caseOf(an));
						at.add(decode(v));
					}
				}
				// When the tag did not close, it waits for more text, or when finishing its '<' is
				// read as text below.
				if (i < L) {
					advance(i + (sc ? 2 : 1));
					if (builder.htmlMode && !sc && " script style textarea title ".contains(" " + n + " "))
						rawTag = n;
					builder.start(n, at, sc, line);
					continue;
				}
				if (!fin)
					return;
			}
			// text, or a '<' that starts no tag
			e = buf.indexOf('<', pos + 1);
			e = e < 0 || e > L ? L : e;
			String t = buf.substring(pos, e);
			advance(e);
			builder.text(decode(t));
		}
	}

	// decodes the known entities; others stay as written
	static String decode(String t)
	{
		int a = t.indexOf('&'), p = 0;
		StringBuilder r = new StringBuilder();
		for (; a >= 0; a = t.indexOf('&', a + 1)) {
			int e = t.indexOf(';', a), k;
			// The ';' must come within nine characters after '&'; otherwise nothing is replaced.
			String n = e > a && e < a + 10 ? t.substring(a + 1, e) : "", v = null;
			if ((k = List.of("amp", "lt", "gt", "quot", "apos", "nbsp", "copy").indexOf(n)) >= 0)
				v = "&<>\"'\u00a0\u00a9".substring(k, k + 1);
			else if (n.startsWith("#")) {
				// Accepts 'x' or 'X'; "#x41" parses 41 in base 16 to 65, which gives 'A'.
				boolean x = n.length() > 1 && (n.charAt(1) | 32) == 'x';
				try {
					// Bad digits or an invalid code point throw, and the entity stays as written.
					v = new String(Character.toChars(Integer.parseInt(n.substring(x ? 2 : 1), x ? 16 : 10)));
				} catch (RuntimeException ex) {
				}
			}
			if (v != null) {
				r.append(t, p, a).append(v);
				p = e + 1;
			}
		}
		return r.append(t.substring(p)).toString();
	}
}
