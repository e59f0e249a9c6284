// Stand-in for the host application's point: X and Y in degrees, Z in metres and T in
// milliseconds; Z and T are NaN where the point has none.
package project.data;

public class Point extends VectorObject {
    private double x, y;
    private double z = Double.NaN;
    private double t = Double.NaN;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getT() {
        return t;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public void setT(long t) {
        this.t = t;
    }

    public boolean insideXY(RealRect r) {
        return x >= Math.min(r.getX(), r.getX() + r.getWidth()) && x <= Math.max(r.getX(), r.getX() + r.getWidth())
                && y >= Math.min(r.getY(), r.getY() + r.getHeight()) && y <= Math.max(r.getY(), r.getY() + r.getHeight());
    }

    /** A new box holding this point alone. */
    @Override
    public RealRect getBounds() {
        RealRect r = new RealRect();
        r.includePoint(x, y, z, t);
        return r;
    }
}
