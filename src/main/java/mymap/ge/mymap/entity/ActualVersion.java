/*
 * Carries the backend's latest version string and, when sent, the latest Android update value;
 * Jackson skips unknown keys, so extra fields do not fail parsing.
 */
package mymap.ge.mymap.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Version check answer: {"data":{"last_version":".."},"app_last_updates":{"android":".."}}.
 * app_last_updates is only sent by the catalog check.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActualVersion {
    private Data data;
    /**
     * Stays null when the answer has no app_last_updates key, so readers must check it first.
     */
    public AppLastUpdates app_last_updates;

    public Data getData() {
        return data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        private String last_version;

        public String getLast_version() {
            return last_version;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppLastUpdates {
        public String android;
    }
}
