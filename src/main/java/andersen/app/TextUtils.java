package andersen.app;

import java.util.Vector;

public final class TextUtils
{
    /**
     * Breaks the text into lines no wider than width, at spaces where it can and inside a word
     * only when the word alone is too wide. Each "\n" starts a new line. There is always at least
     * one line.
     */
    public static String[] wrap(String text, int width, TextRenderer font)
    {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length())
        {
            int newline = text.indexOf('\n', start);
            int end = newline < 0 ? text.length() : newline;
            String line = "";
            int pos = start;
            while (pos < end)
            {
                int space = text.indexOf(' ', pos);
                int wordEnd = space < 0 || space > end ? end : space;
                String word = text.substring(pos, wordEnd);
                String joined = line.length() > 0 ? line + " " + word : word;
                if (font.textWidth(joined) <= width)
                {
                    line = joined;
                }
                else if (line.length() > 0)
                {
                    lines.addElement(line);
                    line = "";
                    continue;
                }
                else
                {
                    int cut = word.length() - 1;
                    while (cut > 1 && font.textWidth(word.substring(0, cut)) > width)
                    {
                        cut--;
                    }
                    cut = Math.max(cut, 1);
                    lines.addElement(word.substring(0, cut));
                    pos += cut;
                    continue;
                }
                pos = wordEnd + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * The text itself when it fits the width; otherwise as much of it as fits followed by suffix.
     */
    public static String ellipsize(String text, String suffix, int width, TextRenderer font)
    {
        if (font.textWidth(text) <= width)
        {
            return text;
        }
        int length = text.length();
        while (length > 0 && font.textWidth(text.substring(0, length) + suffix) > width)
        {
            length--;
        }
        return text.substring(0, length) + suffix;
    }

    public static String replaceFirst(String text, String target, String replacement)
    {
        int index = text.indexOf(target);
        if (index < 0)
        {
            return text;
        }
        return text.substring(0, index) + replacement + text.substring(index + target.length());
    }

    /**
     * Decodes %XX escapes and '+' into one char per byte; utf8Decode then joins the bytes.
     */
    public static String urlDecode(String text)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length())
            {
                result.append((char)Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else
            {
                result.append(c == '+' ? ' ' : c);
            }
        }
        return result.toString();
    }

    /**
     * Takes one char per byte and returns the text those bytes hold in UTF-8. A byte that does
     * not start a valid sequence is kept as it is.
     */
    public static String utf8Decode(String bytes)
    {
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < bytes.length())
        {
            int c = bytes.charAt(i) & 0xFF;
            int extra = c >= 0xE0 && c < 0xF0 ? 2 : (c >= 0xC0 && c < 0xE0 ? 1 : 0);
            int value = extra == 2 ? c & 0x0F : c & 0x1F;
            boolean valid = extra > 0 && i + extra < bytes.length();
            for (int k = 1; valid && k <= extra; k++)
            {
                int next = bytes.charAt(i + k) & 0xFF;
                valid = (next & 0xC0) == 0x80;
                value = (value << 6) | (next & 0x3F);
            }
            if (valid)
            {
                result.append((char)value);
                i += extra + 1;
            }
            else
            {
                result.append((char)c);
                i++;
            }
        }
        return result.toString();
    }
}
