/*
 * Finds groups of point events that lie close in space and time and adds them to the project as
 * new layers. proceed orders the layer's points by time and slides a window across the time span.
 * Each event in the window is compared with earlier events no more than t_size before it. Pairs
 * that pass isClose are joined by mergeEvents into shared cluster lists, and each WorkPoint keeps
 * a reference to the list it belongs to. The method then logs statistics and adds one layer per
 * cluster size from 2 to 11 and above, plus one layer for each of the ten largest clusters.
 */
package plugins.rest;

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

import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class RestProcessor extends CommonProcessor {
    private VectorLayer sel;
    private Attribute attr;
    private boolean isClass;
    /**
     * a, b, c, e, r and eps are the constants of the radius computed for each WorkPoint; isClass
     * makes the attribute value itself the exponent instead of a + b * m.
     */
    private double a;
    private double b;
    private double c;
    private double e;
    private double r;
    private double eps;
    /**
     * Limits on how far the later event's attribute value may sit above the earlier one's;
     * Double.MIN_VALUE and Double.MAX_VALUE switch each limit off in isClose.
     */
    private double minE;
    private double maxE;
    /**
     * t_size is how far back in time a partner event may lie, t_width is the window width and
     * t_gap is the step between windows, all in the units of the points' T.
     */
    private long t_size;
    private long t_width;
    private long t_gap;
    private Project project;

    public RestProcessor(ProgressListener pl, VectorLayer sel, Attribute attr, boolean isClass, double a, double b,  double c, double e, double r, double eps,
            double minE, double maxE, long t_size, long t_width, long t_gap, Project project) {
        super(pl);
        this.sel = sel;
        this.attr = attr;
        this.isClass = isClass;
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
        this.r = r;
        this.eps = eps;
        this.minE = minE;
        this.maxE = maxE;
        this.t_size = t_size;
        this.t_width = t_width;
        this.t_gap = t_gap;
        this.project = project;
    }

    /**
     * Any exception from proceed, including a part that isn't a Point, goes to onError instead of
     * onFinish.
     */
    public void run() {
        try {
            progressListener.onStart();
            proceed();
            progressListener.onFinish(null);
        } catch (Exception ex) {
            progressListener.onError(ex);
        }
    }

    public void proceed() {
        VectorLayer vl = sel;
        debug("Process " + vl);
        RealRect bounds = new RealRect();
        // Ordering is by time, then by the order the points were read in, so points sharing a
        // timestamp are all kept.
        TreeSet<WorkPoint> points = new TreeSet<WorkPoint>(new Comparator<WorkPoint>() {
            public int compare(WorkPoint o1, WorkPoint o2) {
                int order = (int) Math.signum(o1.point.getT() - o2.point.getT());
                return order != 0 ? order : Integer.compare(o1.index, o2.index);
            }
        });
        // Every part is cast to Point, and the bounds gathered here give the time span the windows
        // cover.
        for (VectorObject vo : vl.getParts()) {
            Point p = (Point) vo;
            bounds.includePoint(p.getX(), p.getY(), p.getZ(), p.getT());
            points.add(new WorkPoint(p));
        }

        debug("Size is " + vl.getParts().size());
        debug("X: " + bounds.getX() + " %" + bounds.getWidth());
        debug("Y: " + bounds.getY() + " %" + bounds.getHeight());
        debug("Z: " + bounds.getZ() + " %" + bounds.getDepth());
        debug("T: " + bounds.getT() + " %" + bounds.getLength());

        // Without a usable time range there is nothing to slide the window over, so no clusters or
        // layers are made.
        if (Double.isNaN(bounds.getT()) || bounds.getT() == 0.0 || bounds.getLength() == 0.0) {
            debug("T isn't defined, can't proceed");
            return;
        }

        long t = t_width;
        long dt = t_gap;

        debug("t: " + t + " and dt: " + dt);

        ArrayList<ArrayList<WorkPoint>> clusters = new ArrayList<ArrayList<WorkPoint>>();

        // Windows start at the earliest time; the branch for a length that isn't positive starts
        // from the end instead.
        double t0 = bounds.getLength() > 0 ? bounds.getT() : bounds.getTEnd();
        // Number of window steps: for a length of 100, t 30 and dt 10 this gives ceil(70 / 10 + 1) =
        // 8, the last window ending at the end of the span. The abs keeps the count positive when
        // t exceeds the length.
        int k = (int) Math.ceil(Math.abs((bounds.getLength() - t) / dt) + 1);
        long timestamp = System.currentTimeMillis();
        double s_f = 0;
        double f_t = 0;
        // Slide a time window of width t by steps of dt, pairing each event with earlier events within t_size
        for (int i = 0; i < k; i++) {
            progressListener.onProgress((double) i / k, "Proceeding..");
            // Because points iterate in time order, events before t0 are skipped and the first one
            // past t0 + t ends this window. Windows overlap when dt is smaller than t, so some
            // pairs are seen again, and mergeEvents does nothing for two events already in one
            // cluster.
            for (WorkPoint first_event : points) {
                if (hasToStop) {
                    return;
                }
                f_t = first_event.point.getT();
                if (f_t < t0) {
                    continue;
                }
                if (f_t > t + t0) {
                    break;
                }
                // The inner scan starts from the earliest point each time. It skips events more
                // than t_size before first_event and stops at the first later event, so partners
                // are earlier or simultaneous. For example, with t_size 5 and f_t 20, only events
                // with T from 15 to 20 are tested.
                for (WorkPoint second_event : points) {
                    if (first_event.equals(second_event)) {
                        continue;
                    }
                    s_f = second_event.point.getT() - f_t;
                    if (s_f < -t_size) {
                        continue;
                    }
                    if (s_f > 0) {
                        break;
                    }
                    // first_event is passed as the later event and second_event as the earlier
                    // one, whose size sets the distance limit.
                    if (isClose(first_event, second_event, minE, maxE)) {
                        mergeEvents(first_event, second_event, clusters);
                    }
                }
            }
            t0 += dt;
        }
        debug("We've do 100% in " + (System.currentTimeMillis() - timestamp));

        int size = clusters.size();
        if (size == 0) {
            debug("There are no clusters!");
            return;
        }
        int full_length = 0;
        // Starts at 2 because every cluster is created with two events and only grows, so the size
        // table below is printed from 2 up.
        int max_length = 2;
        // Maps a cluster size to the number of clusters that have it.
        HashMap<Integer, Integer> len = new HashMap<Integer, Integer>();

        for (ArrayList<WorkPoint> cluster : clusters) {
            if (hasToStop) {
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
            value++;
            len.put(key, value);
        }
        double medium_length = (double) full_length / size;
        debug("We have: " + size + " clusters with medium size " + medium_length + " and max size " + max_length);
        for (int i = 2; i <= max_length; i++) {
            Integer v = len.get(i);
            if (v != null) {
                debug(i + " \t" + v);
            }
        }

        double full_strength = 0;
        // Holds the ten events with the largest m in descending order. Each point goes into the
        // first slot it beats, the rest shift down and the tenth drops out. For example, with m
        // values 5 and 3 stored, an event with m 4 goes to slot 1 and 3 moves to slot 2. A tie
        // doesn't displace the earlier entry.
        WorkPoint[] biggest = new WorkPoint[10];
        for (WorkPoint wp : points) {
            full_strength += wp.m;
            int i = 0;
            while (i < 10) {
                if (biggest[i] == null || wp.m > biggest[i].m) {
                    for (int j = 9; j > i; j--) {
                        biggest[j] = biggest[j - 1];
                    }
                    biggest[i] = wp;
                    break;
                }
                i++;
            }
        }
        // Average m over all points, not only the clustered ones.
        full_strength = full_strength / points.size();
        debug("medium strength is " + full_strength);

        debug("Biggest events: ");
        for (WorkPoint wp : biggest) {
            if (wp == null) {
                continue;
            }
            // For each large event, reports whether it joined a cluster and, if so, the average m
            // of that cluster's members.
            if (wp.cluster == null) {
                debug("Event with m=" + wp.m + " isn't in cluster");
            } else {
                if (!clusters.contains(wp.cluster)) {
                    debug("ERRRRRRRRRRRRRROR!!!!");
                }
                int cluster_size = wp.cluster.size();
                double strength = 0;
                for (WorkPoint wp_cl : wp.cluster) {
                    strength += wp_cl.m;
                }
                strength = strength / cluster_size;
                debug("Event with m=" + wp.m + " is in cluster with size " + cluster_size + " and med strength " + strength);
            }
        }

        debug("Create 10 new layers:");
        // Layers 2 to 10 hold clusters of exactly that size, and layer 11 gathers every cluster of
        // 11 or more events; a size with no clusters still yields an empty layer.
        for (int i = 2; i < 12; i++) {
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
            try {
                for (ArrayList<WorkPoint> cluster : clusters) {
                    if ((cluster.size() == i && i < 11) || (cluster.size() >= 11 && i == 11)) {
                        for (WorkPoint wp : cluster) {
                            // The layer receives clone() results rather than the source layer's
                            // points.
                            col.add(wp.point.clone());
                        }
                    }
                }
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
            // The new layer shares the source layer's attribute descriptions object.
            new_vl.attr_descs = sel.attr_descs;
            new_vl.setParts(col);
            // Layer bounds are the union of its parts' bounds, grown with max from the first
            // part's bounds; with no parts they stay null.
            RealRect new_bounds = null;
            for (VectorObject vo : new_vl.getParts()) {
                if (new_bounds == null) {
                    new_bounds = vo.getBounds();
                } else {
                    new_bounds.max(vo.getBounds());
                }
            }
            new_vl.setBounds(new_bounds);
            project.addLayer(new_vl);
        }
        debug("Ready");

        debug("Create 10 new layers with biggest clusters:");
        // Same insertion as for the biggest events, ranked by cluster size, so it ends with up to
        // ten clusters, largest first.
        ArrayList<WorkPoint>[] biggest_c = new ArrayList[10];
        for (ArrayList<WorkPoint> cluster : clusters) {
            int i = 0;
            while (i < 10) {
                if (biggest_c[i] == null || cluster.size() > biggest_c[i].size()) {
                    for (int j = 9; j > i; j--) {
                        biggest_c[j] = biggest_c[j - 1];
                    }
                    biggest_c[i] = cluster;
                    break;
                }
                i++;
            }
        }
        for (int i = 0; i < 10; i++) {
            ArrayList<WorkPoint> cluster = biggest_c[i];
            // Slots stay null when there are fewer than ten clusters.
            if (cluster == null) {
                continue;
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
            try {
                for (WorkPoint wp : cluster) {
                    col.add(wp.point.clone());
                }
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
            new_vl.attr_descs = sel.attr_descs;
            new_vl.setParts(col);
            RealRect new_bounds = null;
            for (VectorObject vo : new_vl.getParts()) {
                if (new_bounds == null) {
                    new_bounds = vo.getBounds();
                } else {
                    new_bounds.max(vo.getBounds());
                }
            }
            new_vl.setBounds(new_bounds);
            project.addLayer(new_vl);
        }
        debug("Ready");
    }

    private double[] getParams(ArrayList<WorkPoint> wps) {
        double x = 0;
        double y = 0;
        double e;
        for (WorkPoint wp : wps) {
            e = wp.point.getX() + wp.point.getY();
        }
        return new double[]{x, y};
    }

    /** Counts the work points made, so that each knows its place in the order the points were read. */
    private int made = 0;

    /**
     * Wraps a Point with its attribute value m, the distance radius size derived from it, and the
     * cluster list it belongs to.
     */
    private class WorkPoint {

        public ArrayList<WorkPoint> cluster = null;
        public int index = made++;
        public float m;
        public double size;
        public long time;
        public Point point;

        public WorkPoint(Point p) {
            point = p;
            // The selected attribute must hold a number; its value becomes m.
            m = ((Number) Attribute.getValue(p.params, attr)).floatValue();
            double k = isClass ? m : a + b * m;
            // The radius grows with m. For example, with isClass false, a 0, b 1, m 2, e 2, r 1, c
            // 1 and eps 0: k is 2, 10^2 is 100, and its square root gives a size of 10.
            size = eps + r * c * Math.pow(Math.pow(10.0, k), 1.0 / e);
            time = t_size;
        }

        /**
         * Setting the list and the back reference together keeps each point's cluster field
         * pointing at the list that holds it.
         */
        public void addTo(ArrayList<WorkPoint> array) {
            array.add(this);
            cluster = array;
        }
    }

    /**
     * Tests whether next lies within previous's radius. When the limits are set, it also tests
     * whether next.m minus previous.m lies between min and max.
     */
    private static boolean isClose(WorkPoint next, WorkPoint previous, double min, double max) {
        double dist = DistanceAndAreaCalculation.distanceBetweenPoints(next.point.getX(), next.point.getY(), previous.point.getX(), previous.point.getY(), true);
        // The surface distance is scaled by 1000 before z differences are added, so z is compared
        // in the scaled unit; a NaN z on either point leaves the test two-dimensional.
        dist *= 1000;
        dist = dist * dist;
        if (!Double.isNaN(next.point.getZ()) && !Double.isNaN(previous.point.getZ())) {
            dist += (next.point.getZ() - previous.point.getZ()) * (next.point.getZ() - previous.point.getZ());
        }
        dist = Math.sqrt(dist);
        boolean isClose = dist < previous.size;
        // Double.MIN_VALUE and Double.MAX_VALUE act as markers for an unset limit.
        if (min != Double.MIN_VALUE) {
            isClose = isClose && (next.m >= previous.m + min);
        }
        if (max != Double.MAX_VALUE) {
            isClose = isClose && (next.m <= previous.m + max);
        }
        return isClose;
    }

    /**
     * There are four cases. If neither event is clustered, they form a new two-event cluster. If
     * only one is clustered, it pulls the other in. If both are in the same list, nothing happens,
     * and if they are in different lists, b's list is merged into a's.
     */
    private static void mergeEvents(WorkPoint a, WorkPoint b, ArrayList<ArrayList<WorkPoint>> clusters) {
        if (a.cluster == null) {
            if (b.cluster == null) {
                ArrayList<WorkPoint> cl = new ArrayList<WorkPoint>();
                a.addTo(cl);
                b.addTo(cl);
                clusters.add(cl);
            } else {
                a.addTo(b.cluster);
            }
        } else if (b.cluster == null) {
            b.addTo(a.cluster);
        } else if (a.cluster.equals(b.cluster)) {
            return;
        } else {
            // Move all events of b's cluster into a's cluster and drop b's cluster
            ArrayList<WorkPoint> t = b.cluster;
            // addTo repoints each moved event's cluster field. The contains check keeps an event
            // from appearing twice, and removing t drops the old list from clusters.
            for (WorkPoint wp : t) {
                if (!a.cluster.contains(wp)) {
                    wp.addTo(a.cluster);
                }
            }
            clusters.remove(t);
        }
    }

    private static boolean DEBUG = true;

    /**
     * Output goes to standard out only while the static DEBUG flag is true.
     */
    public static void debug(String debug) {
        if (DEBUG) {
            System.out.println(debug);
        }
    }
}
