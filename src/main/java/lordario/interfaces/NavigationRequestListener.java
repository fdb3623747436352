/*
 * Callbacks that let a screen ask its host to start an activity, add or replace a fragment in a
 * container with an optional back stack entry, or go back.
 */
package lordario.interfaces;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public interface NavigationRequestListener {
    void onStartActivity(Intent intent);

    void onAddFragment(int containerId, Fragment fragment, boolean addToBackStack);

    void onReplaceFragment(int containerId, Fragment fragment, boolean addToBackStack);

    void onGoBack();
}
