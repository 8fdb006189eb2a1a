/*
 * Builds the rules page in code as a vertical column of text lines. While the photo_challenge
 * feature is enabled, it shows PCRModule's category name in bold. Under it, each rule gets a name
 * line that PCRModule sets up, followed by a progress line. Otherwise the page stays empty.
 */
package com.pelnenix.bearing.game;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.game.model.AchievementRule;
import com.pelnenix.bearing.react.photochallenegereminder.PCRModule;

import mobile.app1NjI4AWo6e.R;

/**
 * The game rules page (nx://game-rules): the game's rules by category. The photo challenge's
 * category is there while the photo_challenge feature is on.
 */
public class RulesFragment extends Fragment {

    public static void loadRulesPageDetail(Activity activity) {
        // IntentBuilder does not single out the host "game-rules", so this opens
        // EventGuideActivity with the URI as its data.
        activity.startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, "nx://game-rules"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout page = new LinearLayout(getActivity());
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(32, 32, 32, 32);
        if (ApplicationSettings.isFeatureEnabled("photo_challenge")) {
            addLine(page, PCRModule.getEasterEggCategory().getName()).setTypeface(Typeface.DEFAULT_BOLD);
            for (AchievementRule rule : PCRModule.getEasterEggAchievementRule()) {
                PCRModule.setupEasterEggEntry(addLine(page, rule.getName()));
                // Format arguments go in the order points, progress, times; for example 10, 2 and
                // 5 for a rule worth 10 points, done 2 of 5 times.
                addLine(page, getString(R.string.game_rule_progress, rule.getPoints(), rule.getProgress(), rule.getTimes()));
            }
        }
        return page;
    }

    private static TextView addLine(LinearLayout page, String text) {
        TextView line = new TextView(page.getContext());
        line.setText(text);
        line.setPadding(0, 16, 0, 16);
        page.addView(line);
        return line;
    }
}
