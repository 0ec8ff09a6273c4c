package mabeijianxi.camera.model;

/**
 * Stand-in for mabeijianxi's LocalMediaConfig (what to compress and how). No served package
 * encodes H.264 here; {@link mabeijianxi.camera.LocalMediaCompress} hands the video back as it is,
 * so only the video's path is used. The builder keeps the spelling the app calls it by.
 */
public class LocalMediaConfig {

    private final String videoPath;
    private final int captureThumbnailsTime;
    private final AutoVBRMode compressMode;
    private final int framerate;

    private LocalMediaConfig(Buidler buidler) {
        videoPath = buidler.videoPath;
        captureThumbnailsTime = buidler.captureThumbnailsTime;
        compressMode = buidler.compressMode;
        framerate = buidler.framerate;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public static class Buidler {

        private String videoPath;
        private int captureThumbnailsTime;
        private AutoVBRMode compressMode;
        private int framerate;

        public Buidler setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Buidler captureThumbnailsTime(int captureThumbnailsTime) {
            this.captureThumbnailsTime = captureThumbnailsTime;
            return this;
        }

        public Buidler doH264Compress(AutoVBRMode compressMode) {
            this.compressMode = compressMode;
            return this;
        }

        public Buidler setFramerate(int framerate) {
            this.framerate = framerate;
            return this;
        }

        public LocalMediaConfig build() {
            return new LocalMediaConfig(this);
        }
    }
}
