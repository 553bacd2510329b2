package andersen.smsroulette;

import andersen.ui.CanvasWrapper;
import andersen.ui.Picture;
import andersen.ui.Widget;
import andersen.app.TextRenderer;
import andersen.app.TextUtils;

/**
 * A row whose text is passed with its command to the handler when it is activated. Empty text
 * shows the placeholder instead.
 */
public final class ActionItem extends Widget
{
    private TextRenderer font;
    private String command;
    private String[] lines;
    private String text;
    private String placeholder;
    private TextRenderer currentFont;
    private TextRenderer placeholderFont;
    private SMSRouletteCanvas handler;
    private boolean confirmRequired;
    public static Picture backgroundNormal;
    public static Picture backgroundSelected;
    public static Picture backgroundFocused;
    private static int PADDING_X = 6;
    public static int PADDING_Y = 6;

    public ActionItem(String name, int p_width, TextRenderer font, String text, String command, TextRenderer placeholderFont, String placeholder, SMSRouletteCanvas handler, boolean confirmRequired)
    {
        // This starting height is replaced as soon as setText runs below.
        super(name, 0, 0, p_width, font.getHeight() << 1);
        this.handler = handler;
        this.font = font;
        this.command = command;
        this.confirmRequired = confirmRequired;
        this.placeholder = placeholder;
        this.placeholderFont = placeholderFont;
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

        // Padding is removed from both sides before wrapping. For example, a width of 240 wraps at
        // 228.
        lines = TextUtils.wrap(displayText, getWidth() - (PADDING_X << 1), currentFont);
        setHeight(currentFont.getHeight() * lines.length + 2 * PADDING_Y);
    }

    public final String getText()
    {
        return text;
    }

    public final boolean handleKey(int keyPressed, int commandCode)
    {
        if (super.handleKey(keyPressed, commandCode))
        {
            return true;
        }

        // Other keys on a selected item are handled as command 8
        if (isSelected() && keyPressed == 0 && commandCode != 2 && commandCode != 5 && commandCode != 1 && commandCode != 6)
        {
            // Commands 1, 2, 5 and 6 are not re-dispatched and fall through unhandled.
            return super.handleKey(0, 8);
        }

        return false;
    }

    public final void activate()
    {
        // The confirmRequired flag is passed along so the handler decides whether to ask before
        // acting.
        handler.showInputBox(command, text, this, confirmRequired);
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

        // The placeholder is always drawn grey, whatever the focus or selection state.
        if (text.length() <= 0)
        {
            color = 0xFFAAAAAA;
        }

        canvas.drawBackground(background, getX(), getY(), getWidth(), getHeight());
        currentFont.setColor(color);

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
