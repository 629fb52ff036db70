package android.goscam.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NonSpecCharEditTextTest {

    @Test
    public void typedSpecialCharactersAreStripped() {
        NonSpecCharEditText et = new NonSpecCharEditText(RuntimeEnvironment.getApplication());
        et.setText("Cam_1");
        et.append("#2!");
        assertEquals("Cam_12", et.getText().toString());
        assertEquals(6, et.getSelectionEnd());
    }
}
