package com.google.ads;

/*
 * Stand-in for the ad SDK's ad request (see AdView.java).
 */
public class AdRequest {
}
