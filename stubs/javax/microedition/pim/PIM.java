// Stands in for the phone's address book API (JSR-75 PIM). The contacts come from the UTF-8 text
// file named by the system property "phonebook": one contact a line, "Name;number;number...".
// A missing or unreadable file makes openPIMList throw PIMException.
package javax.microedition.pim;

import java.io.*;
import java.util.*;

public class PIM
{
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance()
    {
        return new PIM();
    }

    public PIMList openPIMList(int type, int mode) throws PIMException
    {
        final Vector<Contact> contacts = new Vector<Contact>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(System.getProperty("phonebook")), "UTF-8")))
        {
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.trim().length() > 0)
                {
                    contacts.add(new FileContact(line.split(";", -1)));
                }
            }
        }
        catch (Exception e)
        {
            throw new PIMException("phone book not readable: " + e);
        }
        return new PIMList()
        {
            public Enumeration items()
            {
                return contacts.elements();
            }

            public void close()
            {
            }
        };
    }

    /** fields[0] is the name, the rest are phone numbers. */
    private static class FileContact implements Contact
    {
        private final String[] fields;

        FileContact(String[] fields)
        {
            this.fields = fields;
        }

        public int countValues(int field)
        {
            if (field == TEL)
            {
                return fields.length - 1;
            }
            return fields[0].trim().length() > 0 ? 1 : 0;
        }

        public String getString(int field, int index)
        {
            return field == TEL ? fields[index + 1].trim() : fields[0].trim();
        }
    }
}
