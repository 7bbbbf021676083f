/*
 * Activity that finishes as soon as it is created, so it shows no screen.
 */
package nz.co.obretor.ondemand.ui.util;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
