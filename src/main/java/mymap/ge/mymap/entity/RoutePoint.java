/*
 * Pairs an address string with a Location so one route end can be passed whole; both fields are
 * mutable and are null after the no-argument constructor.
 */
package mymap.ge.mymap.entity;

import java.io.Serializable;

import mymap.ge.mymap.entity.place_detailed.Location;

/**
 * One end of a route, passed to RoutesActivity as a Serializable extra.
 */
public class RoutePoint implements Serializable {
    private String address;
    /**
     * Location is itself Serializable, which serialising the whole object needs.
     */
    private Location coordinates;

    public RoutePoint() {
    }

    public RoutePoint(String address, Location coordinates) {
        this.address = address;
        this.coordinates = coordinates;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Location getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Location coordinates) {
        this.coordinates = coordinates;
    }
}
