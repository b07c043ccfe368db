package apphost;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's rule for service intents without a component or package: Android refuses them only
 * for apps that target SDK 21 or later, Robolectric always. The app targets 20 and starts its
 * download service by action (DownloadUtil, AutoActionAlarm).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ImplicitServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }
}
