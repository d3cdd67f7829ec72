/*
 * Interface for views that ContentLayout hands the monitor bundle from RootView.onMonitor.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

import android.os.Bundle;

public interface BundleReceiver
{
    public abstract void applyBundle(Bundle bundle);
}
