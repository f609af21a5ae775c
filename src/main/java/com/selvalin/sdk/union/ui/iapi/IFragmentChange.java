/*
 * Asks for a switch to another fragment, given by an int, with optional extras.
 */
package com.selvalin.sdk.union.ui.iapi;

import android.os.Bundle;

public interface IFragmentChange {
    void onFragmentChange(int toFragment, Bundle extra);
}
