/*
 * Walks the device's contact list on a background thread that start launches. It hands the canvas
 * one name-and-number pair for each telephone value of each contact. contactsListenerStart and
 * contactsListenerEnd bracket those pairs, and the end call sits in finally, so it follows even
 * when opening or reading the list fails.
 */
package andersen.app;

import java.util.Enumeration;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;
import andersen.smsroulette.SMSRouletteCanvas;

/**
 * Reads the phone book on its own thread and passes every name and number to the canvas.
 */
public class ContactSmsTask implements Runnable
{
    private SMSRouletteCanvas canvas;

    public void start(SMSRouletteCanvas canvas)
    {
        this.canvas = canvas;
        new Thread(this).start();
    }

    public void run()
    {
        canvas.contactsListenerStart();
        PIMList list = null;
        try
        {
            list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
            Enumeration items = list.items();
            while (items.hasMoreElements())
            {
                Contact contact = (Contact) items.nextElement();
                // Stays null for a contact without a formatted name; that contact's numbers are
                // still passed on, each with a null name.
                String name = null;
                if (contact.countValues(Contact.FORMATTED_NAME) > 0)
                {
                    name = contact.getString(Contact.FORMATTED_NAME, 0);
                }
                for (int i = 0; i < contact.countValues(Contact.TEL); i++)
                {
                    canvas.addContact(name, contact.getString(Contact.TEL, i));
                }
            }
        }
        catch (Throwable e)
        {
        }
        finally
        {
            try
            {
                // list is still null when opening failed, and the catch below absorbs that case as
                // well as a failing close.
                list.close();
            }
            catch (Throwable e)
            {
            }
            canvas.contactsListenerEnd();
        }
    }
}
