/*
 * Drives the menu, rules, statistics and registration screens of one started MIDlet by keys and by
 * touch. It also checks TextUtils.wrap and ellipsize against a TextRenderer on the default font.
 * Touch goes through click, which calls GameScreen's private pointer handlers on the canvas by
 * reflection. Private Window fields are read the same way through get.
 */
package andersen.smsroulette;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import andersen.app.TextRenderer;
import andersen.app.TextUtils;
import andersen.game.GameScreen;
import andersen.ui.Widget;
import andersen.ui.Window;

public class ScreensTest
{
    private static Phone phone;

    @BeforeClass
    public static void startPhone() throws Exception
    {
        phone = Phone.start("http://localhost:1/");
    }

    private static int get(Object object, Class<?> type, String name) throws Exception
    {
        // getDeclaredField finds only fields declared by type itself, so the declaring class
        // (Window.class here) must be passed.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (Integer)field.get(object);
    }

    private static void click(Widget widget) throws Exception
    {
        // Aims at the widget's center: for example, x 10 and width 40 give x 30.
        int x = widget.getX() + widget.getWidth() / 2;
        int y = widget.getY() + widget.getHeight() / 2;
        for (String name : new String[] {"pointerPressed", "pointerReleased"})
        {
            Method method = GameScreen.class.getDeclaredMethod(name, int.class, int.class);
            method.setAccessible(true);
            // Sends a press and then a release at the same point, like a tap.
            method.invoke(phone.canvas, x, y);
        }
        Thread.sleep(100);
    }

    @Test
    public void menuRulesStatisticsAndRegistrationFormWorkWithKeysAndTouch() throws Exception
    {
        phone.await(103).press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).await(107);
        Window rules = (Window)phone.find("menucontentwindow");
        for (int i = 0; i < 30; i++)
        {
            phone.press(Phone.DOWN);
        }
        int contentHeight = get(rules, Window.class, "contentHeight");
        assertTrue(contentHeight > rules.getHeight());
        // After thirty DOWN presses the rules should be scrolled to their end, where scrollY
        // equals contentHeight minus the window height.
        assertEquals(contentHeight - rules.getHeight(), get(rules, Window.class, "scrollY"));

        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).await(120);
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.FIRE).await(115);

        phone.press(Phone.LEFT_SOFT).await(163).press(Phone.FIRE).await(115);
        ActionItem nickname = (ActionItem)phone.find("usernickname");
        phone.press(Phone.FIRE).type("Åsa");
        assertEquals("Åsa", nickname.getText());
        // A digit key and '*' each open the input box for the selected phone field, and the later
        // entry replaces the earlier one.
        phone.press(Phone.DOWN, '0').type("070");
        phone.press('*').type("0701234567");
        assertEquals("0701234567", ((ActionItem)phone.find("userphone")).getText());

        phone.press(Phone.RIGHT_SOFT).await(103);
        Window menu = (Window)phone.find("menucontentwindow");
        click(rulesItem(menu));
        phone.await(107);
    }

    private static Widget rulesItem(Window menu) throws Exception
    {
        Field children = Window.class.getDeclaredField("children");
        children.setAccessible(true);
        // Index 4 is the fifth menu entry, the one four DOWN presses reach from the start, which
        // opens the rules (107).
        return (Widget)((java.util.Vector<?>)children.get(menu)).elementAt(4);
    }

    @Test
    public void wrapBreaksAtSpacesNewlinesAndInsideTooLongWords()
    {
        TextRenderer font = new TextRenderer(Font.getDefaultFont());
        // The width fits "abc def" but not "abc def gh", so "gh" wraps onto the next line, and
        // "\n\n" leaves an empty line before "ij".
        int width = font.textWidth("abc def");
        assertArrayEquals(new String[] {"abc def", "gh", "", "ij"}, TextUtils.wrap("abc def gh\n\nij", width, font));
        // A word wider than the limit is cut into pieces that each fit and, joined, give back the
        // whole word.
        String[] pieces = TextUtils.wrap("abcdefghijklmnop", font.textWidth("abcd"), font);
        assertEquals("abcdefghijklmnop", String.join("", pieces));
        for (String piece : pieces)
        {
            assertTrue(font.textWidth(piece) <= font.textWidth("abcd"));
        }
        // ellipsize leaves text that fits unchanged and ends text that doesn't with the given
        // ellipsis.
        assertEquals("abc", TextUtils.ellipsize("abc", "...", width, font));
        assertTrue(TextUtils.ellipsize("abcdefghijklmnop", "...", width, font).endsWith("..."));
    }
}
