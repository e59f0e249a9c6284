// Stand-in for the host application's distance calculation: great-circle distance on a sphere.
package plugins.shared.util;

public class DistanceAndAreaCalculation {
    private static final double EARTH_RADIUS_KM = 6371.0;

    /**
     * Distance in kilometres between (x1, y1) and (x2, y2), x the longitude and y the latitude, in
     * degrees when inDegrees is set and in radians otherwise.
     */
    public static double distanceBetweenPoints(double x1, double y1, double x2, double y2, boolean inDegrees) {
        if (inDegrees) {
            x1 = Math.toRadians(x1);
            y1 = Math.toRadians(y1);
            x2 = Math.toRadians(x2);
            y2 = Math.toRadians(y2);
        }
        double sinLat = Math.sin((y2 - y1) / 2);
        double sinLon = Math.sin((x2 - x1) / 2);
        double h = sinLat * sinLat + Math.cos(y1) * Math.cos(y2) * sinLon * sinLon;
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
