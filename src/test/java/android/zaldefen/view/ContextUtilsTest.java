package android.zaldefen.view;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldefen.ulifeplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContextUtilsTest {
    @Test
    public void formatsTheAppStringWithItsArgument() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(ContextUtils.formatString(context, R.string.add_device_exist, "UID123").endsWith("UID123"));
    }
}
