// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core / facebook-share), which
// the package registry does not serve. A share dialog and its result.
package com.facebook.share;

public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }

        @Override
        public String toString() {
            return "Result{postId=" + postId + "}";
        }
    }
}
