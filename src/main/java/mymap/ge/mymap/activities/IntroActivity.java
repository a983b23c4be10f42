/*
 * Splash and first-run screen. After the splash timeout, a first launch shows the language picker.
 * Picking a language stores it, registers the device id with the server, enables radars and
 * traffic, loads server settings and opens HomeActivity. On later launches the stored device id is
 * reconciled with the real one, through a server call when they differ, before HomeActivity opens.
 * A point parsed from a deep link is forwarded to HomeActivity.
 */
package mymap.ge.mymap.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.R;
import mymap.ge.mymap.api.MyMapsService;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.api.responses.ServerSettings;
import mymap.ge.mymap.components.RxHelper;
import mymap.ge.mymap.entity.Response;
import mymap.ge.mymap.models.FavouriteOrg;
import mymap.ge.mymap.util.DeviceUtils;
import mymap.ge.mymap.util.Settings;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IntroActivity extends BaseActivity {

    private static final String TAG = "IntroActivity";
    private LinearLayout languagesLayout;
    private LinearLayout ruLang;
    private LinearLayout enLang;
    private LinearLayout geLang;
    private LinearLayout llSplash;

    /**
     * Stays null unless the launching intent's URI has enough path segments; startHomeActivity
     * passes it on only when set.
     */
    private FavouriteOrg pointFromFavourites = null;
    /**
     * The posted splash runnable is removed in onDestroy.
     */
    private Handler splashHandler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // a splash timer still pending opens nothing after the user has left
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        checkAndPerformPointDeepLink();
        findViewsById();
        llSplash.setVisibility(View.VISIBLE);
        languagesLayout.setVisibility(View.GONE);
        // Runs after AppConfig.SPLASH_SCREEN_TIMEOUT. The first-launch flag is read only then, so
        // it picks between the language picker and the id reconciliation.
        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Settings.isFirstLaunch()) {
                    llSplash.setVisibility(View.GONE);
                    languagesLayout.setVisibility(View.VISIBLE);
                } else {
                    String udid = Settings.getUdId();
                    String realUdid = Settings.getRealUdid();
                    // An empty stored id is replaced by a non-empty real id and saved, after which
                    // the two are equal and no server change is needed.
                    if(TextUtils.isEmpty(udid)&&!TextUtils.isEmpty(realUdid)){
                        udid = realUdid;
                        Settings.setUdId(udid);
                    }
                    // A stored id that differs from a non-empty real id is changed on the server;
                    // for example, stored "A" and real "B" calls changeUdid("A", "B"). Otherwise
                    // HomeActivity opens directly.
                    if (!udid.equals(realUdid)&&!TextUtils.isEmpty(realUdid)) {
                        changeUdidAndStart(udid, realUdid);
                    } else {
                        startHomeActivity();
                    }

                }
            }
        }, AppConfig.SPLASH_SCREEN_TIMEOUT);


        // isShown checks the view together with its ancestors. Only when it reports false are the
        // language listeners installed; otherwise all three rows get none.
        if (!llSplash.isShown())
            setClickListenres();
        else {
            ruLang.setOnClickListener(null);
            enLang.setOnClickListener(null);
            geLang.setOnClickListener(null);
        }
    }

    /**
     * Needs more than 3 path segments. For a path like /x/y/44.8/41.7, segment 2 (44.8) becomes
     * the longitude and segment 3 (41.7) the latitude, with an empty title. Shorter paths or no
     * URI leave the point null.
     */
    private void checkAndPerformPointDeepLink() {
        Uri uri =getIntent().getData();

        if(uri!=null){
            List<String> urlSegment = uri.getPathSegments();
            int segmentsQuantity = urlSegment.size();

            if(segmentsQuantity>3){
                 pointFromFavourites = new FavouriteOrg();
                pointFromFavourites.setTitle("");
                pointFromFavourites.setLat(urlSegment.get(3));
                pointFromFavourites.setLng(urlSegment.get(2));
            }
        }
    }

    private void findViewsById() {
        llSplash = findViewById(R.id.llSplash);
        languagesLayout = findViewById(R.id.activity_intro_languages_layout);
        geLang = findViewById(R.id.activity_intro_georgian);
        ruLang = findViewById(R.id.activity_intro_russian);
        enLang = findViewById(R.id.activity_intro_english);
    }

    private void setClickListenres() {
        View.OnClickListener langClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // English, id 2, is kept if the view matches none of the three rows. Georgian is 1
                // and Russian is 3, and each also stores its language code, which BaseActivity
                // reads when an activity attaches its context.
                int languageId = 2;
                switch (v.getId()) {
                    case R.id.activity_intro_english:
                        languageId = 2;
                        Settings.setCurrentLanguage(LANG_ENG);
                        break;
                    case R.id.activity_intro_georgian:
                        languageId = 1;
                        Settings.setCurrentLanguage(LANG_GEO);
                        break;
                    case R.id.activity_intro_russian:
                        languageId = 3;
                        Settings.setCurrentLanguage(LANG_RUS);
                        break;
                }
                prepareForFirstUse(languageId);
                setButtonBackgroundById(v);
            }
        };
        ruLang.setOnClickListener(langClick);
        enLang.setOnClickListener(langClick);
        geLang.setOnClickListener(langClick);
    }

    /**
     * The tapped row gets the light background and the other two the dark one.
     */
    private void setButtonBackgroundById(View v) {
        switch (v.getId()) {
            case R.id.activity_intro_english:
                geLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                ruLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                enLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgLight));
                break;
            case R.id.activity_intro_georgian:
                geLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgLight));
                ruLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                enLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                break;
            case R.id.activity_intro_russian:
                geLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                ruLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgLight));
                enLang.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLangBgDark));
                break;
        }

    }

    /**
     * Uses a Retrofit client built here with a Gson converter. The real device id is used when
     * present, otherwise the temporary one, and it is saved before the call, so register sends the
     * id just stored. A failed or unsuccessful call dismisses the dialog and shows a toast,
     * leaving the picker on screen.
     */
    private void prepareForFirstUse(int languageId) {
        showProgressDialog(getString(R.string.loading));


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps-server.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MyMapsService service = retrofit.create(MyMapsService.class);
        String udid = Settings.getRealUdid();
        if(TextUtils.isEmpty(udid)){
            udid = Settings.getTempUdid();
        }
        Settings.setUdId(udid);
        Call<Response<String>> register = service.register(Settings.getUdId(), languageId, "android", DeviceUtils.getDeviceName());
        register.enqueue(new retrofit2.Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Radars and the traffic layer start enabled for a new registration, before
                    // the server settings are applied.
                    Settings.setRadarsEnabled(true);
                    Settings.setTraficLayerEnabled(true);
                    loadSettingsFromServerAndStart();
                }
                else {
                    Toast.makeText(IntroActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                dismissProgressDialog();
                Toast.makeText(IntroActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void loadSettingsFromServerAndStart() {
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-server.example").getSettings(Settings.getUdId())
                .compose(RxHelper.applySchedulers())
                .subscribeWith(new DisposableSingleObserver<Response<ServerSettings>>() {
                    @Override
                    public void onSuccess(Response<ServerSettings> value) {
                        // Set only on success, even when the response has no data. After an error
                        // the first-launch flag stays set, so the next start shows the language
                        // picker again.
                        Settings.setNotFirstLaunch();
                        if (value != null && value.getData() != null) {
                            Log.d("ServerSettings", "loadSettingToServer: layer "+ value.getData().layer);
                            value.getData().saveSettings();
                        }

                        startHomeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // HomeActivity opens even if the settings could not be loaded.
                        startHomeActivity();
                    }
                }));
    }

    public void changeUdidAndStart(String oldUdid, String newUdid) {
        Log.d(TAG, "changeUdidAndStart: ");
        getCompositeDisposable().add(ServiceGenerator.getServerApi("https://maps-server.example").changeUdid(oldUdid,newUdid)
                .compose(RxHelper.applySchedulers())
                .subscribeWith(new DisposableSingleObserver<retrofit2.Response<Void>>() {
                    @Override
                    public void onSuccess(retrofit2.Response<Void> response) {
                        // The new id is stored only when the HTTP response is successful.
                        // HomeActivity opens in either case, keeping the old id after a failure.
                        if(response.isSuccessful()){
                            Settings.setUdId(newUdid);
                        }
                        startHomeActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        startHomeActivity();
                    }
                }));
    }

    /**
     * finish() removes the intro from the back stack, so Back from HomeActivity does not return
     * here.
     */
    private void startHomeActivity() {
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        if(pointFromFavourites!=null){
            i.putExtra("pointFromFavourites",pointFromFavourites);
        }
        startActivity(i);
        finish();
    }

}
