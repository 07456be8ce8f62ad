package ipa.tools;

import android.content.Context;

/**
 * Turns Persian and Arabic letters into their joined presentation forms (Unicode Arabic
 * Presentation Forms-A and -B), for screens and fonts that do not shape text themselves.
 * The text stays in logical order.
 */
public class PersianReshape {

	/** Joining type of U+0621..U+064A: 0 none, 1 isolated only, 2 right-joining, 4 dual, 5 tatweel. */
	private static final String ARABIC = "122224242444442222444444440000054444444224";
	/** Persian letters, their first (isolated) form and their joining type. */
	private static final String PERSIAN = "\u067E\u0686\u0698\u06A9\u06AF\u06CC";
	private static final int[] PERSIAN_BASE = { 0xFB56, 0xFB7A, 0xFB8A, 0xFB8E, 0xFB92, 0xFBFC };
	private static final String PERSIAN_TYPE = "442444";
	/** Alefs that make a ligature with a preceding lam, in the order of U+FEF5..U+FEFB. */
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final char LAM = '\u0644';
	/** For each char U+0600..U+06FF: isolated form << 3 | joining type. */
	private static final int[] FORMS = new int[0x100];

	static
	{
		int p = 0xFE80;
		for (int i = 0; i < ARABIC.length(); i++)
		{
			int t = ARABIC.charAt(i) - '0';
			FORMS[0x21 + i] = p << 3 | t;
			if (t < 5)
				p += t;
		}
		for (int i = 0; i < PERSIAN.length(); i++)
			FORMS[PERSIAN.charAt(i) - 0x600] = PERSIAN_BASE[i] << 3 | (PERSIAN_TYPE.charAt(i) - '0');
	}

	private static int info(char c)
	{
		return c >= 0x600 && c < 0x700 ? FORMS[c - 0x600] : 0;
	}

	/** The nearest char in direction d, skipping harakat; a space when there is none. */
	private static char neighbour(String s, int i, int d)
	{
		int j = i + d;
		while (j >= 0 && j < s.length() && s.charAt(j) >= 0x64B && s.charAt(j) <= 0x652)
			j += d;
		return j >= 0 && j < s.length() ? s.charAt(j) : ' ';
	}

	/** Returns text with its Persian/Arabic letters in joined presentation forms. */
	public static String reshape(String text)
	{
		if (text == null)
			return null;
		int n = text.length();
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++)
		{
			char c = text.charAt(i);
			int f = info(c), t = f & 7;
			if (t == 0 || t == 5)
			{
				sb.append(c);
				continue;
			}
			boolean before = t > 1 && (info(neighbour(text, i, -1)) & 7) >= 4;
			int lig = c == LAM && i + 1 < n ? ALEFS.indexOf(text.charAt(i + 1)) : -1;
			if (lig >= 0)
			{
				sb.append((char) (0xFEF5 + 2 * lig + (before ? 1 : 0)));
				i++;
				continue;
			}
			boolean after = t == 4 && (info(neighbour(text, i, 1)) & 7) >= 2;
			sb.append((char) ((f >> 3) + (before ? (after ? 3 : 1) : (after ? 2 : 0))));
		}
		return sb.toString();
	}

	/** Returns the string resource stringId, reshaped. */
	public static String reshape(Context context, int stringId)
	{
		return reshape(context.getString(stringId));
	}
}
