/*
 * Pairs an HTTP status string with a response body that may be null; the constructor stores both
 * unchanged.
 */
package mymap.ge.mymap.api.requests;

import android.support.annotation.Nullable;

public class FineResultRequest {
    public String http_status;
    public String response;

    public FineResultRequest(String http_status, @Nullable String response) {
        this.http_status = http_status;
        this.response = response;
    }
}
