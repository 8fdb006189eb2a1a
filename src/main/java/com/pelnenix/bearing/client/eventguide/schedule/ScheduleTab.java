package com.pelnenix.bearing.client.eventguide.schedule;

/**
 * A tab of the schedule screen: its view, its title, whether the screen opens on it, and the
 * nx:// url that it opens.
 */
public class ScheduleTab {

    private final int viewId;
    private final int titleId;
    private final boolean defaultTab;
    private final String nxUrl;

    public ScheduleTab(int viewId, int titleId, boolean defaultTab, String nxUrl) {
        this.viewId = viewId;
        this.titleId = titleId;
        this.defaultTab = defaultTab;
        this.nxUrl = nxUrl;
    }

    public int getViewId() {
        return viewId;
    }

    public int getTitleId() {
        return titleId;
    }

    public boolean isDefaultTab() {
        return defaultTab;
    }

    public String getNxUrl() {
        return nxUrl;
    }
}
