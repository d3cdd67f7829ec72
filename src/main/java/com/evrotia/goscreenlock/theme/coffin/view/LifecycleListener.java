/*
 * Four lifecycle callbacks that ContentLayout.dispatchEvent relays to each child view.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

public interface LifecycleListener
{

    public abstract void show();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();
}
