/*
 * An input field widget that shows its current value, or a placeholder in the placeholder font
 * when the value is empty. The text is wrapped and centred over a background chosen by focus or
 * selection state. Activating it passes its title, value, itself and the numeric flag to the
 * canvas's showInputBox. Each setText call rewraps the text and recomputes the height. The three
 * static backgrounds are shared by every instance and must be assigned before painting.
 */
package andersen.smsroulette;

import javax.microedition.lcdui.Canvas;

import andersen.ui.CanvasWrapper;
import andersen.ui.Picture;
import andersen.ui.Widget;
import andersen.app.TextRenderer;
import andersen.app.TextUtils;

public final class ActionItem extends Widget
{
    private TextRenderer font;
    private String title;
    private String[] lines;
    private String text;
    private String placeholder;
    private TextRenderer currentFont;
    private TextRenderer placeholderFont;
    private SMSRouletteCanvas handler;
    private boolean onlyNumbers;
    public static Picture backgroundNormal;
    public static Picture backgroundSelected;
    public static Picture backgroundFocused;
    private static int PADDING_X = 6;
    public static int PADDING_Y = 6;

    public ActionItem(String name, int width, TextRenderer font, String text, String title, TextRenderer placeholderFont, String placeholder, SMSRouletteCanvas handler, boolean onlyNumbers)
    {
        // The starting height is twice the font height, but setText replaces it before the
        // constructor returns.
        super(name, 0, 0, width, font.getHeight() << 1);
        this.handler = handler;
        this.font = font;
        this.title = title;
        this.onlyNumbers = onlyNumbers;
        this.placeholder = placeholder;
        this.placeholderFont = placeholderFont;
        // setText comes last because it reads the fonts, the placeholder and the width set by
        // super.
        setText(text);
    }

    public final void setText(String text)
    {
        this.text = text;
        String displayText;

        // An empty value shows the placeholder in its own font
        if (this.text.length() <= 0)
        {
            currentFont = placeholderFont;
            displayText = placeholder;
        }
        else
        {
            currentFont = font;
            displayText = this.text;
        }

        // Wrapping leaves PADDING_X on each side, so a widget 120 px wide wraps at 108 px.
        lines = TextUtils.wrap(displayText, getWidth() - (PADDING_X << 1), currentFont);
        // Three 14 px lines with PADDING_Y of 6 give 42 + 12 = 54 px.
        setHeight(currentFont.getHeight() * lines.length + 2 * PADDING_Y);
    }

    public final String getText()
    {
        return text;
    }

    public final boolean handleKey(int type, int code)
    {
        // The base widget sees the key first, and only keys it declines reach the fire mapping
        // below.
        if (super.handleKey(type, code))
        {
            return true;
        }

        // Other keys pressed on a selected item are handled as fire
        if (isSelected() && type == 0 && code != Canvas.LEFT && code != Canvas.RIGHT && code != Canvas.UP && code != Canvas.DOWN)
        {
            // The four directions are not re-dispatched and fall through unhandled.
            return super.handleKey(0, Canvas.FIRE);
        }

        return false;
    }

    public final void activate()
    {
        // The handler opens the input box, for a phone number when onlyNumbers is set.
        handler.showInputBox(title, text, this, onlyNumbers);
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

        // An empty value greys the placeholder in every state, overriding the state colour;
        // colours are ARGB.
        if (text.length() <= 0)
        {
            color = 0xFFAAAAAA;
        }

        canvas.drawBackground(background, getX(), getY(), getWidth(), getHeight());
        currentFont.setColor(color);

        // The block of lines is centred vertically, which with the height from setText leaves
        // PADDING_Y above it.
        int startY = getY() + (getHeight() - currentFont.getHeight() * lines.length) / 2;
        for (int i = 0; i < lines.length; i++)
        {
            // Each line is centred on its own measured width.
            int startX = getX() + (getWidth() - currentFont.textWidth(lines[i])) / 2;
            currentFont.drawText(canvas, lines[i], startX, startY, 0);
            startY += currentFont.getHeight();
        }
    }
}
