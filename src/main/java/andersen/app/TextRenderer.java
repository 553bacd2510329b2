package andersen.app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import andersen.ui.CanvasWrapper;

/**
 * A font with the colour it draws in.
 */
public final class TextRenderer
{
    private Font font;
    private int color;

    public TextRenderer(Font font)
    {
        this.font = font;
    }

    public final int getHeight()
    {
        return font.getHeight();
    }

    public final int textWidth(String text)
    {
        return font.stringWidth(text);
    }

    public final void setColor(int argb)
    {
        color = argb & 0xFFFFFF;
    }

    /**
     * An anchor of 0 places the text's top left corner at x, y.
     */
    public final void drawText(CanvasWrapper canvas, String text, int x, int y, int anchor)
    {
        Graphics g = canvas.graphics;
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
