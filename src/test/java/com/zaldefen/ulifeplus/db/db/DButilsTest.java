package com.zaldefen.ulifeplus.db.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zaldefen.ulifeplus.AppLocal;
import com.zaldefen.ulifeplus.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DButilsTest {

    /** A row of the device table, its fields named after the columns. */
    public static class DeviceRow {
        public int _id;
        public String user;
        public String uid;
        public String name;
        public int push_enable;
    }

    @Before
    public void setUp() {
        AppLocal.context = RuntimeEnvironment.getApplication();
    }

    private static DeviceRow row(String uid, String name) {
        DeviceRow d = new DeviceRow();
        d.user = "anna";
        d.uid = uid;
        d.name = name;
        d.push_enable = 1;
        return d;
    }

    @Test
    public void insertedBeansAreQueriedBack() {
        assertTrue(DButils.execSQL(Bean2SqlHelper.bean2insertSql("device", row("UID1", "Tom's room"))));
        assertTrue(DButils.execSQL(Bean2SqlHelper.listBean2InsertSql("device",
                java.util.Arrays.asList(row("UID2", "Hall"), row("UID3", "Yard")), false)));

        List<?> list = DButils.queryToList("select * from device order by _id", DeviceRow.class);
        assertEquals(3, list.size());
        DeviceRow first = (DeviceRow) list.get(0);
        assertEquals("Tom's room", first.name);
        assertEquals(1, first.push_enable);
        assertTrue(first._id > 0);
        assertEquals("Yard", ((DeviceRow) list.get(2)).name);

        assertFalse(DButils.execSQL("insert into nosuchtable (a) values (1)"));
    }

    @Test
    public void asyncQueryAnswersOnTheCallersLooper() throws Exception {
        DButils.execSQL(Bean2SqlHelper.bean2insertSql("device", row("UID9", "Attic")));
        final Object[] got = new Object[2];
        DButils.queryToObj("select * from device where uid='UID9'", DeviceRow.class, new DButils.IDBCallBack() {
            @Override
            public void onResult(boolean result, Object data) {
                got[0] = result;
                got[1] = data;
            }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals(Boolean.TRUE, got[0]);
        assertEquals("Attic", ((DeviceRow) got[1]).name);
    }
}
