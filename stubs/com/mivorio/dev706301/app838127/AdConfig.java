/*
 * Stand-in for the ad service's configuration: where an ad is placed.
 */
package com.mivorio.dev706301.app838127;

public class AdConfig {

    public enum AdPlacement {DEFAULT, CONTENT, BANNER, DEFAULT_BANNER}
}
