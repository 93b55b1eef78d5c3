package com.cyvano.zhs;

import android.view.View;

import com.cyvano.zhs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchSmokeTest {

    @Test
    public void applicationAndWelcomeStartWithTheRealResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZhsApplication);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.viewpager_welcome).getVisibility());
    }
}
