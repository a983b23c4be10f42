/*
 * Lets map code read a marker file name from any object that supplies one.
 */
package mymap.ge.mymap.entity;

/**
 * Anything drawn on a map with its own marker icon (see Utils.getMarkerForOrganization).
 */
public interface ObjectWithMarker {
    String getMarker_file();
}
