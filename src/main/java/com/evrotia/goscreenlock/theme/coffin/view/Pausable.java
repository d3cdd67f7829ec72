/*
 * Empty marker interface that ContentLayout.dispatchEvent checks during the pause event.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

public interface Pausable
{
}
