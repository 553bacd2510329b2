/*
 * Draws a single-line row. The constructor shortens the text with "..." to fit the width minus two
 * font heights, which keeps space free at the right edge. setSelectedIndex chooses which mark
 * paint draws there, vertically centred, and invalidates so the change shows.
 */
package andersen.smsroulette;

import javax.microedition.lcdui.Graphics;

import andersen.app.TextRenderer;
import andersen.app.TextUtils;
import andersen.ui.CanvasWrapper;
import andersen.ui.Widget;

/**
 * A player's name with a mark after it: index 0 a ring (still playing), 1 a tick (has done this
 * level), 2 a cross (out of the game), -1 no mark.
 */
public final class ChoiceItem extends Widget
{
    private String text;
    private TextRenderer font;
    /**
     * Only 0, 1 and 2 draw a mark, so -1 or any other value leaves the right edge empty.
     */
    private int index = -1;

    public ChoiceItem(String name, String text, TextRenderer font, int width)
    {
        // One text line plus CheckItem's padding above and below: font height 16 gives a row 24 px
        // high.
        super(name, 0, 0, width, font.getHeight() + 2 * CheckItem.lineSpacing);
        this.font = font;
        this.text = TextUtils.ellipsize(text, "...", width - 2 * font.getHeight(), font);
    }

    public final void setSelectedIndex(int index)
    {
        this.index = index;
        invalidate();
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        Graphics g = canvas.graphics;
        font.setColor(0xFF000000);
        font.drawText(canvas, text, getX() + CheckItem.lineSpacing, getY() + CheckItem.lineSpacing, 0);
        int size = font.getHeight() - 4;
        // Right-aligned with the same padding: width 176 and font height 16 give size 12 and markX
        // = x + 176 - 12 - 4 = x + 160.
        int markX = getX() + getWidth() - size - CheckItem.lineSpacing;
        int markY = getY() + (getHeight() - size) / 2;
        if (index == 0)
        {
            g.setColor(0x888888);
            g.drawArc(markX, markY, size, size, 0, 360);
        }
        else if (index == 1)
        {
            g.setColor(0x1E9E3A);
            // Both triangles share the edge at x = markX + size/3, from two thirds of the way down
            // to the bottom. The first forms the short left stroke and the second the long stroke
            // up to the top right.
            g.fillTriangle(markX, markY + size / 2, markX + size / 3, markY + size, markX + size / 3, markY + size * 2 / 3);
            g.fillTriangle(markX + size / 3, markY + size, markX + size, markY, markX + size / 3, markY + size * 2 / 3);
        }
        else if (index == 2)
        {
            g.setColor(0xD0021B);
            g.drawLine(markX, markY, markX + size, markY + size);
            g.drawLine(markX, markY + size, markX + size, markY);
        }
    }
}
