package com.pelnenix.bearing.react.photochallenegereminder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.game.model.Category;
import com.pelnenix.bearing.react.BaseReactModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;

/**
 * React bridge module. Each method broadcasts one action, and PCRBroadcastReceiver turns that
 * action into a PCRActivity call.
 */
public class PCRModule extends BaseReactModule {
    public static final String NAME = "PhotoChallengeModule";

    public PCRModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void loadRules() {
        // The Intent constructor sets an action and setAction then replaces it, so only
        // "load_rules" is matched.
        sendBroadcast(new Intent("PhotoChallengeReminder") {{setAction("load_rules");}});
    }

    @ReactMethod
    public void finish() {
        sendBroadcast(new Intent("PhotoChallengeReminder") {{setAction("finish");}});
    }

    @ReactMethod
    public void openPhotoSubmission() {
        sendBroadcast(new Intent("PhotoChallengeReminder") {{setAction("open_photo_submission");}});
    }

    /**
     * Easter egg for Photo Challenge
     **/

    public static Category getEasterEggCategory() {
        return new Category("999", "Photo Challenge", 3);
    }

    /**
     * The click handler is attached only when the "photo_challenge" feature is on and the title
     * text equals the rule name exactly.
     */
    public static void setupEasterEggEntry(final TextView title) {
        boolean shouldInsertEasterEgg = ApplicationSettings.isFeatureEnabled("photo_challenge") && title.getText().equals(getEasterEggRule().getName());
        if (shouldInsertEasterEgg) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the activity from the view's own context.
                    Context context = title.getContext();
                    Intent intent = new Intent(context, PCRActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns a new single-element list on every call.
     */
    public static ArrayList<AchievementRule> getEasterEggAchievementRule() {
        return new ArrayList<AchievementRule>() {{
            add(getEasterEggRule());
        }};
    }

    private static AchievementRule getEasterEggRule() {
        // A new instance is built on every call. The name is the text that setupEasterEggEntry
        // compares against.
        return new AchievementRule() {{
            setName("Take a photo!");
            setPoints(5);
            setProgress(3);
            setTimes(7);
        }};
    }
}
