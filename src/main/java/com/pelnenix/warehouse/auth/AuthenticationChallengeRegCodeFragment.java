/*
 * The "regcode" challenge has a single field, whose text is stored under registration_code.
 */
package com.pelnenix.warehouse.auth;

import mobile.app1NjI4AWo6e.R;

public class AuthenticationChallengeRegCodeFragment extends AuthenticationChallengeFragment {

    @Override
    public String getChallengeId() {
        return "regcode";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.auth_challenge_regcode;
    }

    @Override
    protected String[] getAnswerKeys() {
        return new String[]{"registration_code"};
    }

    @Override
    protected int[] getFieldIds() {
        return new int[]{R.id.auth_reg_code};
    }
}
