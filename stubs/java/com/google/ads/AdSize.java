package com.google.ads;

/*
 * Stand-in for the ad SDK's banner size (see AdView.java).
 */
public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
