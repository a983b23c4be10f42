/*
 * Plain holder that Gson fills by field name; there are getters only, so values come in only
 * through deserialisation. Being Serializable, it can be passed as one object together with its
 * Coordinates and phone list.
 */
package mymap.ge.mymap.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An organisation in a list from the backend (read by Gson, so the field names are the JSON keys).
 */
public class Organisation implements ObjectWithMarker, Serializable {
    private String id;
    private String title;
    private String category;
    private String address;
    /**
     * Empty when the key is missing, since Gson keeps the initialiser; an explicit null in the
     * JSON still replaces it with null.
     */
    private List<String> phone = new ArrayList<>();
    private Coordinates coordinates;
    private String marker_file;
    private boolean is_opened;
    private String work_status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getAddress() {
        return address;
    }

    public List<String> getPhone() {
        return phone;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    @Override
    public String getMarker_file() {
        return marker_file;
    }

    public boolean is_opened() {
        return is_opened;
    }

    public String getWorkStatus() {
        return work_status;
    }
}
