package ice.pilots.html4;

import java.io.*;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Tokenises HTML for a DOMBuilder; document.write text goes in at ins. */
class Lex2
{
	private final DOMBuilder b;
	private Reader rd;
	private String enc = "ISO-8859-1", s = "", raw;
	private int pos, ins, lp, ln = 1;
	private boolean top;

	Lex2(DOMBuilder builder)
	{
		b = builder;
	}

	void setInputStream(InputStream in, String encoding)
	{
		Charset c;
		try {
			c = Charset.forName(encoding);
		} catch (RuntimeException e) {
			c = Charset.forName(enc);
		}
		enc = c.name();
		rd = new InputStreamReader(in, c);
	}

	String getEncoding()
	{
		return enc;
	}

	void parse() throws IOException
	{
		StringBuilder t = new StringBuilder();
		char[] c = new char[8192];
		for (int n; (n = rd.read(c)) > 0; )
			t.append(c, 0, n);
		s = t.toString();
		top = true;
		run(true);
		top = false;
		b.finish();
	}

	void appendGeneratedContent(String text)
	{
		s = s.substring(0, ins) + text + s.substring(ins);
		ins += text.length();
	}

	void parse(boolean initial, boolean finish) throws IOException
	{
		boolean t = top;
		top = false;
		run(finish);
		top = t;
		if (finish)
			b.finish();
	}

	private void take(int e)
	{
		for (; lp < pos; lp++)
			if (s.charAt(lp) == '\n')
				ln++;
		pos = e;
		if (top)
			ins = e;
	}

	private String lc(String n)
	{
		return b.h ? n.toLowerCase() : n;
	}

	// index after t (any case) from pos; L when missing and fin; -1 to wait
	private int upto(String t, int L, boolean fin)
	{
		for (int i = pos; i + t.length() <= L; i++)
			if (s.regionMatches(true, i, t, 0, t.length()))
				return i + t.length();
		return fin ? L : -1;
	}

	private int name(int i, int L)
	{
		while (i < L && s.charAt(i) > ' ' && "=>/".indexOf(s.charAt(i)) < 0)
			i++;
		return i;
	}

	private int ws(int i, int L)
	{
		while (i < L && s.charAt(i) <= ' ')
			i++;
		return i;
	}

	// tokens up to the end (fin) or up to ins; an incomplete one waits
	private void run(boolean fin)
	{
		for (;;) {
			int L = fin ? s.length() : ins, e, i;
			if (pos >= L)
				return;
			if (raw != null) {
				e = upto("</" + raw, L, false);
				if (e < 0 && !fin)
					return;
				e = e < 0 ? L : e - raw.length() - 2;
				String t = s.substring(pos, e);
				if (e > pos)
					b.text(raw.charAt(0) == 't' ? dec(t) : t);
				raw = null;
				take(e);
				continue;
			}
			char c = s.charAt(pos), d = pos + 1 < L ? s.charAt(pos + 1) : 0;
			if (c == '<' && d == 0 && !fin)
				return;
			boolean et = d == '/' && pos + 2 < L && Character.isLetter(s.charAt(pos + 2));
			if (c == '<' && (et || d == '!' || d == '?')) {
				e = upto(s.startsWith("<!--", pos) ? "-->" : ">", L, fin);
				if (e < 0)
					return;
				String n = s.substring(pos + 2, name(pos + 2, L));
				take(e);
				if (et)
					b.end(lc(n));
				continue;
			}
			if (c == '<' && Character.isLetter(d)) {
				List<String> at = new ArrayList<>();
				String n = lc(s.substring(pos + 1, i = name(pos + 1, L)));
				boolean sc = false;
				for (;;) {
					i = ws(i, L);
					if (i >= L || s.charAt(i) == '>' || (sc = s.startsWith("/>", i)))
						break;
					int j = Math.max(name(i, L), i + 1);
					String an = s.substring(i, j), v = "";
					i = ws(j, L);
					if (i < L && s.charAt(i) == '=') {
						i = ws(i + 1, L);
						if (i < L && ((c = s.charAt(i)) == '"' || c == '\'')) {
							j = s.indexOf(c, i + 1);
							if (j < 0 || j >= L) {
								i = L;
								break;
							}
							v = s.substring(i + 1, j++);
						} else {
							for (j = i; j < L && s.charAt(j) > ' ' && s.charAt(j) != '>'; j++);
							v = s.substring(i, j);
						}
						i = j;
					}
					if (Character.isLetter(an.charAt(0))) {
						at.add(lc(an));
						at.add(dec(v));
					}
				}
				if (i < L) {
					take(i + (sc ? 2 : 1));
					if (b.h && !sc && " script style textarea title ".contains(" " + n + " "))
						raw = n;
					b.start(n, at, sc, ln);
					continue;
				}
				if (!fin)
					return;
			}
			// text, or a '<' that starts no tag
			e = s.indexOf('<', pos + 1);
			e = e < 0 || e > L ? L : e;
			String t = s.substring(pos, e);
			take(e);
			b.text(dec(t));
		}
	}

	// decodes the known entities; others stay as written
	static String dec(String t)
	{
		int a = t.indexOf('&'), p = 0;
		StringBuilder r = new StringBuilder();
		for (; a >= 0; a = t.indexOf('&', a + 1)) {
			int e = t.indexOf(';', a), k;
			String n = e > a && e < a + 10 ? t.substring(a + 1, e) : "", v = null;
			if ((k = List.of("amp", "lt", "gt", "quot", "apos", "nbsp", "copy").indexOf(n)) >= 0)
				v = "&<>\"'\u00a0\u00a9".substring(k, k + 1);
			else if (n.startsWith("#")) {
				boolean x = n.length() > 1 && (n.charAt(1) | 32) == 'x';
				try {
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
