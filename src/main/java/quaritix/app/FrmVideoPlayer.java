/*
 * Plays the video file named by the extras with media controls, and finishes with RESULT_OK when
 * playback completes. A missing file shows a toast and closes at once.
 */
package quaritix.app;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

/**
 * Reproduce el vídeo técnico del artículo: carpeta "filePath" y fichero "fileRes". Al terminar
 * cierra con RESULT_OK.
 */
public class FrmVideoPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pantalla_videoplayer);
        VideoView vvVideo = (VideoView) findViewById(R.id.vvVideo);
        // Folder from "filePath", file name from "fileRes".
        File fVideo = new File(getIntent().getStringExtra("filePath"), getIntent().getStringExtra("fileRes"));
        if (!fVideo.exists()) {
            Toast.makeText(this, "No existe " + fVideo.getName(), Toast.LENGTH_LONG).show();
            // This closes before any controls or listener are set, so no result is set and the
            // caller gets the default.
            finish();
            return;
        }
        MediaController mcControles = new MediaController(this);
        mcControles.setAnchorView(vvVideo);
        vvVideo.setMediaController(mcControles);
        vvVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The result is only OK after full playback; leaving earlier ends without it.
                setResult(RESULT_OK);
                finish();
            }
        });
        vvVideo.setVideoPath(fVideo.getAbsolutePath());
        vvVideo.start();
    }
}
