package com.pelnenix.bearing.client.eventguide.schedule;

import mobile.app1NjI4AWo6e.R;

public class InvitationsTab extends ScheduleTab {

    public InvitationsTab() {
        super(R.id.invitations_tab, com.pelnenix.bearing.R.string.schedule_invitations_tab_title, false, "nx://invitations");
    }
}
