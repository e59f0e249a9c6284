/*
 * Groups the point events of a vector layer into clusters by time and distance, then adds the
 * clusters to the project as new layers. run wraps proceed in progress callbacks. proceed sorts
 * the points by time, then x, then y, and for each point scans later points inside a time window,
 * joining any pair that isClose accepts through mergeEvents. Each WorkPoint takes its magnitude m
 * from an attribute, derives a radius size from it, and holds the cluster list it belongs to;
 * mergeEvents keeps that back-reference in step with the shared clusters list. After clustering,
 * proceed prints statistics through debug and adds one layer per cluster size from 2 to
 * 11-or-more, plus one layer for each of up to ten largest clusters.
 */
package plugins.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

import org.jdom.Element;

import plugins.shared.CommonProcessor;
import plugins.shared.ProgressListener;
import plugins.shared.util.DistanceAndAreaCalculation;

import project.MapLayer;
import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class ClusterProcessor extends CommonProcessor
{

    private VectorLayer sel;
    private Attribute attr;
    /**
     * When true, m is used directly as the exponent k in WorkPoint's radius formula; otherwise k
     * is a + b * m.
     */
    private boolean isClass;
    private double a;
    private double b;
    private double c;
    private double e;
    private double r;
    /**
     * Added to every WorkPoint radius, so it acts as a floor on size in meters.
     */
    private double eps;
    /**
     * minE and maxE bound next.m - previous.m in isClose; Double.MIN_VALUE and Double.MAX_VALUE
     * switch the matching bound off.
     */
    private double minE;
    private double maxE;
    private long t_size;
    private long t_width;
    private long t_gap;
    /**
     * Set to null in proceed if loadData fails. Its grid is read as getData()[0][0][x][y].
     */
    private MapLayer activityMap;
    private Project project;

    public ClusterProcessor(ProgressListener pl, VectorLayer layer, Attribute attr
            , boolean isClass, double a, double b, double c, double e, double r, double eps, double minE, double maxE
            , long t_size, long t_width, long t_gap, MapLayer activity_layer, Project project)
    {
        // progressListener and hasToStop, used below, are inherited from CommonProcessor.
        super(null, pl);
        sel = layer;
        this.attr = attr;
        this.isClass = isClass;
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e ;
        this.r = r;
        this.eps = eps;
        this.minE = minE;
        this.maxE = maxE;
        this.t_size = t_size;
        this.t_width = t_width;
        this.t_gap = t_gap;
        activityMap = activity_layer;
        this.project = project;
    }

    /**
     * Any exception from proceed goes to onError instead of onFinish. The early returns inside
     * proceed still end in onFinish(null).
     */
    public void run()
    {
        try
        {
            progressListener.onStart();
            proceed();
            progressListener.onFinish(null);
        }
        catch (Exception ex)
        {
            progressListener.onError(ex);
        }
    }

    public void proceed()
    {
        VectorLayer vl = sel;
        debug("Process " + vl);
            RealRect bounds = new RealRect();

            // Points that tie on T, X and Y compare as 0, so the TreeSet keeps only the first of
            // them. signum makes any positive difference, such as 0.3, count as 1, so the int cast
            // never truncates a difference to 0.
            TreeSet<WorkPoint> points = new TreeSet<WorkPoint>(new Comparator<WorkPoint>()
            {

                @Override
                public int compare(WorkPoint o1, WorkPoint o2)
                {
                    int a = (int) Math.signum(o1.point.getT() - o2.point.getT());
                    if (a != 0)
                        return a;
                    a = (int) Math.signum(o1.point.getX() - o2.point.getX());
                    if (a != 0)
                        return a;
                    return (int) Math.signum(o1.point.getY() - o2.point.getY());
                }
            });
            for (VectorObject vo : vl.getParts())
            {
                // Every part must be a Point; any other part throws ClassCastException, which run
                // reports through onError.
                Point p = (Point) vo;
                bounds.includePoint(p.getX(), p.getY(), p.getZ(), p.getT());
                points.add(new WorkPoint(p));
            }
            if (activityMap != null && !activityMap.loadData())
            {
                activityMap = null;
            }

            debug("Size is " + vl.getParts().size());
            debug("X: " + bounds.getX() + " %" + bounds.getWidth());
            debug("Y: " + bounds.getY() + " %" + bounds.getHeight());
            debug("Z: " + bounds.getZ() + " %" + bounds.getDepth());
            debug("T: " + bounds.getT() + " %" + bounds.getLength());

            // Clustering needs a time range. If every point has the same T, getLength() is 0 and
            // the method returns without adding any layers.
            if (Double.isNaN(bounds.getT()) || bounds.getT() == 0 || bounds.getLength() == 0)
            {
                debug("T isn't defined, can't proceed");
                return;
            }
            ArrayList<ArrayList<WorkPoint>> clusters = new ArrayList<ArrayList<WorkPoint>>();

            long timestamp = System.currentTimeMillis();
            int k = points.size();
            int num = 0;

            double beg_x = 0;
            double beg_y = 0;
            double mul_x = 0;
            double mul_y = 0;
            // mul_x maps an x offset to a grid index. For example, with 101 cells across a width
            // of 50, mul_x is 2, so a point 10 units past beg_x reads index 20.
            if (activityMap != null)
            {
                beg_x = activityMap.getBounds().getX();
                mul_x = (activityMap.getData()[0][0].length - 1) / activityMap.getBounds().getWidth();
                beg_y = activityMap.getBounds().getY();
                mul_y = (activityMap.getData()[0][0][0].length - 1) / activityMap.getBounds().getHeight();
            }

            for (WorkPoint first_event : points)
            {
                progressListener.onProgress((double) num / k, "Proceeding..");
                num++;
                double f_t = first_event.point.getT();
                // Activity
                double activity = 0;
                // The insideXY test keeps the rounded indices within the grid. Points outside the
                // grid keep activity 0.
                if (activityMap != null && first_event.point.insideXY(activityMap.getBounds()))
                {
                    int x = (int) Math.round(Math.abs((first_event.point.getX() - beg_x) * mul_x));
                    int y = (int) Math.round(Math.abs((first_event.point.getY() - beg_y) * mul_y));
                    activity = activityMap.getData()[0][0][x][y];
                }
                // This local b hides the field b for the rest of the loop; WorkPoint still reads
                // the field.
                double b = 0.48;
                double M0 = 3;
                double M_set = 11;
                double L0 = Math.sqrt(1000) / 3;
                // 365*24*60*60 is 31,536,000 as an int. Multiplying by the long literal 1000l
                // gives 31,536,000,000, which would overflow int arithmetic.
                long YEAR = 365 * 24 * 60 * 60 * 1000l;
                double k_f = 1;
                double k_const = -Math.log(0.9995) * (1 - Math.pow(10, -b));
                double k_m = Math.pow(L0, 3 * b) * Math.pow(10, b * (M_set - M0));
                double k_a = 1e4 / activity;
                // The time window shrinks as activity grows. With no activity map, activity stays
                // 0, so k_a and delta_t become infinite and every later point in the set is
                // checked against first_event.
                double delta_t = (long) Math.floor(k_f * k_m * k_a * k_const * YEAR);
                // The scan restarts from the earliest point for each first_event. Earlier points
                // fail the s_f < 0 test, and because the set is sorted by time, the first point
                // past delta_t ends the scan.
                for (WorkPoint second_event : points)
                {
                    if (hasToStop)
                    {
                        return;
                    }
                    // WorkPoint does not override equals, so this skips only the identical object.
                    if (first_event.equals(second_event))
                    {
                        continue;
                    }
                    double s_f = second_event.point.getT() - f_t;
                    if (s_f < 0)
                    {
                        continue; // Skip this
                    }
                    if (s_f > delta_t)
                    {
                        break;
                    }
                    // The radius used is first_event's size, so the test is not symmetric: a small
                    // event near a large one may still join it when the large one comes first.
                    if (isClose(first_event, second_event, minE, maxE))
                    {
                        mergeEvents(first_event, second_event, clusters);
                    }
                }
            }
            debug("We've do 100% in " + (System.currentTimeMillis() - timestamp));
            // Lists enter clusters only through mergeEvents with two points, so every cluster has
            // at least two members.
            int size = clusters.size();
            if (size == 0)
            {
                debug("There are no clusters!");
                return;
            }
            int full_length = 0;
            // Starts at 2 because no cluster is smaller than 2.
            int max_length = 2;

            // Maps cluster size to the number of clusters with that size; for example, sizes 2, 2
            // and 3 give {2=2, 3=1}.
            HashMap<Integer, Integer> len = new HashMap<Integer, Integer>();

            for (ArrayList<WorkPoint> cluster : clusters)
            {
                if (hasToStop)
                {
                    return;
                }
                int current_size = cluster.size();
                full_length += current_size;
                max_length = current_size > max_length ? current_size : max_length;
                Integer key = current_size;
                Integer value = len.get(key);
                if (value == null) {
                    value = 0;
                }
                value = value + 1;
                len.put(key, value);
            }
            double medium_length = (double) full_length / size;
            debug("We have: " + size + " clusters with medium size " + medium_length + " and max size " + max_length);
            for (int i = 2; i <= max_length; i++)
            {
                Integer v = len.get(i);
                if (v != null)
                {
                    debug(i + " \t" + v);
                }
            }

            double full_strength = 0;
            // Keeps the ten points with the largest m in descending order by shifting lower
            // entries down one slot. Because the test is a strict >, an equal m lands after the
            // entries already held.
            WorkPoint[] biggest = new WorkPoint[10];
            for (WorkPoint wp : points)
            {
                full_strength += wp.m;
                for (int i = 0; i < 10; i++)
                {
                    if (biggest[i] == null || wp.m > biggest[i].m)
                    {
                        for (int j = 9; j > i; j--)
                        {
                            biggest[j] = biggest[j - 1];
                        }
                        biggest[i] = wp;
                        break;
                    }
                }
            }

            // Mean m over all points, whether or not they are in a cluster.
            full_strength = full_strength / points.size();
            debug("medium strength is " + full_strength);

            debug("Biggest events: ");
            for (WorkPoint wp : biggest)
            {
                if (wp == null)
                {
                    break;
                }
                // A null cluster means the point was never merged with another point.
                if (wp.cluster == null)
                {
                    debug("Event with m=" + wp.m + " isn't in cluster");
                }
                else
                {
                    if (!clusters.contains(wp.cluster)) {
                        debug("ERRRRRRRRRRRRRROR!!!!");
                    }
                    int cluster_size = wp.cluster.size();
                    double strength = 0;
                    for (WorkPoint wp_cl : wp.cluster)
                    {
                        strength += wp_cl.m;
                    }
                    strength = strength / cluster_size;
                    debug("Event with m=" + wp.m + " is in cluster with size " + cluster_size + " and med strength " + strength);
                }
            }

            debug("Create 10 new layers:");
                // i runs from 2 to 11. Layer 11 collects every cluster of size 11 or more, so all
                // ten layers are added even when some hold no points.
                for (int i = 2; i < 12; i++)
                {
                    Element el = new Element("vector_layer");
                    Element name = new Element("name").setText("Cluster size " + i + " from " + sel.name);
                    el.addContent(name);
                    Element desc = new Element("description").setText("This layer was created automatically");
                    el.addContent(desc);
                    Element auth = new Element("author").setText("Rest plugin for GeoTime II by Sample Author");
                    el.addContent(auth);
                    Element crdt = new Element("date").setText("" + new Date());
                    el.addContent(crdt);
                    VectorLayer new_vl = new VectorLayer(el);
                    new_vl.change();
                    Collection<VectorObject> col = new ArrayList<VectorObject>();
                    try
                    {
                        for (ArrayList<WorkPoint> cluster : clusters)
                        {
                            if ((cluster.size() == i && i < 11) || (cluster.size() >= 11 && i == 11))
                            {
                                for (WorkPoint wp : cluster)
                                {
                                    // If clone throws, the stack trace is printed and the layer
                                    // keeps only the points added before the failure.
                                    col.add(wp.point.clone());
                                }
                            }
                        }
                    }
                    catch (CloneNotSupportedException e1)
                    {
                        e1.printStackTrace();
                    }
                    new_vl.attr_descs = sel.attr_descs;
                    new_vl.setParts(col);
                    // setBounds option
                    RealRect new_bounds = null;
                    for (VectorObject vo:new_vl.getParts())
                    {
                        if (new_bounds == null)
                        {
                            new_bounds = vo.getBounds();
                        }
                        else
                        {
                            new_bounds.max(vo.getBounds());
                        }
                    }
                    new_vl.setBounds(new_bounds);
                    project.addLayer(new_vl);
                }
                debug("Ready");

            debug("Create 10 new layers with biggest clusters:");
            // Take 10 clusters
            ArrayList<WorkPoint>[] biggest_c = new ArrayList[10];
            for (ArrayList<WorkPoint> cluster : clusters)
            {
                for (int i = 0; i < 10; i++)
                {
                    if (biggest_c[i] == null || cluster.size() > biggest_c[i].size())
                    {
                        for (int j = 9; j > i; j--)
                        {
                            biggest_c[j] = biggest_c[j - 1];
                        }
                        biggest_c[i] = cluster;
                        break;
                    }
                }
            }
            for (int i = 0; i < 10; i++)
            {
                ArrayList<WorkPoint> cluster = biggest_c[i];
                if (cluster == null)
                {
                    // Slots fill from the front, so the first null means there are fewer than ten
                    // clusters.
                    break;
                }
                Element el = new Element("vector_layer");
                Element name = new Element("name").setText("Big cluster size " + cluster.size() + " from " + sel.name);
                el.addContent(name);
                Element desc = new Element("description").setText("This layer was created automatically");
                el.addContent(desc);
                Element auth = new Element("author").setText("Rest plugin for GeoTime II by Sample Author");
                el.addContent(auth);
                Element crdt = new Element("date").setText("" + new Date());
                el.addContent(crdt);
                VectorLayer new_vl = new VectorLayer(el);
                new_vl.change();
                Collection<VectorObject> col = new ArrayList<VectorObject>();
                try
                {
                    for (WorkPoint wp : cluster)
                    {
                        col.add(wp.point.clone());
                    }
                }
                catch (CloneNotSupportedException e1)
                {
                    e1.printStackTrace();
                }
                new_vl.attr_descs = sel.attr_descs;
                new_vl.setParts(col);
                // setBounds option
                RealRect new_bounds = null;
                for (VectorObject vo:new_vl.getParts())
                {
                    if (new_bounds == null)
                    {
                        new_bounds = vo.getBounds();
                    }
                    else
                    {
                        new_bounds.max(vo.getBounds());
                    }
                }
                new_vl.setBounds(new_bounds);
                project.addLayer(new_vl);
            }
            debug("Ready");

    }

    /**
     * Pairs a source Point with its magnitude, its radius and the cluster list it currently
     * belongs to.
     */
    private class WorkPoint
    {

        public ArrayList<WorkPoint> cluster = null;
        public float m;
        public double size;
        public Point point;

        public WorkPoint(Point p)
        {
            point = p;
            // The attribute value must be a Number; otherwise the cast throws ClassCastException.
            m = ((Number)Attribute.getValue(p.params, attr)).floatValue();
            double k = isClass ? m : a + b * m;
            // Example with isClass true, m = 11, e = 1, r = 1, c = 1, eps = 0: 10^(11-11) = 1, so
            // size = 1000 * 1 = 1000 meters.
            size = eps + 1000 * r * c * Math.pow(Math.pow(10, k - 11), 1 / e); // In meters
        }

        /**
         * Sets the back-reference together with list membership, so wp.cluster always names the
         * list that holds wp.
         */
        public void addTo(ArrayList<WorkPoint> array)
        {
            array.add(this);
            cluster = array;
        }
    }

    /**
     * Horizontal-only check against previous.size; it ignores Z and magnitude.
     */
    private static boolean isNearby(WorkPoint previous, WorkPoint next)
    {
        double dist = DistanceAndAreaCalculation.distanceBetweenPoints(next.point.getX(), next.point.getY()
                , previous.point.getX(), previous.point.getY(), true);
        // The distance is multiplied by 1000 so it can be compared with size, which is in meters.
        dist = dist * 1000;
        return dist < previous.size;
    }

    private static boolean isClose(WorkPoint previous, WorkPoint next, double min, double max)
    {
        double dist = DistanceAndAreaCalculation.distanceBetweenPoints(next.point.getX(), next.point.getY()
                , previous.point.getX(), previous.point.getY(), true);
        dist = dist * 1000;
        // Depth is combined only when both Z values are defined. For example, 3000 m horizontal
        // and a 4000 Z difference give sqrt(3000² + 4000²) = 5000.
        if (!Double.isNaN(next.point.getZ()) && !Double.isNaN(previous.point.getZ()))
        {
            dist = dist * dist;
            dist += (next.point.getZ() - previous.point.getZ()) * (next.point.getZ() - previous.point.getZ());
            dist = Math.sqrt(dist);
        }
        boolean isClose = dist < previous.size;
        // The magnitude window is relative to previous. With min = 0 and max = 1, next.m must lie
        // in [previous.m, previous.m + 1].
        if (min != Double.MIN_VALUE)
        {
            isClose = isClose && next.m >= previous.m + min;
        }
        if (max != Double.MAX_VALUE)
        {
            isClose = isClose && next.m <= previous.m + max;
        }
        return isClose;
    }

    /**
     * Four cases: neither point is clustered, so a new two-point list is created; one is
     * clustered, so the other joins its list; both share a list, so nothing changes; they are in
     * different lists, so b's list is folded into a's.
     */
    private static void mergeEvents(WorkPoint a, WorkPoint b, ArrayList<ArrayList<WorkPoint>> clusters)
    {
        if (a.cluster == null)
        {
            if (b.cluster == null)
            {
                ArrayList<WorkPoint> cl = new ArrayList<WorkPoint>();
                a.addTo(cl);
                b.addTo(cl);
                clusters.add(cl);
            }
            else
            {
                a.addTo(b.cluster);
            }
        }
        else if (b.cluster == null)
        {
            b.addTo(a.cluster);
        }
        else if (a.cluster.equals(b.cluster))
        {
            return;
        }
        else
        {
            // Each member of b's list moves into a's list and is repointed by addTo. The contains
            // check stops a member from being added twice. The emptied list is then dropped from
            // clusters, so it leaves no layer behind.
            ArrayList<WorkPoint> t = b.cluster;
            for (WorkPoint wp : t)
            {
                if (!a.cluster.contains(wp))
                {
                    wp.addTo(a.cluster);
                }
            }
            clusters.remove(t);
        }
    }

    /**
     * When true, debug prints every message to standard output.
     */
    private static boolean DEBUG = true;

    public static void debug(String debug)
    {
        if (DEBUG)
        {
            System.out.println(debug);
        }
    }

    private double[] getParams(ArrayList<WorkPoint> wps)
    {
        double x = 0, y = 0;
        for (WorkPoint wp : wps)
        {
            double e = wp.point.getX() + wp.point.getY();
        }
        return new double[]{x, y};
    }
}
