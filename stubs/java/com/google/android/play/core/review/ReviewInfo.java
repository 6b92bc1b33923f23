/* Stand-in for Play's review info: the handle of one review flow. */
package com.google.android.play.core.review;

public class ReviewInfo {
    final long requestedAt = System.currentTimeMillis();
}
