package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for JieCao's JCFullScreenActivity (a full-screen video player). JieCao's player is
 * served, but none of its versions holds this activity, which the app calls to play a video
 * resource or a comment video. It is handed the video's URL, the player view to show it in and
 * the title, and plays the video full screen until the user goes back.
 */
public class JCFullScreenActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_PLAYER = "player";
    static final String EXTRA_TITLE = "title";

    private JCVideoPlayerStandard player;

    public static void toActivity(Context context, String url, Class<? extends JCVideoPlayerStandard> playerClass, String title) {
        Intent intent = new Intent(context, JCFullScreenActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PLAYER, playerClass.getName());
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        try {
            player = (JCVideoPlayerStandard) Class.forName(intent.getStringExtra(EXTRA_PLAYER))
                    .getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No player view " + intent.getStringExtra(EXTRA_PLAYER), e);
        }
        setContentView(player);
        player.play(intent.getStringExtra(EXTRA_URL), intent.getStringExtra(EXTRA_TITLE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
