/*
 * Wraps text to a fixed width once, at construction, and draws the lines from the top in one of
 * two colours, chosen by whether the item is selected.
 */
package andersen.ui;

import andersen.app.TextRenderer;
import andersen.app.TextUtils;

/**
 * Text wrapped to a width, at most maxHeight tall, drawn in color, or in selectedColor while
 * selected.
 */
public final class TextItem extends Widget
{
    private String[] lines;
    private TextRenderer font;
    private int color;
    private int selectedColor;

    public TextItem(String name, String text, TextRenderer font, int width, int maxHeight, int color, int selectedColor)
    {
        super(name, 0, 0, width, 0);
        this.font = font;
        this.color = color;
        this.selectedColor = selectedColor;
        lines = TextUtils.wrap(text, width, font);
        // Height is the line count times the font's line height, capped at maxHeight. For example,
        // 5 lines of 12 pixels with maxHeight 40 give 40, yet paint still draws all five lines.
        setHeight(Math.min(lines.length * font.getHeight(), maxHeight));
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        font.setColor(isSelected() ? selectedColor : color);
        for (int i = 0; i < lines.length; i++)
        {
            font.drawText(canvas, lines[i], getX(), getY() + i * font.getHeight(), 0);
        }
    }
}
