/*
 * Lets the user change app settings on a screen inflated with data binding. Each control takes its
 * starting state from Settings and writes back to it on change. The map-related switches then send
 * a broadcast with their own action string so other components can react. A language button stores
 * the new code, updates the highlight, shows a progress dialog and asks HomeActivity to save and
 * restart. Tearing down the view asks HomeActivity to save the settings to the server, so toggles
 * are uploaded together when the screen is left. onCreateView must set mBinding before
 * onViewCreated and changeLanguageColors use it, and the host activity must be a HomeActivity for
 * the casts to succeed.
 */
package mymap.ge.mymap.fragment;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import mymap.ge.mymap.R;
import mymap.ge.mymap.activities.BaseActivity;
import mymap.ge.mymap.activities.ChooseMapsTypeActivity;
import mymap.ge.mymap.activities.HomeActivity;
import mymap.ge.mymap.databinding.FragmentSettingsBinding;
import mymap.ge.mymap.util.Settings;

public class SettingsFragment extends BaseFragment {

    public static final String TAG = "SettingsFragment";

    private FragmentSettingsBinding mBinding;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the showProgressDialog call in languageClicked, which may still be up when
        // the fragment is destroyed during the restart.
        dismissProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false);
        mBinding.setListener(this);
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Runs on every view teardown, so changes made through the switches are sent in one save
        // rather than one per toggle.
        super.onDestroyView();
        ((HomeActivity) getActivity()).saveSettingToServer();
    }

    /**
     * One listener shared by the three language buttons, dispatching on view id;
     * changeLanguageColors runs before the restart request so the new highlight appears at once.
     */
    View.OnClickListener languageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fragment_settings_russian:
                    Settings.setCurrentLanguage("ru");
                    break;
                case R.id.fragment_settings_english:
                    Settings.setCurrentLanguage("en_US");
                    break;
                case R.id.fragment_settings_georgian:
                    Settings.setCurrentLanguage("ka");
                    break;
            }
            changeLanguageColors();
            showProgressDialog(getString(R.string.loading));

            ((HomeActivity) getActivity()).saveSettingToServerAndRestart();
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        changeLanguageColors();

        mBinding.fragmentSettingsEnglish.setOnClickListener(languageClicked);
        mBinding.fragmentSettingsGeorgian.setOnClickListener(languageClicked);
        mBinding.fragmentSettingsRussian.setOnClickListener(languageClicked);

        // SRC_IN tints the bar's drawable white while keeping its shape.
        mBinding.seekBarSound.getProgressDrawable().
                setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        mBinding.seekBarSound.setProgress(Settings.getSoundValue());
        // Only the end of a drag acts, so the value is saved and the test sound played once per
        // gesture rather than at every progress step.
        mBinding.seekBarSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Settings.setSoundValue(seekBar.getProgress());
                playTestSound();
            }
        });
        mBinding.llVolume.setVisibility(Settings.isSoundEnabled() ? View.VISIBLE : View.GONE);

        // Each switch gets setChecked before its listener is attached, so setting the initial
        // state does not save values, play sounds or send broadcasts.
        mBinding.swSoundVibro.setChecked(Settings.isSoundEnabled());
        mBinding.swSoundVibro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setSoundEnabled(isChecked);

                mBinding.llVolume.setVisibility(Settings.isSoundEnabled() ? View.VISIBLE : View.GONE);

                playTestSound();
            }
        });

        mBinding.radarsSwitch.setChecked(Settings.isRadarsEnabled());
        mBinding.radarsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setRadarsEnabled(isChecked);

                BaseActivity act = ((BaseActivity) getActivity());


                // Turning radars off also clears the background-work flag; turning them on leaves
                // that flag unchanged.
                if (!isChecked) {
                    Settings.setRadarsWorkInBackground(false);
                }

                // The service class is resolved by name at runtime; a ClassNotFoundException is
                // only printed.
                Intent in = null;
                try {
                    in = new Intent(getActivity(),
                            Class.forName("mymap.ge.mymap.services.RadarsLocationService"));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                // The service is only stopped here; switching radars on does not start it from
                // this screen.
                if (!isChecked) {
                    act.stopService(in);
                }


                // Sent in both directions so listeners refresh radar visibility whatever the new
                // state.
                getActivity().sendBroadcast(new Intent("radars_visibility_changed"));
            }
        });

        mBinding.swRotation.setChecked(Settings.isRotationMapEnabled());
        mBinding.swRotation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setRotationMapEnabled(isChecked);

                // Each map switch sends its own action string, so receivers can tell which setting
                // changed and re-read it from Settings.
                getActivity().sendBroadcast(new Intent("map_rotation_changed"));
            }
        });

        mBinding.sw3D.setChecked(Settings.is3DMapEnabled());
        mBinding.sw3D.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.set3DMapEnabled(isChecked);

                getActivity().sendBroadcast(new Intent("map_3d_enable_state"));
            }
        });

        mBinding.swPlusMinus.setChecked(Settings.isZoomBtnMapEnabled());
        mBinding.swPlusMinus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setZoomBtnMapEnabled(isChecked);

                getActivity().sendBroadcast(new Intent("map_buttons_zoom"));
            }
        });

        mBinding.swTurnOffScreen.setChecked(Settings.isTurnOffScreenEnabled());
        mBinding.swTurnOffScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setTurnOffScreenEnabled(isChecked);

                getActivity().sendBroadcast(new Intent("turn_screen_off_changed"));
            }
        });
    }

    /**
     * With sound off the device vibrates for 600 ms; with sound on a bundled asset is played at
     * the saved volume.
     */
    private void playTestSound() {
        if (!Settings.isSoundEnabled()) {
            Vibrator v = (Vibrator) (getActivity().getSystemService(getActivity().VIBRATOR_SERVICE));
            v.vibrate(600);
        } else {
            try {
                AssetFileDescriptor afd = getActivity().getAssets().openFd("radar_alarm_1.mp3");
                MediaPlayer player = new MediaPlayer();
                // The seek bar value is scaled by 100, so a progress of 75 gives 0.75f for both
                // channels, within MediaPlayer's 0.0–1.0 range.
                float volume = ((float) Settings.getSoundValue()) / 100;
                player.setVolume(volume, volume);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                // the player keeps its own copy of the file, and is released once the sound has played
                afd.close();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                // prepare() is synchronous and must finish before start(); any exception, such as
                // a missing asset, is printed and nothing plays.
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pops this screen first and then starts the map type picker for result on the activity, so
     * the result is delivered to the activity with CODE_CHOOSE_MAP_TYPE.
     */
    public void onChangeMapLayersClick(View v) {
        getActivity().onBackPressed();
        getActivity().startActivityForResult(new Intent(getActivity(), ChooseMapsTypeActivity.class), ChooseMapsTypeActivity.CODE_CHOOSE_MAP_TYPE);
    }

    private void changeLanguageColors () {
        // highlight chosen language
        switch (Settings.getCurrentLanguage()){
            // The chosen language's button gets the first colour and the other two get the second;
            // an unknown code leaves all three colours unchanged.
            case "ru":
                mBinding.fragmentSettingsRussian.setBackgroundColor(Color.parseColor("#303239"));
                mBinding.fragmentSettingsEnglish.setBackgroundColor(Color.parseColor("#24262b"));
                mBinding.fragmentSettingsGeorgian.setBackgroundColor(Color.parseColor("#24262b"));
                break;
            case "en_US":
                mBinding.fragmentSettingsEnglish.setBackgroundColor(Color.parseColor("#303239"));
                mBinding.fragmentSettingsRussian.setBackgroundColor(Color.parseColor("#24262b"));
                mBinding.fragmentSettingsGeorgian.setBackgroundColor(Color.parseColor("#24262b"));
                break;
            case "ka":
                mBinding.fragmentSettingsGeorgian.setBackgroundColor(Color.parseColor("#303239"));
                mBinding.fragmentSettingsRussian.setBackgroundColor(Color.parseColor("#24262b"));
                mBinding.fragmentSettingsEnglish.setBackgroundColor(Color.parseColor("#24262b"));
                break;
        }
    }
}
