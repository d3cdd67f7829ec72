/*
 * Final class whose only member is an empty public constructor, holding no state.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

public final class PlaceholderView
{

    public PlaceholderView()
    {
    }
}
