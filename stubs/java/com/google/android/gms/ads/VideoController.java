// Stand-in for Google Mobile Ads (not served here): only a filled native ad has one, and none fills.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

    public abstract boolean hasVideoContent();

    public abstract float getAspectRatio();

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
