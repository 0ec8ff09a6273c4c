package mabeijianxi.camera;

import mabeijianxi.camera.model.LocalMediaConfig;

/**
 * Stand-in for mabeijianxi's LocalMediaCompress (a video compressor over FFmpeg's H.264 encoder).
 * No served package encodes H.264 here, so it hands the video back as it is: the result's path is
 * the source video's path, and the caller copies that file.
 */
public class LocalMediaCompress {

    private final LocalMediaConfig config;

    public LocalMediaCompress(LocalMediaConfig config) {
        this.config = config;
    }

    public Result startCompress() {
        return new Result(config.getVideoPath());
    }

    /**
     * The outcome of a compression: where the video to use is.
     */
    public static class Result {

        private final String videoPath;

        Result(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getVideoPath() {
            return videoPath;
        }
    }
}
