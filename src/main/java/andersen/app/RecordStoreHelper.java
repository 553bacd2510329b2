package andersen.app;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps one record of bytes in the record store of each name.
 */
public class RecordStoreHelper
{
    /**
     * The stored record, or null when there is none or it can't be read.
     */
    public static byte[] loadRecord(String name)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, false);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            return records.hasNextElement() ? records.nextRecord() : null;
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            close(store);
        }
    }

    /**
     * Stores data as the only record, replacing the one before.
     */
    public static void saveRecord(String name, byte[] data) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(name, true);
        try
        {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            if (records.hasNextElement())
            {
                store.setRecord(records.nextRecordId(), data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
        }
        finally
        {
            close(store);
        }
    }

    private static void close(RecordStore store)
    {
        try
        {
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }
}
