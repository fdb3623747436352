/*
 * Onboarding page that only inflates onboarding_layout_four into its container without attaching
 * it. The callbacks passed to callbacks() are kept in a field, and the page has no other logic.
 */
package com.miratix.tplmaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import lordario.callback.OnBoardingCallbacks;

public class OnBoardingFour extends Fragment {

    private OnBoardingCallbacks onBoardingCallbacks;

    public void callbacks(OnBoardingCallbacks onBoardingCallbacks) {
        this.onBoardingCallbacks = onBoardingCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_layout_four, container, false);
    }
}
