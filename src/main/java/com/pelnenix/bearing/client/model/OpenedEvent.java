/*
 * Reads three switches from the event's settings, not from user settings. Each switch is true only
 * when its stored text is "true" in any letter case, and a missing setting gives false.
 */
package com.pelnenix.bearing.client.model;

/**
 * The opened event's switches, read from its settings.
 */
public class OpenedEvent {

    public boolean isBadgesEnabled() {
        return Boolean.parseBoolean(EventSetting.getSettingValueForName("badges_enabled", false));
    }

    public boolean isLoginEnabled() {
        return Boolean.parseBoolean(EventSetting.getSettingValueForName("login_enabled", false));
    }

    public boolean isAttendeeRegistrationRequired() {
        return Boolean.parseBoolean(EventSetting.getSettingValueForName("attendee_registration_required", false));
    }
}
