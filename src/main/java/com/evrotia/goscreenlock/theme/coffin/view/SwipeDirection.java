/*
 * Axis and sense a skull drag locks onto once it passes the touch slop.
 */
package com.evrotia.goscreenlock.theme.coffin.view;

enum SwipeDirection {
	LEFT, RIGHT, UP, DOWN
}
