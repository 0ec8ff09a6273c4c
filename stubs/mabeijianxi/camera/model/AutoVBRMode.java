package mabeijianxi.camera.model;

/**
 * Stand-in for mabeijianxi's AutoVBRMode (an H.264 rate setting of the video compressor: constant
 * quality {@code crf} at an encoder speed preset). No served package encodes H.264 here, so the
 * compressor stand-in hands the video back as it is and this only describes what was asked.
 */
public class AutoVBRMode {

    private final int crf;
    private String velocity;

    public AutoVBRMode(int crf) {
        this.crf = crf;
    }

    public AutoVBRMode setVelocity(String velocity) {
        this.velocity = velocity;
        return this;
    }
}
