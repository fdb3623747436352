/*
 * Shows one help question and its answer, read from the fragment arguments under "ques" and "ans",
 * and clears the sign-in text.
 */
package com.miratix.tplmaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FragmentHelp extends BaseFragment {


    public TextView tv_signin, ques, ans;
    public String question, answere;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);

        // The caller must set the arguments before the view is created, because the bundle is read
        // without a null check.
        Bundle bundle = getArguments();
        question = bundle.getString("ques");
        answere = bundle.getString("ans");

        tv_signin = (TextView) v.findViewById(R.id.tv_signin);
        ques = (TextView) v.findViewById(R.id.tv_question);
        ans = (TextView) v.findViewById(R.id.tv_answere);

        tv_signin.setText("");
        ques.setText(question);
        ans.setText(answere);

        return v;
    }

}
