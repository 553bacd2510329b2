/*
 * Drives the phone's own services against stub files: a temporary phone book and a temporary
 * outbox, both named by system properties that the PIM and SMS stubs read. A temporary user.home,
 * together with "--rms file", keeps stored settings across a restart. All the tests share one
 * static Phone and run in name order. Each test after the first starts by pressing RIGHT_SOFT to
 * get back to state 103. Texts shown through MicroEmulator's Message are gathered in messages for
 * the banner test.
 */
package andersen.smsroulette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

import andersen.ui.Window;

/**
 * The phone's own services, in order: phone book, tips by SMS, the banner's link, exit and the
 * settings kept for the next launch.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhoneJobsTest
{
    static Phone phone;
    static File phonebook;
    static File outbox;
    static StringBuilder messages = new StringBuilder();

    @BeforeClass
    public static void start() throws Exception
    {
        phonebook = File.createTempFile("phonebook", ".txt");
        outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("phonebook", phonebook.getPath());
        System.setProperty("outbox", outbox.getPath());
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Every Message shown is appended to messages, whatever its level or title.
        Message.addListener((level, title, text, error) -> messages.append(text));
        phone = Phone.start("http://127.0.0.1:1/", "--rms", "file");
    }

    @Test
    public void a_anEmptyPhoneBookIsSaid() throws Exception
    {
        // The phone book file exists but is still empty, so the same entry that leads to 106 in
        // the next test ends at 161 here.
        phone.await(103).press(Phone.DOWN, Phone.DOWN, Phone.FIRE).await(104).press(Phone.LEFT_SOFT).await(161);
    }

    @Test
    public void b_tipsGoToTheCheckedAndFilteredFriends() throws Exception
    {
        Files.writeString(phonebook.toPath(), "Örjan Ek;070-123 45 67\nanna Berg;+46 73 111 22 33\nAnders Ahl;0733333333\n");
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.DOWN, Phone.DOWN, Phone.FIRE).await(104).press(Phone.LEFT_SOFT).await(106);
        // Only "anna Berg" contains "ann" in any case, so a single check item after typing "ANN"
        // shows that the filter ignores case.
        phone.press(Phone.FIRE).type("ANN").await(106);
        Window list = (Window)phone.find("menucontentwindow");
        assertEquals(1, count(list));
        phone.press(Phone.DOWN, Phone.FIRE, Phone.LEFT_SOFT).await(121);
        assertEquals("anna Berg", phone.field("invitedNames"));
        // The outbox line holds the number with its spaces removed (+46 73 111 22 33 becomes
        // +46731112233), a tab, then the tip text.
        assertEquals("+46731112233\tJag vill tipsa om spelet Våga messa från Nordcom. Ladda ner och testa nu: http://m.game.example/\n",
            Files.readString(outbox.toPath()));
    }

    private static int count(Window list) throws Exception
    {
        java.lang.reflect.Field children = Window.class.getDeclaredField("children");
        children.setAccessible(true);
        int checkItems = 0;
        for (Object child : (java.util.Vector<?>)children.get(list))
        {
            // Only CheckItem children are counted; other widgets in the window are ignored.
            checkItems += child instanceof CheckItem ? 1 : 0;
        }
        return checkItems;
    }

    @Test
    public void c_theBannerOpensItsWebAddress() throws Exception
    {
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE).await(120).press(Phone.FIRE);
        // Gives the banner's link time to reach Message before messages is read.
        Thread.sleep(500);
        assertTrue(messages.toString().contains("http://m.operator.example/sms?x=134"));
    }

    @Test
    public void d_exitSavesTheStatisticsForTheNextLaunch() throws Exception
    {
        phone.press(Phone.RIGHT_SOFT).await(103).press(Phone.RIGHT_SOFT);
        // Waits up to five seconds for MIDletBridge to stop reporting the exited MIDlet before the
        // next start.
        for (int i = 0; i < 100 && phone.midlet == org.microemu.MIDletBridge.getCurrentMIDlet(); i++)
        {
            Thread.sleep(50);
        }
        phone = Phone.start("http://127.0.0.1:1/", "--rms", "file");
        phone.await(103);
        // The count of 1 is the tip sent in test b, read back after the restart from the
        // file-based RMS.
        assertEquals(1, phone.field("tipsSentCount"));
    }
}
