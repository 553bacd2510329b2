/*
 * Builds a toggle row. The constructor wraps the label into lines that sit beside a square box and
 * sizes the row height from the line count. activate flips checked and invalidates, so the next
 * paint fills the box. The row's background is highlighted when it is selected or focused.
 */
package andersen.smsroulette;

import javax.microedition.lcdui.Graphics;

import andersen.app.TextRenderer;
import andersen.app.TextUtils;
import andersen.ui.CanvasWrapper;
import andersen.ui.Widget;

/**
 * A check box with its label wrapped beside it; activating it toggles the mark.
 */
public final class CheckItem extends Widget
{
    /**
     * Public and static, so ChoiceItem also takes its padding from here; changing it moves both
     * kinds of row.
     */
    public static int lineSpacing = 4;
    private String[] lines;
    private TextRenderer font;
    private boolean checked;

    public CheckItem(String name, String label, TextRenderer font, int width)
    {
        super(name, 0, 0, width, 0);
        this.font = font;
        // The wrap width leaves room for the box (one font height) plus padding on both sides:
        // width 176 with font height 16 gives 176 - 16 - 8 = 152.
        lines = TextUtils.wrap(label, width - font.getHeight() - 2 * lineSpacing, font);
        setHeight(lines.length * font.getHeight() + 2 * lineSpacing);
    }

    public final boolean isChecked()
    {
        return checked;
    }

    public final void activate()
    {
        checked = !checked;
        invalidate();
    }

    public final void paint(CanvasWrapper canvas)
    {
        if (!isVisible(canvas))
        {
            return;
        }
        Graphics g = canvas.graphics;
        // Four pixels smaller than a text line and set 2 px below the top padding, so the box sits
        // inside the first line.
        int box = font.getHeight() - 4;
        int boxX = getX() + lineSpacing;
        int boxY = getY() + lineSpacing + 2;
        if (isSelected() || isFocused())
        {
            g.setColor(0xF5C6DC);
            g.fillRect(getX(), getY(), getWidth(), getHeight());
        }
        g.setColor(0xFFFFFF);
        g.fillRect(boxX, boxY, box, box);
        g.setColor(0x555555);
        g.drawRect(boxX, boxY, box, box);
        if (checked)
        {
            g.setColor(0xCE1870);
            // The inner fill is inset 3 px and 5 px narrower than the box, leaving a white gap
            // inside the outline.
            g.fillRect(boxX + 3, boxY + 3, box - 5, box - 5);
        }
        font.setColor(0xFF000000);
        for (int i = 0; i < lines.length; i++)
        {
            font.drawText(canvas, lines[i], boxX + box + lineSpacing, getY() + lineSpacing + i * font.getHeight(), 0);
        }
    }
}
