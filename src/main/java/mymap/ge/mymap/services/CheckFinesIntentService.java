/*
 * Checks traffic fines for a list of cars by running filled-in HTTP requests one at a time, then
 * uploads every reply in a single call. checkFines resets the static result map and starts the
 * service. onHandleIntent expands the request templates for every car and starts request 0. The
 * success and failure callbacks of each request start the next index, so the chain runs on RxJava
 * threads after onHandleIntent has returned. After the last request the static map of request name
 * to status and body is sent as JSON together with the device id.
 */
package mymap.ge.mymap.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mymap.ge.mymap.R;
import mymap.ge.mymap.api.ServiceGenerator;
import mymap.ge.mymap.api.requests.FineResultRequest;
import mymap.ge.mymap.api.responses.BaseResponse;
import mymap.ge.mymap.api.responses.CheckFinesData;
import mymap.ge.mymap.util.Settings;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * An {@link IntentService} that runs the fines check requests one after another
 * for every car and sends the collected responses to the server.
 */
public class CheckFinesIntentService extends IntentService {
    private static final String TAG = "CheckFinesIntentService";

    /**
     * Results keyed by the expanded request name, such as a template name plus "_" and the car id.
     * checkFines sets it to null, and onHandleIntent replaces it with a new map for each run.
     */
    private static Map<String, FineResultRequest> checkFinesResult;
    /**
     * Expanded requests in run order; requestPos in the callbacks is an index into this list.
     */
    private static List<CheckFinesData.CheckFinesRequestsBean> allRequests;

    public CheckFinesIntentService() {
        super("CheckFinesIntentService");
    }

    /**
     * The CheckFinesData travels to the service as a parcelable extra under check_fines_data.
     */
    public static void checkFines(Context context, CheckFinesData fines) {
        checkFinesResult = null;
        context.startService(new Intent(context, CheckFinesIntentService.class)
                .setAction("check_fines")
                .putExtra("check_fines_data", fines));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored.
            if ("check_fines".equals(action)) {
                checkFinesResult = new HashMap<>();
                allRequests = getRequestList((CheckFinesData) intent.getParcelableExtra("check_fines_data"));
                Log.d(TAG, "onHandleIntent: total requests " + allRequests.size());
                // With no cars or no template that any car can fill, the list is empty and nothing
                // is uploaded, not even an empty map.
                if (allRequests.size() > 0)
                    handleActionCheckFines(0);
            }
        }
    }

    /**
     * Runs the request at the given position of the request list.
     */
    private void handleActionCheckFines(final int requestPos) {
        final CheckFinesData.CheckFinesRequestsBean bean = allRequests.get(requestPos);
        // The method match is case-sensitive: only "post" and "get" run. Any other value only
        // logs, starts no next request and sends no result.
        if (bean.method.equals("post")) {
            Log.d(TAG, "handleActionCheckFines: method post");
            // The template body is sent as a text/plain RequestBody, and the template's content
            // type is passed to checkFinesPost as a separate argument.
            ServiceGenerator.getCheckFinesApi().checkFinesPost(bean.url, bean.content_type, RequestBody.create(MediaType.parse("text/plain"), bean.body))
                    .subscribeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableSingleObserver<Response<ResponseBody>>() {
                        @Override
                        public void onSuccess(Response<ResponseBody> response) {
                            handleResponseBody(requestPos, response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "handleActionCheckFines onError");
                            e.printStackTrace();
                            // A failed call adds no entry to the map, so this request's name is
                            // missing from the uploaded results, and the error is broadcast under
                            // the check_fines_data action.
                            detectAndSendError("check_fines_data", e);
                            // the other requests still run and the collected results are still sent
                            if (allRequests.size() > requestPos + 1) {
                                handleActionCheckFines(requestPos + 1);
                            } else {
                                sendFinesCheckResult(checkFinesResult);
                            }
                        }
                    });
        } else if (bean.method.equals("get")) {
            Log.d(TAG, "handleActionCheckFines: method get");
            // GET requests send no body; any placeholder was already filled into the URL.
            ServiceGenerator.getCheckFinesApi().checkFinesGet(bean.url, bean.content_type)
                    .subscribeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableSingleObserver<Response<ResponseBody>>() {
                        @Override
                        public void onSuccess(Response<ResponseBody> response) {
                            handleResponseBody(requestPos, response);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "handleActionCheckFines onError");
                            e.printStackTrace();
                            detectAndSendError("check_fines_data", e);
                            // the other requests still run and the collected results are still sent
                            if (allRequests.size() > requestPos + 1) {
                                handleActionCheckFines(requestPos + 1);
                            } else {
                                sendFinesCheckResult(checkFinesResult);
                            }
                        }
                    });
        } else {
            Log.d(TAG, "handleActionCheckFines: unknown method " + bean.method);
        }
    }

    /**
     * Records one response, then moves the chain on by one index or uploads when this was the last
     * request.
     */
    private void handleResponseBody(int requestPos, Response<ResponseBody> response) {
        try {
            // The status code is stored as text. string() reads the whole body; if reading fails,
            // nothing is stored but the chain still continues. If two requests share a name, the
            // later one overwrites the earlier.
            checkFinesResult.put(allRequests.get(requestPos).name,
                    new FineResultRequest(String.valueOf(response.code()),
                            response.body() == null ? null : response.body().string()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // HTTP error codes are recorded just like successes. Both branches advance the same way:
        // with 3 requests, positions 0 and 1 start the next one and position 2 uploads.
        if (!response.isSuccessful()) {
            Log.d(TAG, "handleResponseBody: error");
            if (allRequests.size() > requestPos + 1) {
                Log.d(TAG, "handleResponseBody: next request " + (requestPos + 1));
                handleActionCheckFines(requestPos + 1);
            } else {
                Log.d(TAG, "handleResponseBody: all done");
                sendFinesCheckResult(checkFinesResult);
            }
        } else {
            if (allRequests.size() > requestPos + 1) {
                Log.d(TAG, "handleResponseBody: next request " + (requestPos + 1));
                handleActionCheckFines(requestPos + 1);
            } else {
                Log.d(TAG, "handleResponseBody: all done");
                sendFinesCheckResult(checkFinesResult);
            }
        }
    }

    private void sendFinesCheckResult(Map<String, FineResultRequest> checkFinesResult) {
        try {
            // The upload sends the map serialized as JSON, each value a FineResultRequest, with
            // Settings.getUdId(). The server's reply is ignored, and if serialization fails
            // nothing is sent.
            ServiceGenerator.getServerApi("http://server.example")
                    .sendCarResponses(Settings.getUdId(), new ObjectMapper().writeValueAsString(checkFinesResult))
                    .subscribeOn(Schedulers.newThread())
                    .subscribeWith(new DisposableSingleObserver<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs every car with every template and builds a fresh copy for each pair, so the shared
     * templates never change. For example, 2 cars and 3 templates give at most 6 requests, grouped
     * by car and then by template. A pair is left out when the car has no value for any
     * placeholder the template contains.
     */
    private List<CheckFinesData.CheckFinesRequestsBean> getRequestList(CheckFinesData fines) {
        List<CheckFinesData.CheckFinesRequestsBean> result = new ArrayList<>();
        for (CheckFinesData.CarsBean car : fines.cars) {
            for (CheckFinesData.CheckFinesRequestsBean bean : fines.requests) {
                CheckFinesData.CheckFinesRequestsBean requestsBean = new CheckFinesData.CheckFinesRequestsBean();
                requestsBean.name = bean.name;
                requestsBean.method = bean.method;
                requestsBean.content_type = bean.content_type;
                requestsBean.url = bean.url;
                requestsBean.body = bean.body;
                if (!TextUtils.isEmpty(car.plate)) {
                    // The body is checked before the URL and only one of them is filled, so a
                    // template with the placeholder in both keeps it in the URL.
                    if (!TextUtils.isEmpty(requestsBean.body) && requestsBean.body.contains(nameToPHPName("plate"))) {
                        // Adding the car id keeps names distinct per car: template fines with car
                        // 7 becomes fines_7, which is later the result key.
                        requestsBean.name = requestsBean.name + "_" + car.id;
                        requestsBean.body = requestsBean.body.replace(nameToPHPName("plate"), car.plate);
                        result.add(requestsBean);
                        // continue stops a plate-filled request from also being filled with the
                        // personal number.
                        continue;
                    } else if (requestsBean.url.contains(nameToPHPName("plate"))) {
                        requestsBean.name = requestsBean.name + "_" + car.id;
                        requestsBean.url = requestsBean.url.replace(nameToPHPName("plate"), car.plate);
                        result.add(requestsBean);
                        continue;
                    }
                }
                // no plate placeholder was filled, try the personal number instead
                if (!TextUtils.isEmpty(car.personal_number)) {
                    // Uses the same body-before-URL order; if neither holds the personal_number
                    // placeholder, this template adds nothing for this car.
                    if (!TextUtils.isEmpty(requestsBean.body) && requestsBean.body.contains(nameToPHPName("personal_number"))) {
                        requestsBean.name = requestsBean.name + "_" + car.id;
                        requestsBean.body = requestsBean.body.replace(nameToPHPName("personal_number"), car.personal_number);
                        result.add(requestsBean);
                    } else if (requestsBean.url.contains(nameToPHPName("personal_number"))) {
                        requestsBean.name = requestsBean.name + "_" + car.id;
                        requestsBean.url = requestsBean.url.replace(nameToPHPName("personal_number"), car.personal_number);
                        result.add(requestsBean);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the placeholder text searched for in templates: plate gives ${plate}.
     */
    private String nameToPHPName(String name) {
        return String.format("${%s}", name);
    }

    /**
     * UnknownHostException and ConnectException get the check-internet message, and every other
     * failure gets the generic server error text.
     */
    private void detectAndSendError(String action, Throwable t) {
        if (t instanceof UnknownHostException || t instanceof ConnectException) {
            sendEvent(action, R.string.error_check_internet);
        } else {
            sendEvent(action, R.string.unknown_server_error);
        }
    }

    /**
     * Broadcasts an intent whose action is the given string and adds error_msg only when the text
     * is not empty.
     */
    private void sendEvent(String action, @Nullable String errorText) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(errorText)) {
            intent.putExtra("error_msg", errorText);
        }
        sendBroadcast(intent);
    }

    /**
     * Same as the two-argument form, but also puts customValue as an extra.
     */
    private void sendEvent(String action, String errorText, int customValue) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(errorText)) {
            intent.putExtra("error_msg", errorText);
        }
        intent.putExtra("customValue", customValue);
        sendBroadcast(intent);
    }

    /**
     * Resolves the string resource to text before broadcasting.
     */
    private void sendEvent(String action, @StringRes int errorTextRes) {
        sendEvent(action, getString(errorTextRes));
    }
}
