/*
 * The "names" challenge has two fields, whose text is stored under first_name and last_name in
 * that order.
 */
package com.pelnenix.warehouse.auth;

import mobile.app1NjI4AWo6e.R;

public class AuthenticationChallengeNamesFragment extends AuthenticationChallengeFragment {

    @Override
    public String getChallengeId() {
        return "names";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auth_challenge_names;
    }

    @Override
    protected String[] getAnswerKeys() {
        return new String[]{"first_name", "last_name"};
    }

    @Override
    protected int[] getFieldIds() {
        return new int[]{R.id.auth_first_name, R.id.auth_last_name};
    }
}
