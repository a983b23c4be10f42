/*
 * Common reply shape with a status and a message; success means the status is exactly "ok", so a
 * null status counts as failure.
 */
package mymap.ge.mymap.api.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse{
    public String msg;
    public String status;

    public boolean isSuccess() {
        return "ok".equals(status);
    }
}
