/*
 * Robolectric tests for the activity's startup and the component registry. onCreate publishes the
 * activity and registers four components under fixed names, an engine event from billing setup is
 * held until resume, and the registry keeps the first component under a name while finding
 * registered components by class.
 */
package com.daldaza.common;

import static com.daldaza.Game.events;
import static com.daldaza.Game.idle;
import static com.daldaza.Game.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.daldaza.Game;
import com.applovin.sdk.AppLovinSdk;
import com.daldaza.adjust.AdjustComponent;
import com.daldaza.applovin.ApplovinComponent;
import com.daldaza.googleanalytics.GoogleAnalyticsComponent;
import com.daldaza.googlebilling.GoogleBillingComponent;
import com.daldaza.googlebilling.GoogleBillingJavaBridge;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {

    @Test
    public void startsTheFourComponentsAndHoldsScriptsUntilResumed() throws Exception {
        // Created and started but not resumed, so anything queued through runOnResumed must still
        // be pending.
        ActivityController<ActivityBase> controller = Robolectric.buildActivity(ActivityBase.class).create().start();
        ComponentManager manager = controller.get().getComponentManager();
        assertSame(controller.get(), ActivityBase.getContext());
        assertTrue(manager.getComponentByName(ComponentName.ADJUST) instanceof AdjustComponent);
        assertTrue(manager.getComponentByName(ComponentName.APPLOVIN) instanceof ApplovinComponent);
        assertTrue(manager.getComponentByName(ComponentName.GOOGLE_ANALYTICS) instanceof GoogleAnalyticsComponent);
        assertTrue(manager.getComponentByName(ComponentName.GOOGLE_PAY) instanceof GoogleBillingComponent);

        // Setup itself runs before resume, as the log shows, but its pay-js-events answer is not
        // sent yet.
        GoogleBillingJavaBridge.startSetup();
        idle();
        assertNotNull(Adjust.getAdid());
        assertTrue(logs(AppLovinSdk.TAG).contains("initializeSdk"));
        assertTrue(logs("GoogleBillingComponent").contains("startSetup 1"));
        assertEquals(Collections.emptyList(), events("pay-js-events"));

        // Resuming drains the held work, so the setup answer with value "true" now reaches the
        // engine.
        controller.resume();
        idle();
        JSONObject setup = events("pay-js-events").get(0);
        assertEquals("setup", setup.getString("name"));
        assertEquals("true", setup.getString("value"));
    }

    @Test
    public void theFirstRegistrationUnderANameWinsAndComponentsAreFoundByClass() {
        ComponentManager manager = Game.start().get().getComponentManager();
        Component first = manager.getComponentByName(ComponentName.ADJUST);
        // A second component under a taken name is ignored without an exception, so the first
        // stays registered.
        manager.addComponent(ComponentName.ADJUST, new AdjustComponent());
        AdjustComponent second = new AdjustComponent();
        manager.addComponent("ADJUST_2", second);
        assertSame(first, manager.getComponentByName(ComponentName.ADJUST));
        // Registering sets the component's name to its registry key.
        assertEquals("ADJUST_2", second.getName());
        // Only the original Adjust component and ADJUST_2 are found, so the rejected duplicate was
        // never stored; 5 is the four from onCreate plus ADJUST_2.
        assertEquals(2, manager.findComponent(AdjustComponent.class).size());
        assertEquals(5, manager.findComponent(Component.class).size());
        // An unrelated class yields an empty list, not null.
        assertEquals(Collections.emptyList(), manager.findComponent(String.class));
        // FCM is a known name that onCreate never registers, so lookup gives null.
        assertNull(manager.getComponentByName(ComponentName.FCM));
    }
}
