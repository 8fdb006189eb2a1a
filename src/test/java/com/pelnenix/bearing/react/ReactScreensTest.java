/*
 * Tests the React-backed photo challenge screens. These cover the game-rules page inside
 * EventGuideActivity and the native modules from EventGuideReactPackage, which start activities
 * from PCRActivity and finish it and PhotoSubmissionActivity. The modules act on whichever
 * activity is set up and resumed, and they start nothing once it is destroyed.
 */
package com.pelnenix.bearing.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.pelnenix.AppTestCase;
import com.pelnenix.bearing.client.eventguide.EventGuideActivity;
import com.pelnenix.bearing.react.photochallenegereminder.PCRActivity;
import com.pelnenix.bearing.react.photochallenegereminder.PCRModule;
import com.pelnenix.bearing.react.photosubmission.PhotoSubmissionActivity;
import com.pelnenix.bearing.react.photosubmission.PhotoSubmissionModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import mobile.app1NjI4AWo6e.R;

public class ReactScreensTest extends AppTestCase {

    private static ViewGroup rulesPage() {
        EventGuideActivity activity = Robolectric.buildActivity(EventGuideActivity.class,
                new Intent().setData(Uri.parse("nx://game-rules"))).setup().get();
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void photoChallengeReminderAndSubmissionScreens() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/nonexistent";
        // Before a sync the page has no children. Afterwards, child 1 is a rule whose click starts
        // PCRActivity.
        assertEquals(0, rulesPage().getChildCount());
        sync();
        TextView rule = (TextView) rulesPage().getChildAt(1);
        assertEquals("Take a photo!", rule.getText().toString());
        rule.performClick();
        assertEquals(PCRActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The reminder activity must be set up before the module calls, since the started
        // activities are read from it. The casts show module 0 is PCRModule and module 1 is
        // PhotoSubmissionModule.
        ActivityController<PCRActivity> reminder = Robolectric.buildActivity(PCRActivity.class).setup();
        List<NativeModule> modules = new EventGuideReactPackage().createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        PCRModule module = (PCRModule) modules.get(0);
        module.loadRules();
        idle();
        assertEquals("nx://game-rules", shadowOf(reminder.get()).getNextStartedActivity().getDataString());
        module.openPhotoSubmission();
        idle();
        assertEquals(PhotoSubmissionActivity.class.getName(), shadowOf(reminder.get()).getNextStartedActivity().getComponent().getClassName());

        // Each module's finish() finishes its own activity: the submission module's ends the
        // submission screen, and PCRModule's ends the reminder.
        ActivityController<PhotoSubmissionActivity> submission = Robolectric.buildActivity(PhotoSubmissionActivity.class).setup();
        ((PhotoSubmissionModule) modules.get(1)).finish();
        idle();
        assertTrue(submission.get().isFinishing());
        module.finish();
        idle();
        assertTrue(reminder.get().isFinishing());

        // After the reminder is destroyed, loadRules starts nothing.
        reminder.pause().stop().destroy();
        module.loadRules();
        idle();
        assertNull(shadowOf(reminder.get()).getNextStartedActivity());
    }
}
