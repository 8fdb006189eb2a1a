/*
 * Base fragment for one sign-in challenge: a subclass gives a layout, EditText ids and answer
 * keys, paired by index. On creation it fills the fields from a parcelled answer in the "answer"
 * argument. When submit is tapped it builds a new answer from the current field text and passes
 * it, with POST and the "url" argument, to the host activity. The activity has to implement
 * AuthenticationOnChallengeSubmitListener, and the fragment needs arguments.
 */
package com.pelnenix.warehouse.auth;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.Request;

import mobile.app1NjI4AWo6e.R;

/**
 * Shows a challenge's fields, filled from the saved answer in its arguments ("answer"), and
 * submits them to the challenge's url ("url") through the activity.
 */
public abstract class AuthenticationChallengeFragment extends Fragment implements AuthenticationChallengeFragmentCallback {

    protected abstract int getLayoutId();

    /**
     * @return the answer's keys, in the order of getFieldIds
     */
    protected abstract String[] getAnswerKeys();

    protected abstract int[] getFieldIds();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        // getArguments() must not be null; a missing "answer" just leaves the fields as the layout
        // has them.
        AuthChallengeAnswer savedAnswer = getArguments().getParcelable("answer");
        if (savedAnswer != null) {
            // getFieldIds and getAnswerKeys have to match in length and order; a shorter key array
            // throws ArrayIndexOutOfBoundsException here.
            for (int i = 0; i < getFieldIds().length; i++) {
                ((EditText) view.findViewById(getFieldIds()[i])).setText(savedAnswer.getValue(getAnswerKeys()[i]));
            }
        }
        view.findViewById(R.id.auth_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh answer is built on each tap, so the saved answer from the arguments is
                // never changed.
                AuthChallengeAnswer answer = new AuthChallengeAnswer(getChallengeId());
                for (int i = 0; i < getFieldIds().length; i++) {
                    // An empty field is sent as an empty string, not left out.
                    answer.putValue(getAnswerKeys()[i], ((EditText) view.findViewById(getFieldIds()[i])).getText().toString());
                }
                ((AuthenticationOnChallengeSubmitListener) getActivity())
                        .onSubmitChallengeAnswer(Request.Method.POST, getArguments().getString("url"), answer);
            }
        });
        return view;
    }
}
