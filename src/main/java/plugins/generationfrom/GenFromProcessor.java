/*
 * Generates a random point layer whose spatial and magnitude mix follow an existing vector layer.
 * The constructor reads the source bounds and time length and turns point positions into a
 * cumulative grid histogram, distribution. It turns magnitudes into a cumulative bin histogram,
 * M_dist, and sets number to the source part count. proceed samples times with generateT,
 * positions with generate and magnitudes with generateM, picking each cell or bin in proportion to
 * its source count. Both lookups need the last cumulative entry to equal number.
 */
package plugins.generationfrom;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.jdom.Element;

import plugins.shared.CommonProcessor;
import plugins.shared.ProgressListener;

import project.Layer;
import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class GenFromProcessor extends CommonProcessor {
    private Project project;
    double mmax;
    double length;
    double number;
    /**
     * Source layer bounds; their origin and the sign of width and height decide how cells map back
     * to coordinates.
     */
    RealRect bounds;
    double b;
    double con;
    /**
     * Flattened grid with index i * stepY + j; each entry is the count of source points in that
     * cell plus all earlier cells.
     */
    int[] distribution;
    /**
     * Cumulative counts per magnitude bin of width M_STEP, starting at m_min.
     */
    int[] M_dist;
    int stepX;
    int stepY;
    private final double M_STEP = 0.1d;
    private final double X_STEP = 0.1d;
    private final double Y_STEP = 0.1d;

    public GenFromProcessor(ProgressListener pl, Layer from, double mmin, double mmax, Project project) {
        super(pl);
        VectorLayer vl = (VectorLayer) from;
        bounds = from.getBounds();
        // Generated times run from 0 up to this length.
        length = bounds.getLength();
        this.mmax = mmax;
        b = 0.48d;
        con = Math.exp(b * (mmax - mmin)) - 1d;
        // Every part of the source layer must be a Point; otherwise the cast inside throws and the
        // exception leaves the constructor.
        generateXYDistribution(vl);
        this.project = project;
        // If no "class" or "magnitude" attribute exists, or no part has a value in it, the
        // constructor returns early, leaving number at 0, so the run adds an empty layer.
        if (!generateMDistribution(vl))
            return;
        // Set only after both histograms exist, so it equals their last cumulative entries.
        number = vl.getParts().size();
    }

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
        debug("Do creation");

        ArrayList<VectorObject> vos = new ArrayList<VectorObject>();
        Attribute cl = Attribute.create(Attribute.ATTR_TYPE.DOUBLE, "class", true);

        // As in GenProcessor, about one try in ten survives generateT, so the output has roughly
        // as many points as the source.
        for (int i = 0; i < number * MULTIPLE_FACTOR; i++) {
            Point p = new Point();
            long t = generateT(length);
            if (t == -1)
                continue;

            p.setT(t);
            generate(p);

            Attribute.addValue(p.params, cl, generateM());

            vos.add(p);
        }

        Element el = new Element("vector_layer");
        Element name = new Element("name").setText("New random layer");
        el.addContent(name);
        Element desc = new Element("description").setText("This layer was created automatically");
        el.addContent(desc);
        Element auth = new Element("author").setText("Generation plugin for GeoTime II by Sam Example");
        el.addContent(auth);
        Element crdt = new Element("date").setText("" + new Date());
        el.addContent(crdt);
        VectorLayer newLayer = new VectorLayer(el);
        newLayer.change();

        ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        attrs.add(cl);
        newLayer.attr_descs = attrs;

        newLayer.setParts(vos);

        RealRect newBounds = null;
        for (VectorObject vo : newLayer.getParts()) {
            if (newBounds == null)
                newBounds = vo.getBounds();
            else
                newBounds.max(vo.getBounds());
        }
        newLayer.setBounds(newBounds);

        project.addLayer(newLayer);
    }

    private static Random random = new Random();

    // cumulative counts of source objects over a grid of X_STEP x Y_STEP cells
    private void generateXYDistribution(VectorLayer vl) {
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // The 1e-8 keeps a point on the far edge inside the grid. A width of 1.0 gives
        // ceil(10.0000001) = 11 cells, so offset 1.0 maps to index 10; a zero width still gives
        // one cell.
        stepX = (int) Math.ceil(((Math.abs(width) + 1e-8) / X_STEP));
        stepY = (int) Math.ceil(((Math.abs(height) + 1e-8) / Y_STEP));
        int[][] tDistribution = new int[stepX][stepY];
        for (VectorObject vo : vl.getParts()) {
            Point p = (Point) vo;
            // Math.abs lets bounds with a negative width or height count cells from the origin
            // toward the far corner.
            int x = (int) Math.floor(Math.abs(p.getX() - bounds.getX()) / X_STEP);
            int y = (int) Math.floor(Math.abs(p.getY() - bounds.getY()) / Y_STEP);
            tDistribution[x][y]++;
        }
        distribution = new int[stepX * stepY];
        for (int i = 0; i < stepX; i++) {
            for (int j = 0; j < stepY; j++) {
                int t = i * stepY + j;
                // Example: a 2 by 2 grid with counts 3, 0, 1, 2 in this order gives 3, 3, 4, 6.
                distribution[t] = (t == 0 ? 0 : distribution[t - 1]) + tDistribution[i][j];
            }
        }
    }

    private void generate(Point p) {
        // r is uniform over 0 to number - 1, and the loop stops at the first entry above r. Each
        // cell is therefore picked with probability count / number, and empty cells never are;
        // with 3, 3, 4, 6 and r = 3, i stops at 2.
        int r = (int) Math.floor(number * random.nextDouble());
        int i;
        for (i = 0; i < distribution.length && r >= distribution[i]; i++)
            ;
        // Undoes the flattening: with stepY 2, i = 2 gives x = 1 and y = 0.
        int x = (int) Math.floor(i / (double)stepY);
        int y = i - x * stepY;
        // For negative extents the cell offset is mirrored, so the point lands on the negative
        // side of the origin.
        x = (bounds.getWidth() > 0 ? x : -x);
        y = (bounds.getHeight() > 0 ? y : -y);
        // A uniform offset within the chosen 0.1-wide cell spreads the points across it.
        p.setX(bounds.getX() + (x + random.nextDouble()) * X_STEP);
        p.setY(bounds.getY() + (y + random.nextDouble()) * Y_STEP);
    }

    private static int MULTIPLE_FACTOR = 10;
    private static int BEGIN_FACTOR = 5;
    private double m_min;

    // samples over MULTIPLE_FACTOR * max and keeps only values in [BEGIN_FACTOR * max, (BEGIN_FACTOR + 1) * max), shifted to start at 0; -1 otherwise
    private static long generateT(double max) {
        double g = max * MULTIPLE_FACTOR * random.nextDouble();
        double b = max * BEGIN_FACTOR;
        if (b < g && g < b + max)
            return (long) (g - b);
        return -1;
    }

    /**
     * Builds a cumulative histogram of source magnitudes in 0.1-wide bins starting at m_min.
     * Returns false when no matching attribute is found, or no part has a value in it.
     */
    private boolean generateMDistribution(VectorLayer vl) {
        //find attr
        Attribute classAttr = null;
        for (Attribute a : vl.attr_descs) {
            if ("class".equalsIgnoreCase(a.name) || "magnitude".equalsIgnoreCase(a.name)) {
                classAttr = a;
                break;
            }
        }
        //cannot find class attribute in this layer
        if (classAttr == null)
            return false;

        //bounds of M values in layer
        m_min = Double.POSITIVE_INFINITY;
        double m_max = Double.NEGATIVE_INFINITY;
        for (VectorObject vo : vl.getParts()) {
            double m = ((Number) Attribute.getValue(vo.params, classAttr)).doubleValue();
            // NaN values are left out when finding the magnitude range.
            if (!Double.isNaN(m)) {
                m_min = m_min < m ? m_min : m;
                m_max = m_max > m ? m_max : m;
            }
        }
        //no M values in layer
        if (m_min > m_max)
            return false;
        //prepare M distribution
        int binCount = (int) (Math.floor((m_max - m_min) / M_STEP)) + 1;
        int[] objectCounts = new int[binCount];
        for (VectorObject vo : vl.getParts()) {
            double m = ((Number) Attribute.getValue(vo.params, classAttr)).doubleValue();
            // A NaN value casts to index 0, so such parts are counted in the first bin and still
            // add to the total.
            int j = (int) Math.floor((m - m_min) / M_STEP);
            objectCounts[j]++;
        }
        M_dist = new int[binCount];
        // The running sum makes the last entry of M_dist equal the part count, which generateM
        // relies on.
        M_dist[0] = objectCounts[0];
        for (int i = 1; i < objectCounts.length; i++) {
            M_dist[i] = objectCounts[i] + M_dist[i - 1];
        }
        return true;
    }

    private Double generateM() {
        int r = (int) Math.floor(number * random.nextDouble());
        int i;
        // Same inverse lookup as generate: with M_dist 2, 2, 3 and number 3, r of 0 or 1 gives bin
        // 0 and r of 2 gives bin 2.
        for (i = 0; i < M_dist.length && r >= M_dist[i]; i++)
            ;

        // Returns the lower edge of the chosen bin, so results are m_min plus whole steps of
        // M_STEP rather than the source values themselves.
        return m_min + i * M_STEP;
    }

    private static boolean DEBUG = true;

    public static void debug(String debug) {
        if (DEBUG)
            System.out.println(debug);
    }

}
