// Stand-in for the AudioWife voice player (nl.changer.audiowife, not served by the build's
// repositories), with the members AdapterChats calls. Backed by android.media.MediaPlayer: init
// prepares the file once per player; the play and pause views start and pause it and swap their
// visibility; the seek bar follows the position while playing and seeks when dragged; the play
// time shows m:ss. A new init (a row bound again) drops the listeners added before it.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays one audio Uri through a MediaPlayer and drives the views given to it: init clears every
 * added listener, keeps the player when the same Uri comes again, else prepares a new one, left
 * null on failure so clicks do nothing. Play posts a task that repeats every 100 ms while playing,
 * moving the seek bar and m:ss time (75000 ms gives 1:15). Each instance is made with new here,
 * whereas the library hands out one shared instance through getInstance().
 */
public class AudioWife {
    private MediaPlayer player;
    private Uri uri;
    private View playView, pauseView;
    private SeekBar seekBar;
    private TextView playtime;
    private final List<View.OnClickListener> playListeners = new ArrayList<>();
    private final List<View.OnClickListener> pauseListeners = new ArrayList<>();
    private final List<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        public void run() {
            showProgress();
            if (player != null && player.isPlaying())
                handler.postDelayed(this, 100);
        }
    };

    public AudioWife init(Context context, Uri uri) {
        playListeners.clear();
        pauseListeners.clear();
        completionListeners.clear();
        if (player != null && uri.equals(this.uri))
            return this;
        release();
        this.uri = uri;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(context, uri);
            mp.prepare();
            mp.setOnCompletionListener(m -> {
                handler.removeCallbacks(progress);
                m.seekTo(0);
                showPlaying(false);
                for (MediaPlayer.OnCompletionListener l : new ArrayList<>(completionListeners))
                    l.onCompletion(m);
            });
            player = mp;
        } catch (Exception e) {
            player = null; // no such file or not playable: the views stay idle
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(v -> {
            if (player == null)
                return;
            player.start();
            handler.post(progress);
            showPlaying(true);
            for (View.OnClickListener l : new ArrayList<>(playListeners))
                l.onClick(v);
        });
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(v -> {
            pause();
            for (View.OnClickListener l : new ArrayList<>(pauseListeners))
                l.onClick(v);
        });
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int position, boolean fromUser) {
                if (fromUser && player != null) {
                    player.seekTo(position);
                    showProgress();
                }
            }
            public void onStartTrackingTouch(SeekBar s) { }
            public void onStopTrackingTouch(SeekBar s) { }
        });
        showProgress();
        return this;
    }

    public AudioWife setPlaytime(TextView view) {
        playtime = view;
        showProgress();
        return this;
    }

    public AudioWife addOnPlayClickListener(View.OnClickListener l) {
        playListeners.add(l);
        return this;
    }

    public AudioWife addOnPauseClickListener(View.OnClickListener l) {
        pauseListeners.add(l);
        return this;
    }

    public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListeners.add(l);
        return this;
    }

    /** Pauses playback (the pause view's listeners are not called). */
    public void pause() {
        if (player != null && player.isPlaying())
            player.pause();
        handler.removeCallbacks(progress);
        showPlaying(false);
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (player != null)
            player.release();
        player = null;
    }

    private void showPlaying(boolean playing) {
        if (playView != null)
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null)
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    private void showProgress() {
        if (player == null)
            return;
        int at = player.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setMax(player.getDuration());
            seekBar.setProgress(at);
        }
        if (playtime != null)
            playtime.setText(String.format(Locale.ROOT, "%d:%02d", at / 60000, at / 1000 % 60));
    }
}
