// Stand-in for the GDT ad SDK (not served): video play options.
package com.qq.e.ads.cfg;

public class VideoOption {
    /**
     * Settings dropped in this stub.
     */
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) { return this; }

        public Builder setAutoPlayPolicy(int policy) { return this; }

        public VideoOption build() { return new VideoOption(); }
    }
}
