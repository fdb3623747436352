/*
 * Defines the four onboarding screens in order, each pairing a title string resource with the
 * layout resource used as its body.
 */
package lordario.enumerators;

import com.miratix.tplmaps.R;

/**
 * OnBoardingObject represents a specific onboarding screen with its title and layout body resources.
 */

public enum OnBoardingObject {

    OnBoardingObject1(R.string.on_boarding_string_one, R.layout.onboarding_layout_one),
    OnBoardingObject2(R.string.on_boarding_string_two, R.layout.onboarding_layout_two),
    OnBoardingObject3(R.string.on_boarding_string_three, R.layout.onboarding_layout_three),
    OnBoardingObject4(R.string.on_boarding_string_four, R.layout.onboarding_layout_four);

    private int layoutResID, titleResID;

    /**
     * Takes the title first and the layout second, the reverse of the field order, so new
     * constants must pass their arguments in that order.
     */
    OnBoardingObject(int titleResID, int layoutResID) {
        this.layoutResID = layoutResID;
        this.titleResID = titleResID;
    }

    public int getLayoutResID() {
        return layoutResID;
    }

    public int getTitleResID() {
        return titleResID;
    }
}
