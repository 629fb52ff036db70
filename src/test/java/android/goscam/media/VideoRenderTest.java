package android.goscam.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRenderTest {

    @Test
    public void zoomedPictureMovesStepwiseUpToItsEdge() {
        VideoRender render = new VideoRender(640, 480);
        assertFalse(render.transLeft());

        render.setScale(2.f);
        for (int i = 0; i < 4; i++)
            assertTrue(render.transLeft());
        assertFalse(render.transLeft());
        assertEquals(0.5f, render.getTransX(), 1e-6);

        render.setTranslateXY(-3.f, 3.f);
        assertEquals(-0.5f, render.getTransX(), 1e-6);
        assertEquals(0.5f, render.getTransY(), 1e-6);
    }
}
