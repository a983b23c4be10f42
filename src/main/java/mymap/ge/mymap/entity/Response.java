/*
 * Adds a typed data payload to BaseResponse; T is fixed by the type the caller reads into, and
 * data stays null when the key is absent.
 */
package mymap.ge.mymap.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import mymap.ge.mymap.api.responses.BaseResponse;

/**
 * The backend's envelope: {"status": .., "msg": .., "data": ..}. Read by Gson (MyMapsService) and
 * by Jackson (ServerApi).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response<T> extends BaseResponse {
    private T data;

    public T getData() {
        return data;
    }
}
