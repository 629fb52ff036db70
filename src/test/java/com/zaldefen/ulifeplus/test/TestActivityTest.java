package com.zaldefen.ulifeplus.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.ulifeplus.R;
import com.zaldefen.ulifeplus.TestSupport;
import com.zaldefen.ulifeplus.net.cyulife.CyuLifeApi;
import com.zaldefen.ulifeplus.net.cyulife.ELifeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TestActivityTest {

    private ELifeServer mServer;
    private TestActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = new ELifeServer();
        mServer.putCamera("key1", "CAM0001", "Hall");
        CyuLifeApi.init("http://127.0.0.1:" + mServer.start(0) + "/", "key1");
        mActivity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs the main looper until the info line shows a text that contains the word. */
    private String waitForInfo(String word) throws Exception {
        TextView info = (TextView) mActivity.findViewById(R.id.tv_info);
        TestSupport.await(() -> info.getText().toString().contains(word));
        return info.getText().toString();
    }

    @Test
    public void buttonsAddAndListCamerasOnTheELifeServer() throws Exception {
        ((EditText) mActivity.findViewById(R.id.et_add_camera_id)).setText("CAM0002");
        ((EditText) mActivity.findViewById(R.id.et_add_camera_name)).setText("Door");
        mActivity.findViewById(R.id.btn_add_camera).performClick();
        assertTrue(waitForInfo("CAM0002").contains("name=Door"));

        mActivity.findViewById(R.id.btn_query_camera).performClick();
        waitForInfo("查询摄像头成功");
        assertEquals(2, ((ListView) mActivity.findViewById(R.id.lv_camera_list)).getAdapter().getCount());

        // adding the same camera again fails with the server's message
        mActivity.findViewById(R.id.btn_add_camera).performClick();
        assertTrue(waitForInfo("失败").contains("camera already added"));
    }
}
