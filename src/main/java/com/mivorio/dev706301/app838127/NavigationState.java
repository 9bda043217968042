package com.mivorio.dev706301.app838127;

/**
 * State of a shared-element transition between a dashboard and the screen it opens.
 */
public class NavigationState {
    public static boolean pendingTransition;
    public static int transitionStep;
}
