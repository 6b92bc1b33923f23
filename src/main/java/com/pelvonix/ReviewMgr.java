/*
 * Asks the Play in-app review API for review info and, once that request succeeds, launches the
 * review flow on the current Cocos2d-x activity; a failed request only logs its exception message.
 */
package com.pelvonix;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.utils.CCLog;

import org.cocos2dx.lib.Cocos2dxHelper;

public class ReviewMgr {
    public static String TAG = "ReviewMgr";

    public static void showReview() {
        ReviewManager manager = ReviewManagerFactory.create(Cocos2dxHelper.getActivity());
        Task<ReviewInfo> managerInfoTask = manager.requestReviewFlow();
        managerInfoTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(Cocos2dxHelper.getActivity(), reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    //说明应用内评分UI结束不一定说明用户评分了，不会返回结果，可以做其他逻辑
                });
                // Runs right after launchReviewFlow returns, so it reports that the request
                // succeeded, not that the review UI finished or that a rating was given.
                CCLog.e(TAG, "request success:");
            } else {
                String message = task.getException().getMessage();
                CCLog.e(TAG, "request fail:" + message);
            }
        });
    }
}
