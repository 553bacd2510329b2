// Stands in for the phone's address book API (JSR-75 PIM): the exception a list can't be opened with.
package javax.microedition.pim;

public class PIMException extends Exception
{
    public PIMException(String message)
    {
        super(message);
    }
}
