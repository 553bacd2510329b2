/*
 * Checks that saving the settings record replaces it, and that SMS sending fails without a
 * writable outbox file. The outbox system property is cleared after each test so it cannot leak
 * into another.
 */
package andersen.app;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The settings record and SMS sending through the emulator's record stores and the sms stand-in.
 */
public class PhoneServicesTest
{
    @After
    public void clearOutbox()
    {
        System.clearProperty("outbox");
    }

    @Test
    public void settingsRecordIsReplacedAndReadBack() throws Exception
    {
        MemoryRecordStoreManager stores = new MemoryRecordStoreManager();
        // The proxy emulator answers getRecordStoreManager with the in-memory stores and returns
        // null for every other method.
        MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> method.getName().equals("getRecordStoreManager") ? stores : null));

        assertNull(RecordStoreHelper.loadRecord("settings03"));
        RecordStoreHelper.saveRecord("settings03", new byte[] {1, 2, 3});
        // Only the later record reads back, so saving replaces the record rather than appending to
        // it.
        RecordStoreHelper.saveRecord("settings03", new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, RecordStoreHelper.loadRecord("settings03"));
    }

    @Test
    public void sendFailsWithoutWritableOutbox() throws Exception
    {
        assertFalse(SmsSender.sendSms("0701234567", "hej"));
        // With a directory as outbox, the send still returns false.
        System.setProperty("outbox", Files.createTempDirectory("outbox").toString());
        assertFalse(SmsSender.sendSms("0701234567", "hej"));
    }
}
