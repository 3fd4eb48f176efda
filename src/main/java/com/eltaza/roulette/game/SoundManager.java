/*
 * Plays the roulette game's looping background music and short sound effects through one
 * MediaPlayer per clip, held in two static arrays indexed by the EMUSIC_* and ESOUND_* constants.
 * initialize must run first, since it preloads every player and creates the Handler that
 * startMusic, stopMusic and playSoundEffect post their work to. Each posted task reloads a null
 * slot, so music freed by destroy is rebuilt on the next start. The volume helpers store and
 * restore the music stream level in private shared preferences.
 */
package com.eltaza.roulette.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.Coins7Log;

public class SoundManager {
    
    static SoundManager sInstance;
    static Context sContext;
    /**
     * Created in initialize on the calling thread, so every playback task runs on that thread's
     * Looper; posting before initialize meets a null handler.
     */
    static Handler mHandler;

    public static native void setCallback();

    public static final int MAX_EMUSIC = 1;
    public static final int MAX_ESOUND = 3;

    public static final int EMUSIC_START_ROULETTE = 0;

    /**
     * One slot per EMUSIC_* id; a null slot means not loaded, either because create failed or
     * because destroy released it.
     */
    private static final MediaPlayer[] mBgmPlayer = new MediaPlayer[MAX_EMUSIC];
    
    /**
     * Parallel to mBgmPlayer: index i holds the raw resource for slot i, so EMUSIC_START_ROULETTE
     * (0) plays rouletteroll.
     */
    final static int[] BGM_RESOURCEID = {
        R.raw.rouletteroll};

    public static final int ESOUND_BELL = 0;
    public static final int ESOUND_ROULETTE_BALL = 1;
    public static final int ESOUND_IN_SPOT = 2;
    final static int[] SE_RESOURCEID = {
        R.raw.bell02_short,
        R.raw.dicebhard2, 
        R.raw.spot};

    private static final MediaPlayer[] mSePlayer = new MediaPlayer[MAX_ESOUND];
    
    public static void initialize( Context context ) {
        sContext = context;

        for (int i = 0; i < MAX_EMUSIC; i++) {
            Coins7Log.v("SoundManager", "loading bgm[" + i + "]");
            // create returns null when the clip cannot be prepared; that slot stays null and is
            // retried on first use.
            mBgmPlayer[i] = MediaPlayer.create(context,
                    BGM_RESOURCEID[i]);
            if ( mBgmPlayer[i] != null )
                mBgmPlayer[i].setLooping(true);
        }

        for (int i = 0; i < MAX_ESOUND; i++) {
            Coins7Log.v("SoundManager", "loading se[" + i + "]");
            mSePlayer[i] = MediaPlayer.create(context,
                    SE_RESOURCEID[i]);
        }

        mHandler = new Handler();
    }
    
    /**
     * Stops and releases only the music players, nulling each slot so startMusic recreates it if
     * called again.
     */
    public static void destroy() {
        for ( int i=0; i < mBgmPlayer.length; ++i ) {
            if ( mBgmPlayer[i] != null ) {
                mBgmPlayer[i].stop();
                mBgmPlayer[i].release();
                mBgmPlayer[i] = null;
            }
        }
    }
    
    public static void onPause() {
        for ( int i=0; i < mBgmPlayer.length; i++) {
            // isPlaying and pause throw IllegalStateException on a player in an error or released
            // state; that slot is then skipped.
            try {
                if ( mBgmPlayer[i] != null && mBgmPlayer[i].isPlaying() ) {
                    mBgmPlayer[i].pause();
                }
            }
            catch ( IllegalStateException ex ) {
                
            }
        }
    }
    
    public static void onResume() {
    }

    /**
     * numberOfLoops is not passed on; the clip repeats because its player was set to loop when
     * loaded.
     */
    public static void startMusic(final int musicid, int numberOfLoops) {
        startMusic( musicid );
    }

    public static void startMusic( final int musicid) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                // musicid must lie in 0..MAX_EMUSIC-1; an index out of range throws inside the
                // posted task, on the handler's thread.
                if (mBgmPlayer[musicid] == null) {
                    Coins7Log.v("SoundManager", "loading bgm[" + musicid
                            + "]");
                    mBgmPlayer[musicid] = MediaPlayer.create(sContext,
                            BGM_RESOURCEID[musicid]);
                    if (mBgmPlayer[musicid] != null)
                        mBgmPlayer[musicid].setLooping(true);
                }
                if (mBgmPlayer[musicid] != null) {
                    Coins7Log.v("SoundManager", "start bgm[" + musicid + "]");
                    mBgmPlayer[musicid].start();
                }
            }
        });
    }
    
    public static void stopMusic(final int musicid) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                
                try {
                    if ( mBgmPlayer[musicid] != null && mBgmPlayer[musicid].isPlaying() ) {
                        // Pausing rather than stopping keeps the player prepared, so the next
                        // startMusic resumes from the paused position without reloading.
                        mBgmPlayer[musicid].pause();
                    }
                }
                catch ( IllegalStateException ex ) {
                    
                }
                
            }
        });
    }
    
    public static void playSoundEffect(final int soundid) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (mSePlayer[soundid] == null) {
                    Coins7Log.v("SoundManager", "loading se[" + soundid + "]");
                    mSePlayer[soundid] = MediaPlayer.create(sContext,
                            SE_RESOURCEID[soundid]);
                }
                // Each sound id has a single player, so replaying an effect reuses it instead of
                // overlapping a second copy.
                if (mSePlayer[soundid] != null) {
                    Coins7Log.v("SoundManager", "play se[" + soundid + "]");
                    mSePlayer[soundid].start();
                }
            }
        });
    }
    
    static public void saveSoundPrefferences(Context context) {
        final SharedPreferences pref = context
                .getSharedPreferences(context.getPackageName()
                        + ".SoundPref", Context.MODE_PRIVATE);
        AudioManager mAudio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        int volume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        pref.edit().putInt("MusicVolume", volume).commit();
        pref.edit().putInt("SeVolume", volume).commit();
    }

    /**
     * Load sound settings.
     */
    static public void loadSoundPrefferences(Context context) {
        final SharedPreferences pref = context
                .getSharedPreferences(context.getPackageName()
                        + ".SoundPref", Context.MODE_PRIVATE);

        AudioManager mAudio = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        // With no saved value the default is the current volume, so the stream is set to what it
        // already is; flag 0 shows no volume UI.
        int musicVol = pref.getInt("MusicVolume", mAudio
                .getStreamVolume(AudioManager.STREAM_MUSIC));
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, musicVol, 0);
    }

}
