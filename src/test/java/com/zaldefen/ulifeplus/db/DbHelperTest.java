package com.zaldefen.ulifeplus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbHelperTest {

    @Test
    public void messagesComeNewestFirstAndAHundredDropTheOldestFifty() throws Exception {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        db.addDevice("alice1", "UID1", "Hall", "alice1");
        for (int i = 0; i <= 100; i++) {
            db.savePushMessage("alice1", "UID1", "Hall", "http://127.0.0.1/" + i + ".jpg", 1);
            Thread.sleep(2);
        }
        List<PushMessage> list = db.getPushMessageList(db.getDevices("alice1"));
        assertEquals(51, list.size());
        assertEquals("http://127.0.0.1/100.jpg", list.get(0).url);
        assertEquals("http://127.0.0.1/50.jpg", list.get(50).url);
        assertEquals("Hall", list.get(0).name);
        db.close();
    }

    @Test
    public void aDeviceIsStoredOncePerUserAndWithoutOwnerItIsShared() {
        DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.addDevice("alice1", "UID1", "Hall", null));
        assertFalse(db.addDevice("alice1", "UID1", "Door", "alice1"));
        assertTrue(db.addDevice("bob22", "UID1", "Door", "bob22"));

        List<Device> devices = db.getDevices("alice1");
        assertEquals(1, devices.size());
        assertEquals("Hall", devices.get(0).name);
        assertFalse(devices.get(0).isOwner());
        assertTrue(db.getDevices("bob22").get(0).isOwner());
        db.close();
    }
}
