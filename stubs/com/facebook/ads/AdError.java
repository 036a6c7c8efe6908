// Stand-in for the Facebook Audience Network ad error.
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad error.
 */
public class AdError {
}
