// Stands in for the phone's address book API (JSR-75 PIM): one contact, its name and phone numbers.
package javax.microedition.pim;

public interface Contact
{
    int FORMATTED_NAME = 105;
    int TEL = 115;

    int countValues(int field);

    String getString(int field, int index);
}
