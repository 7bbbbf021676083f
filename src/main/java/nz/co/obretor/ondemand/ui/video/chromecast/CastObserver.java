/*
 * Lifecycle Observer whose type picks the handler for each new Boolean value. Type 0 calls
 * CastControllerActivity.onFlagChanged with source and view; anything else calls
 * InteractiveAdActivity.onFlagChanged with both cast to ImageView.
 */
package nz.co.obretor.ondemand.ui.video.chromecast;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

public final class CastObserver implements Observer {
    public final int type;
    public final KeyEvent.Callback source;
    public final View view;

    public CastObserver(KeyEvent.Callback source, View view, int type) {
        super();

        this.type = type;
        this.source = source;
        this.view = view;
    }

    @Override
    public void onChanged(Object value) {
        switch(this.type) {
            case 0:
                // The value is cast to Boolean, so a non-Boolean value throws ClassCastException
                // while null passes through.
                CastControllerActivity.onFlagChanged((CastControllerActivity)this.source, this.view, (Boolean)value);
                return;
            default:
                InteractiveAdActivity.onFlagChanged((ImageView)this.source, (ImageView)this.view, (Boolean)value);
        }
    }
}
