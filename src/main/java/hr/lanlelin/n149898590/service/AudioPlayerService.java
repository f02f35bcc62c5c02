/*
 * A bound service that plays one url at a time with MediaPlayer and broadcasts its state whenever
 * it changes. play first stops any current stream and then prepares the new one asynchronously.
 * onPrepared starts playback and launches a thread that opens the same url again to read ICY
 * metadata, broadcasting each new StreamTitle. stop releases the player, interrupts the reader and
 * clears the url, and it also runs when the service is destroyed.
 */
package hr.lanlelin.n149898590.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays one stream and broadcasts its state and the StreamTitle of its ICY metadata.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    public static final String ACTION_STATE_CHANGED = AudioPlayerService.class.getName() + ".STATE_CHANGED";
    public static final String ACTION_METADATA_CHANGED = AudioPlayerService.class.getName() + ".METADATA_CHANGED";

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_ERROR = 4;

    private static final String TAG = AudioPlayerService.class.getName();
    /**
     * The lazy group stops at the first quote followed by a semicolon, so "StreamTitle='Song
     * A';StreamUrl='';" gives Song A.
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");

    private final IBinder binder = new LocalBinder();

    private MediaPlayer player;
    private String streamUrl;
    private int state = STATE_STOPPED;
    private MetadataReader metadataReader;

    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public int getState() {
        return state;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void play(String url) {
        // Stopping first releases any earlier player and reader and sets STOPPED, so switching
        // streams broadcasts STOPPED and then PREPARING.
        stop();
        streamUrl = url;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(url);
            player.prepareAsync();
            // The state becomes PREPARING only once prepareAsync has been called; an IOException
            // from setDataSource goes straight to ERROR.
            setState(STATE_PREPARING);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            setState(STATE_ERROR);
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (metadataReader != null) {
            metadataReader.interrupt();
            metadataReader = null;
        }
        streamUrl = null;
        // setState broadcasts only on a change, so stopping an idle service sends nothing.
        setState(STATE_STOPPED);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(STATE_PLAYING);
        // The reader opens its own connection to the url, separate from MediaPlayer's, and only
        // starts once playback has begun.
        metadataReader = new MetadataReader(streamUrl);
        metadataReader.start();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            sendBroadcast(new Intent(ACTION_STATE_CHANGED).putExtra("state", state));
        }
    }

    /** Reads the stream's ICY metadata blocks and broadcasts each new StreamTitle. */
    private class MetadataReader extends Thread {

        private final String url;

        MetadataReader(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String title = null;
            try {
                URLConnection connection = new URL(url).openConnection();
                // This header asks the server to interleave metadata; the icy-metaint response
                // header gives the number of audio bytes between blocks.
                connection.setRequestProperty("Icy-MetaData", "1");
                // Without the header, getHeaderField returns null and parseInt throws
                // NumberFormatException, which is caught below as a stream without metadata.
                int interval = Integer.parseInt(connection.getHeaderField("icy-metaint"));
                DataInputStream in = new DataInputStream(connection.getInputStream());
                try {
                    // Each block is interval bytes of audio, one length byte counting 16-byte
                    // units, then that many bytes of zero-padded text. With interval 4, the bytes
                    // 1,2,3,4 are skipped and a length byte of 2 means 32 metadata bytes.
                    byte[] audio = new byte[interval];
                    // A blocking socket read does not wake up on interrupt, so the loop ends at
                    // the next block boundary or when the connection fails.
                    while (!isInterrupted()) {
                        in.readFully(audio);
                        // A length byte of 0 gives an empty array, which readFully returns at
                        // once, and that block yields no match.
                        byte[] metadata = new byte[in.readUnsignedByte() * 16];
                        in.readFully(metadata);
                        // The zero padding after the closing quote and semicolon does not affect
                        // the match.
                        Matcher matcher = STREAM_TITLE.matcher(new String(metadata, "UTF-8"));
                        // A repeated title is not sent again, and the interrupt check drops a
                        // title that was read after stop.
                        if (matcher.find() && !matcher.group(1).equals(title) && !isInterrupted()) {
                            title = matcher.group(1);
                            sendBroadcast(new Intent(ACTION_METADATA_CHANGED).putExtra("StreamTitle", title));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // End of stream and closed connections end the thread here with only a debug log.
                Log.d(TAG, "Metadata reader ended: " + e.getMessage());
            } catch (NumberFormatException e) {
                Log.d(TAG, "Stream has no metadata: " + url);
            }
        }
    }
}
