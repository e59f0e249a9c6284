// Stand-in for the host application's bounding box in X, Y, Z and T. An empty box, and a
// dimension that no included point had, is NaN.
package project.data;

public class RealRect {
    /** Lower and upper ends of X, Y, Z and T, in that order. */
    private final double[] low = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
    private final double[] high = {Double.NaN, Double.NaN, Double.NaN, Double.NaN};

    /** A NaN coordinate leaves its dimension as it is. */
    public void includePoint(double x, double y, double z, double t) {
        double[] p = {x, y, z, t};
        for (int i = 0; i < p.length; i++)
            if (!Double.isNaN(p[i])) {
                low[i] = Double.isNaN(low[i]) ? p[i] : Math.min(low[i], p[i]);
                high[i] = Double.isNaN(high[i]) ? p[i] : Math.max(high[i], p[i]);
            }
    }

    /** Grows this box in place so that it holds the other one too. */
    public void max(RealRect other) {
        includePoint(other.low[0], other.low[1], other.low[2], other.low[3]);
        includePoint(other.high[0], other.high[1], other.high[2], other.high[3]);
    }

    public double getX() {
        return low[0];
    }

    public double getY() {
        return low[1];
    }

    public double getZ() {
        return low[2];
    }

    public double getT() {
        return low[3];
    }

    public double getWidth() {
        return high[0] - low[0];
    }

    public double getHeight() {
        return high[1] - low[1];
    }

    public double getDepth() {
        return high[2] - low[2];
    }

    public double getLength() {
        return high[3] - low[3];
    }

    public double getTEnd() {
        return high[3];
    }
}
