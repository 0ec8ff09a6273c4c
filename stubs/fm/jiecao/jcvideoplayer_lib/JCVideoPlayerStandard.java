package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Stand-in for JieCao's JCVideoPlayerStandard (the player view with a title bar and playback
 * controls). JieCao's player is served, but none of its versions holds the JCFullScreenActivity the
 * app calls, so its player view is replaced too: the platform's VideoView with its standard
 * controls, the title above it, on black. {@link JCFullScreenActivity} shows it.
 */
public class JCVideoPlayerStandard extends FrameLayout {

    private final VideoView videoView;
    private final TextView titleView;

    public JCVideoPlayerStandard(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(24, 24, 24, 24);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        MediaController controller = new MediaController(context);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
    }

    /**
     * Shows the title and starts playing the video at {@code url} (a web address or a file:// one).
     */
    void play(String url, String title) {
        titleView.setText(title);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    void pause() {
        videoView.pause();
    }

    void release() {
        videoView.stopPlayback();
    }
}
