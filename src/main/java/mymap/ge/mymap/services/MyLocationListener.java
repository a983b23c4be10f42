/*
 * Turns location fixes into radar alerts. Each fix narrows the radar list through
 * RadarUtils.getClosestRadarByCorner. The first radar whose zone contains the fix and whose flag
 * in the shared MyApplication.beeper is set gets an alert, and that radar's flags are then
 * updated. The static playRadarNotification broadcasts, plays a sound asset or vibrates, depending
 * on the zone and the settings.
 */
package mymap.ge.mymap.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import java.util.List;

import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.models.Radar;
import mymap.ge.mymap.util.RadarUtils;
import mymap.ge.mymap.util.Settings;

public class MyLocationListener implements LocationListener {

    private List<Radar> radarsList = null;
    private Context context;
    public MyLocationListener(Context context, List<Radar> radars) {
        this.context = context;
        radarsList = radars;
    }

    @Override
    public void onLocationChanged(Location location) {
        List<Radar> radars = RadarUtils.getClosestRadarByCorner(radarsList, location);

        // At most one alert per fix: each branch breaks after it beeps, so later radars wait for
        // the next fix.
        for (int i = 0, radarsSize = radars.size(); i < radarsSize; i++) {
            Radar whichRadar = radars.get(i);
            // Entering the second-radius zone while its flag is set plays the non-first alert,
            // clears that flag and sets the first-radius flag, so the next alert for this radar is
            // the first-radius one.
            if (RadarUtils.objectInRadarZone(whichRadar, location, whichRadar.getRadar_second_radius())
                    && MyApplication.beeper.isNeedOuterBeep(whichRadar.getId())) {
                playRadarNotification(context, whichRadar,false);
                MyApplication.beeper.setNeedOuterBeep(whichRadar.getId(), false);
                MyApplication.beeper.setNeedInnerBeep(whichRadar.getId(), true);
                break;
            }
            // A first-radius alert clears both flags, so this radar stays silent until its flags
            // are set again.
            if (RadarUtils.objectInRadarZone(whichRadar, location, whichRadar.getRadar_first_radius())
                    && MyApplication.beeper.isNeedInnerBeep(whichRadar.getId())) {
                playRadarNotification(context, whichRadar,true);
                MyApplication.beeper.setNeedInnerBeep(whichRadar.getId(), false);
                MyApplication.beeper.setNeedOuterBeep(whichRadar.getId(), false);
                break;
            }
        }

        Log.d("location", location.toString());
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }



    public static void playRadarNotification(Context cntx, Radar radar, boolean isFirstRadius){
        // Only second-radius alerts broadcast radar_warning with the radar's speed limit.
        if(!isFirstRadius){
            cntx.sendBroadcast(new Intent("radar_warning").putExtra("speed_limit",radar.getSpeed_limit()));
        }
        if (Settings.isSoundEnabled()) {
            try {
                AssetFileDescriptor descriptor;
                if (isFirstRadius) {
                    descriptor = cntx.getAssets().openFd("radar_alarm_2.mp3");
                    Log.d("alarm","First alarm");
                } else {
                    descriptor = cntx.getAssets().openFd("radar_alarm_1.mp3");
                    Log.d("alarm","Second alarm");
                }
                MediaPlayer mp = new MediaPlayer();
                // Sound volume is a 0–100 setting scaled to the player's range: 40 gives 0.4 on
                // both channels.
                float volume = Settings.getSoundValue()/(float)100;
                mp.setVolume(volume,volume);
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // the player keeps its own copy of the file, and is released once the alarm has played
                descriptor.close();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.prepare();
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Vibrator v = (Vibrator) cntx.getSystemService(Context.VIBRATOR_SERVICE);
            // With sound off, the first radius vibrates for 300 ms and the other alert for 600 ms.
            v.vibrate(isFirstRadius ? 300 : 600);
        }
    }
}
