package app.loading;

import androidx.appcompat.app.ActionBar;

/**
 * The activity that hosts the loading-indicator controllers of the sign-up flow.
 */
public interface LoadingHost {
    ActionBar getSupportActionBar();
}
