package com.welveza.android;

import android.os.Bundle;

/**
 * restoreInstanceState reads back the keys that saveInstanceState wrote.
 */
public interface Persistable {

    /**
     * Save the state of this instance to a bundle.
     *
     * @param state the receiving bundle.
     */
    void saveInstanceState(Bundle state);

    /**
     * Restore the state of an instance by setting its parameters to the values in the passed bundle
     *
     * @param state the source bundle.
     */
    void restoreInstanceState(Bundle state);

}
