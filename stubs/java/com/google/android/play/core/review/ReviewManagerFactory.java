/*
 * Stand-in for Play's in-app review (Play can't be had here): a request yields a review info and
 * a launch succeeds, printing "review flow ..." lines; no review sheet is shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                System.out.println("review flow requested");
                return new Task<>(new ReviewInfo(), null);
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                System.out.println("review flow launched on " + activity.getClass().getSimpleName());
                return new Task<Void>(null, null) {
                    @Override
                    public Task<Void> addOnCompleteListener(com.google.android.play.core.tasks.OnCompleteListener<Void> listener) {
                        super.addOnCompleteListener(listener);
                        System.out.println("review flow completed");
                        return this;
                    }
                };
            }
        };
    }
}
