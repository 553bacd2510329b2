/*
 * A list row widget with an optional icon on the left and text beside it. Line breaking and height
 * are computed once in the constructor, from the text, the font, the width and the icon. paint
 * only places the stored lines, either at the icon's right or centred across the whole row. The
 * three static backgrounds are shared by all instances.
 */
package andersen.smsroulette;

import andersen.ui.CanvasWrapper;
import andersen.ui.Picture;
import andersen.ui.Widget;
import andersen.app.TextRenderer;
import andersen.app.TextUtils;

public final class IconTextItem extends Widget
{
    private TextRenderer font;
    private String[] lines;
    private int width;
    private String text;
    public static Picture backgroundNormal;
    public static Picture backgroundSelected;
    public static Picture backgroundFocused;
    public static int PADDING = 6;
    private Picture icon;
    private boolean centerText;

    public IconTextItem(String name, String text, TextRenderer font, int width, Picture icon, boolean centerText)
    {
        super(name, 0, 0, width, 0);
        this.icon = icon;
        this.text = text;
        this.font = font;
        this.width = width;
        this.centerText = centerText;

        // The text area loses the icon width plus one PADDING gap.
        int textWidth = this.width;
        if (icon != null)
        {
            textWidth -= icon.getWidth() + PADDING;
        }

        // Single-line mode shortens the text to the full width; otherwise it is wrapped beside the icon
        if (centerText)
        {
            lines = new String[1];
            lines[0] = TextUtils.ellipsize(this.text, "", this.width, this.font);
        }
        else
        {
            // For example, a width of 176 with a 24 px icon gives 146, and wrapping at 146 - 12 =
            // 134 px.
            lines = TextUtils.wrap(this.text, textWidth - 2 * PADDING, this.font);
        }

        int height = lines.length * this.font.getHeight();
        if (icon != null)
        {
            // The row is at least as tall as the icon, plus PADDING above and below.
            height = Math.max(height, icon.getHeight());
        }

        setHeight(height + 2 * PADDING);
    }

    public final void setCentered(boolean centerText)
    {
        // The stored lines are not recomputed, so switching mode later draws lines that were laid
        // out for the other mode.
        this.centerText = centerText;
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }

        Picture background;
        int color;
        if (isFocused())
        {
            background = backgroundFocused;
            color = 0xFF000000;
        }
        else if (isSelected())
        {
            background = backgroundSelected;
            color = 0xFF000000;
        }
        else
        {
            background = backgroundNormal;
            color = 0xFF000000;
        }

        // The background is inset by 1 px at the top and the bottom.
        canvas.drawBackground(background, getX(), getY() + 1, getWidth(), getHeight() - 2);

        int startX = getX() + PADDING;
        if (icon != null)
        {
            canvas.drawImage(icon, startX, getY() + (getHeight() - icon.getHeight()) / 2);
            startX += icon.getWidth() + PADDING;
        }

        font.setColor(color);
        int startY = getY() + (getHeight() - lines.length * font.getHeight()) / 2;

        for (int i = 0; i < lines.length; i++)
        {
            if (this.centerText)
            {
                // Centred lines ignore the icon offset and can be drawn over the icon.
                font.drawText(canvas, lines[i], getX() + (getWidth() - font.textWidth(lines[i])) / 2, startY + i * font.getHeight(), 0);
            }
            else
            {
                font.drawText(canvas, lines[i], startX, startY + i * font.getHeight(), 0);
            }
        }
    }
}
