/*
 * Runs in the background and, while a saved flag is on, pushes every equalizer band to its top
 * level and sets the music stream to maximum volume, then schedules itself to run again. When the
 * flag is off, it disables the equalizer. onCreate gathers the audio and alarm services, the
 * preferences and a reusable calendar before any start call arrives. Each start call runs
 * checkBoost, and the one equalizer instance is kept across calls until onDestroy releases it.
 */
package media.tools.pro.speakerboosterpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.IBinder;

import java.util.Calendar;

public class VolumeBoosterService extends Service {
    private AudioManager audio = null;
    private Equalizer equalizer = null;
    private Calendar calendar = null;
    private AlarmManager alarmManager = null;
    private SharedPreferences mySettings = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        this.audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        this.alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        this.equalizer = getEqualizer();
        this.mySettings = getSharedPreferences("MTPSpkAds", Context.MODE_PRIVATE);
        this.calendar = Calendar.getInstance();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        checkBoost();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        checkBoost();
        // The system restarts the service after killing it; the intent may then be null, which is
        // fine because it is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (this.equalizer != null) {
            this.equalizer.release();
        }
    }

    /**
     * The flag is read again on every call, so turning it off takes effect at the next
     * alarm-driven start. That path sets no new alarm, which ends the repeat cycle. The equalizer
     * is only disabled, not released.
     */
    private void checkBoost() {
        boolean bosstActive = this.mySettings.getBoolean("bosstActive", false);
        if (bosstActive) {
            boostEqualizer();
            boostVolumes();
            setNextUpdate();
            return;
        }
        if (this.equalizer == null) {
            this.equalizer = getEqualizer();
        }
        if (this.equalizer != null) {
            this.equalizer.setEnabled(false);
        }
    }

    // Re-runs this service in 10 seconds so the boost is re-applied while active.
    private void setNextUpdate() {
        Intent alarmIntent = new Intent(getApplicationContext(), VolumeBoosterService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, alarmIntent, 0);
        this.calendar.setTimeInMillis(System.currentTimeMillis());
        this.calendar.add(Calendar.SECOND, 10);
        // The alarm wakes the device. Reusing the same PendingIntent replaces any earlier pending
        // alarm rather than stacking another.
        this.alarmManager.set(AlarmManager.RTC_WAKEUP, this.calendar.getTimeInMillis(), pendingIntent);
    }

    public Equalizer getEqualizer() {
        try {
            // Priority 7 on audio session 0, which the platform treats as the global output mix.
            // If construction throws because the effect is unavailable, the method returns null,
            // callers skip the equalizer work, and creation is retried on their next call.
            return new Equalizer(7, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public void boostEqualizer() {
        if (this.equalizer == null) {
            this.equalizer = getEqualizer();
        }
        if (this.equalizer != null) {
            try {
                int numBands = this.equalizer.getNumberOfBands();
                short[] bandLevelRange = this.equalizer.getBandLevelRange();
                // The range is {min, max} in millibels. For example, with {-1500, 1500} and 5
                // bands, bands 0 to 4 are each set to 1500.
                short maxLevel = bandLevelRange[1];
                for (short i = 0; i < numBands; i++) {
                    this.equalizer.setBandLevel(i, maxLevel);
                }
                this.equalizer.setEnabled(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void boostVolumes() {
        int maxVolume = this.audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // No FLAG_SHOW_UI is passed, so reapplying the volume every 10 seconds shows no volume
        // panel.
        this.audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }
}
