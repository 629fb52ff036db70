package android.goscam.app;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric shadow for AppImpl, for the host only: Robolectric makes a new Application for
 * every test while AppImpl's static state lives on, so the network receiver registered with the
 * previous test's Application is forgotten after each test instead of being unregistered from
 * the next one (which never registered it).
 */
@Implements(AppImpl.class)
public class ShadowAppImpl {

    @Resetter
    public static void reset() {
        ReflectionHelpers.setStaticField(AppImpl.class, "mNetWorkReceiver", null);
        ReflectionHelpers.setStaticField(AppImpl.class, "mOnIPCReconnectCallback", null);
    }
}
