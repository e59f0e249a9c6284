/*
 * Fits log10(nij) = A + B*m + C*l for a point layer. proceed bins objects by magnitude into
 * half-unit bins. recurse then splits the layer bounds into quadrants down to MAX_LEVEL and, per
 * bin and level, adds the squared cell count divided by the bin total. Cramer's rule then solves
 * the least-squares system, and the coefficients are only printed. run wraps proceed in the
 * listener's start, finish and error calls.
 */
package plugins.abc;

import java.util.ArrayList;
import java.util.List;

import plugins.shared.CommonProcessor;
import plugins.shared.ProgressListener;

import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class ABCProcessor extends CommonProcessor {
    private VectorLayer vl;

    /**
     * Caller limits on magnitude: NaN keeps the data's own bound, and a limit can only narrow the
     * range.
     */
    private double minM;
    private double maxM;

    private Attribute class_attr;

    private int binCount;
    private double m_min;
    private double m_max;

    /**
     * Rows are magnitude bins and columns are quadtree levels 0 to MAX_LEVEL.
     */
    private double nij[][];
    private int nj[];

    // Parameters
    private static final double K = 0.1;
    private static final int MAX_LEVEL = 4;

    /**
     * Bins per magnitude unit, so each bin spans 0.5.
     */
    private static final double BACK_M = 2.0;

    public ABCProcessor(ProgressListener pl, VectorLayer vLayer, Attribute attribute, boolean is_known_class, double minM, double maxM) {
        super(pl);
        vl = vLayer;
        class_attr = attribute;
        this.minM = minM;
        this.maxM = maxM;
    }

    public void run() {
        try {
            progressListener.onStart();
            proceed();
            // Also reached after an early return from proceed, so finishing does not mean a fit
            // was made.
            progressListener.onFinish(null);
        } catch (Exception ex) {
            progressListener.onError(ex);
        }
    }

    public void proceed() {
        if (!vl.loadData())
            return;
        debug("Do for " + vl.name);
        RealRect bounds = vl.getBounds();
        debug("Full size is " + bounds.getWidth() + " * " + bounds.getHeight());
        // Without a given attribute, the first one named class or magnitude (any case) is used;
        // with none, nothing is computed.
        if (class_attr == null)
            for (Attribute a : vl.attr_descs)
                if ("class".equalsIgnoreCase(a.name) || "magnitude".equalsIgnoreCase(a.name)) {
                    class_attr = a;
                    break;
                }
        if (class_attr == null)
            return;
        double x = bounds.getX();
        double w = bounds.getWidth();
        double y = bounds.getY();
        double h = bounds.getHeight();
        // Flips negative extents so (x, y) is the smaller corner, which the quadrant split needs.
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }

        // Determine magnitude range
        double m;
        // An empty or all-NaN layer leaves m_min above m_max and stops at the range check below.
        m_min = Double.POSITIVE_INFINITY;
        m_max = Double.NEGATIVE_INFINITY;
        for (VectorObject vo : vl.getParts()) {
            m = ((Number) Attribute.getValue(vo.params, class_attr)).doubleValue();
            if (!Double.isNaN(m)) {
                m_min = m_min < m ? m_min : m;
                m_max = m_max > m ? m_max : m;
            }
        }
        if (!Double.isNaN(minM) && minM > m_min)
            m_min = minM;
        if (!Double.isNaN(maxM) && maxM < m_max)
            m_max = maxM;
        // No magnitude within the range: no fit.
        if (m_min > m_max)
            return;

        // Init values
        binCount = (int) Math.floor((m_max - m_min) * BACK_M) + 1;
        // For m_min 2.0 and m_max 4.3, binCount = floor(4.6) + 1 = 5, and m_max itself lands in
        // bin 4, so in-range values never exceed the arrays.
        nij = new double[binCount][MAX_LEVEL + 1];
        nj = new int[binCount];

        // Calculate nj
        int j;
        for (VectorObject vo : vl.getParts()) {
            m = ((Number) Attribute.getValue(vo.params, class_attr)).doubleValue();
            if (Double.isNaN(m) || m < m_min || m > m_max)
                continue;
            j = (int) Math.floor((m - m_min) * BACK_M);
            nj[j]++;
        }

        // Recurse
        recurse(vl.getParts(), x, w, y, h, vl.getParts().size(), 0);
        debug("The end of collect, begin calc");

        double mj, li, nji;
        double a1 = 0, a2 = 0, a3 = 0;
        double a4 = 0, a5 = 0, a6 = 0;
        double a7 = 0, a8 = 0, a9 = 0;
        // Each nonzero nij entry adds one sample to the sums of the 3x3 normal equations; zero
        // entries are skipped because log10 of zero is undefined.
        for (j = 0; j < binCount; j++)
            for (int i = 0; i <= MAX_LEVEL; i++)
                if (nij[j][i] != 0.0) {
                    // mj is the lower edge of bin j; li is log10 of the cell side relative to the
                    // bounds, so level 2 gives -0.602.
                    mj = m_min + j / BACK_M;
                    li = -i * Math.log10(2.0);
                    nji = Math.log10(nij[j][i]);
                    a1 += 1;
                    a2 += mj;
                    a3 += li;
                    a4 += nji;
                    a5 += mj * mj;
                    a6 += mj * li;
                    a7 += mj * nji;
                    a8 += li * li;
                    a9 += li * nji;
                }
        debug(""+a1+"*A + "+a2+"*B + "+a3+"*C "+" = "+a4);
        debug(""+a2+"*A + "+a5+"*B + "+a6+"*C "+" = "+a7);
        debug(""+a3+"*A + "+a6+"*B + "+a8+"*C "+" = "+a9);

        // Resolve system
        debug("Resolve system:");
        // d0 is the matrix determinant, and d1 to d3 swap columns one to three for (a4, a7, a9).
        double d0 = a1*a5*a8 + a2*a6*a3 + a3*a2*a6 - a3*a5*a3 - a2*a2*a8 - a1*a6*a6;
        double d1 = a4*a5*a8 + a2*a6*a9 + a3*a7*a6 - a3*a5*a9 - a2*a7*a8 - a4*a6*a6;
        double d2 = a1*a7*a8 + a4*a6*a3 + a3*a2*a9 - a3*a7*a3 - a4*a2*a8 - a1*a6*a9;
        double d3 = a1*a5*a9 + a2*a7*a3 + a4*a2*a6 - a4*a5*a3 - a2*a2*a9 - a1*a7*a6;
        double A = d1/d0;
        double B = d2/d0;
        double C = d3/d0;
        debug("A = " + A);
        debug("B = " + B);
        debug("C = " + C);
    }

    /**
     * A cell holding under K of its parent's count, such as 9 of 100, is dropped with its subtree;
     * the root passes because it is compared with itself.
     */
    private void recurse(List<VectorObject> list, double x, double w, double y, double h, int prev_size, int level) {
        // Stop on empty or too small cells
        int current_size = list.size();
        if (current_size == 0)
            return;
        if (current_size < prev_size * K)
            return;

        // Add ni
        int njt[] = new int[binCount];
        for (VectorObject vo : list) {
            double m = ((Number) Attribute.getValue(vo.params, class_attr)).doubleValue();
            if (Double.isNaN(m) || m < m_min || m > m_max)
                continue;
            int j = (int) Math.floor((m - m_min) * BACK_M);
            njt[j]++;
        }
        for (int i = 0; i < njt.length; i++)
            if (njt[i] != 0)
                nij[i][level] +=  (double) (njt[i] * njt[i]) / nj[i];

        if (level == MAX_LEVEL) {
            return;
        }

        List<VectorObject> list1 = new ArrayList<VectorObject>(),
                list2 = new ArrayList<VectorObject>(),
                list3 = new ArrayList<VectorObject>(),
                list4 = new ArrayList<VectorObject>();

        final double w2 = w / 2.0;
        final double h2 = h / 2.0;
        final double xw2 = x + w2;
        final double yh2 = y + h2;

        // Every object is cast to Point. A point exactly on a midline goes to list4.
        for (VectorObject vo : list) {
            final Point p = (Point) vo;
            if (p.getX() < xw2 && p.getY() < yh2)
                list1.add(p);
            else if (p.getX() > xw2 && p.getY() < yh2)
                list2.add(p);
            else if (p.getX() < xw2 && p.getY() > yh2)
                list3.add(p);
            else list4.add(p);
        }
        recurse(list1, x, w2, y, h2, current_size, level + 1);
        recurse(list2, xw2, w2, y, h2, current_size, level + 1);
        recurse(list3, x, w2, yh2, h2, current_size, level + 1);
        recurse(list4, xw2, w2, yh2, h2, current_size, level + 1);
    }

    private boolean DEBUG = true;

    private void debug(String s) {
        if (DEBUG)
            System.out.println("ABC calculation: " + s);
    }

}
