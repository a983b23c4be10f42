/*
 * Decides which radars matter for a position. A radar's first coordinate is its location and its
 * second marks the direction it faces. The direction check and the zone check both apply the law
 * of cosines to three distances to get the angle at the radar between that direction and the user.
 * They then compare this angle with AppConfig.RADAR_LOOKING_DEGREE. The list filter adds a
 * distance limit, while the zone check also sets the shared beeper's inner and outer flags for the
 * radar as it goes.
 */
package mymap.ge.mymap.util;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import mymap.ge.mymap.AppConfig;
import mymap.ge.mymap.MyApplication;
import mymap.ge.mymap.entity.Coordinates;
import mymap.ge.mymap.models.Radar;

public class RadarUtils {

    /**
     * A null list or location gives an empty list, never null. Each radar needs two coordinates
     * for the direction check.
     */
    public static List<Radar> getClosestRadarByCorner(List<Radar> radarsList, Location myLocation) {
        List<Radar> returnedValues = new ArrayList<>();
        if (radarsList != null && myLocation != null) {

            for (int i = 0; i < radarsList.size(); i++) {
                Radar item = radarsList.get(i);
                Location radarLocation = new Location("");
                radarLocation.setLatitude(item.getCoordinates().get(0).getLatitude());
                radarLocation.setLongitude(item.getCoordinates().get(0).getLongitude());
                // Distances from Location.distanceTo are in meters.
                float distanceToRadarCircle = radarLocation.distanceTo(myLocation);

                // The larger radius decides. With radii 300 and 800, a distance of 1200 passes
                // because it is within 1300. The direction check runs only when the distance test
                // passes.
                if ((distanceToRadarCircle <= item.getRadar_first_radius() + 500 ||
                        distanceToRadarCircle <= item.getRadar_second_radius() + 500) && radarLoockingCorrectDirection(item, myLocation))
                    returnedValues.add(item);
            }
        }
        return returnedValues;
    }

    public static boolean objectInRadarZone(Radar item, Location myLocation, double radius) {
        Location radarLocation = new Location("radar location");
        radarLocation.setLatitude(item.getCoordinates().get(0).getLatitude());
        radarLocation.setLongitude(item.getCoordinates().get(0).getLongitude());

        Location radarDirection = new Location("radar direction");
        radarDirection.setLatitude(item.getCoordinates().get(1).getLatitude());
        radarDirection.setLongitude(item.getCoordinates().get(1).getLongitude());

        float radarToDirection = radarLocation.distanceTo(radarDirection);
        float myLocationToRadarLocation = myLocation.distanceTo(radarLocation);
        float myLocationToDirection = myLocation.distanceTo(radarDirection);
        // Beyond the second radius both beeps for this radar id are armed again.
        if(myLocationToRadarLocation > item.getRadar_second_radius()) {
            MyApplication.beeper.setNeedInnerBeep(item.getId(), true);
            MyApplication.beeper.setNeedOuterBeep(item.getId(), true);
        }


        // With a the radar-to-direction distance, b the user-to-radar distance and c the
        // user-to-direction distance, angle = acos((a² + b² - c²) / 2ab). For a = b = 100 and c =
        // 141.4 the quotient is 0, giving 90 degrees. When the user stands on the radar, b is 0,
        // and acos then gives NaN.
        double angleInRadians = Math.acos((Math.pow(radarToDirection, 2) + Math.pow(myLocationToRadarLocation, 2) - Math.pow(myLocationToDirection, 2)) / (2 * myLocationToRadarLocation * radarToDirection));
        double angleInDegrees = RadiansToDegrees(angleInRadians);
        Log.e("angle", "Degree: " + angleInDegrees + " myLocationToRadarLocation: " + myLocationToRadarLocation + ", radius: " + radius) ;
        // Inside the radius but outside the looking angle, both beeps are cleared. A NaN angle
        // fails this test and the one below.
        if(myLocationToRadarLocation < radius && angleInDegrees > AppConfig.RADAR_LOOKING_DEGREE) {
            MyApplication.beeper.setNeedInnerBeep(item.getId(), false);
            MyApplication.beeper.setNeedOuterBeep(item.getId(), false);
        }


        // The user is in the zone only when strictly inside both the angle and the radius.
        return angleInDegrees < AppConfig.RADAR_LOOKING_DEGREE && myLocationToRadarLocation < radius;
    }

    public static boolean radarLoockingCorrectDirection(Radar item, Location myLocation) {
        Location radarLocation = new Location("radar location");
        radarLocation.setLatitude(item.getCoordinates().get(0).getLatitude());
        radarLocation.setLongitude(item.getCoordinates().get(0).getLongitude());

        Location radarDirection = new Location("radar direction");
        radarDirection.setLatitude(item.getCoordinates().get(1).getLatitude());
        radarDirection.setLongitude(item.getCoordinates().get(1).getLongitude());

        float radarToDirection = radarLocation.distanceTo(radarDirection);
        float myLocationToRadarLocation = myLocation.distanceTo(radarLocation);
        float myLocationToDirection = myLocation.distanceTo(radarDirection);

        // Standing at the direction point gives c = 0 and a = b, so the quotient is 1 and the
        // angle is 0 degrees.
        double angleInRadians = Math.acos((Math.pow(radarToDirection, 2) + Math.pow(myLocationToRadarLocation, 2) - Math.pow(myLocationToDirection, 2)) / (2 * myLocationToRadarLocation * radarToDirection));
        double angleInDegrees = RadiansToDegrees(angleInRadians);
        // A NaN angle compares false, so a user standing exactly on the radar counts as outside
        // the looking direction.
        return angleInDegrees < AppConfig.RADAR_LOOKING_DEGREE;

    }

    /**
     * For example, π/2 radians gives 90 degrees.
     */
    public static double RadiansToDegrees(double radians) {
        return radians * (180.0 / Math.PI);
    }
}
