/*
 * Generates a random point layer and adds it to the project. run wraps proceed with onStart, then
 * onFinish or onError on the progress listener. proceed draws each point's time, X, Y and "class"
 * magnitude from the shared static Random. It then builds a VectorLayer from a small metadata
 * element, sets its attribute list, parts and bounds, and hands it to project.addLayer.
 */
package plugins.generation;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.jdom.Element;

import plugins.shared.CommonProcessor;
import plugins.shared.ProgressListener;

import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.RealRect;
import project.data.VectorObject;

public class GenProcessor extends CommonProcessor
{
    private Project project;
    double mmax;
    double width;
    double height;
    double length;
    double number;
    double b;
    double con;

    public GenProcessor(ProgressListener pl, double mmin, double mmax, double width, double height, double length, double number, Project project)
    {
        super(pl);
        this.mmax = mmax;
        b = 0.48d;
        // mmin is not stored; it survives only in con, which together with b sets the low end of
        // generateM's range. With mmin 6 and mmax 14, con = e^3.84 - 1, about 45.5.
        con = Math.exp(b*(mmax-mmin)) - 1d;
        this.width = width;
        this.height = height;
        this.length = length;
        this.number = number;
        this.project = project;
    }

    public void run()
    {
        try
        {
            progressListener.onStart();
            proceed();
            progressListener.onFinish(null);
        } catch (Exception ex)
        {
            progressListener.onError(ex);
        }
    }

    public void proceed()
    {
        debug("Do creation");

        ArrayList<VectorObject> vos = new ArrayList<VectorObject>();
        Attribute cl = Attribute.create(Attribute.ATTR_TYPE.DOUBLE, "class", true);

        // generateT keeps roughly one draw in ten, so there are about ten tries per wanted point.
        // A number of 10000 gives 100,000 tries and close to, but not exactly, 10,000 points.
        for (int i = 0; i < number*MULTIPLE_FACTOR; i++)
        {
            Point p = new Point();
            long t = generateT(length);
            if (t == -1)
                continue;

            p.setT(t);
            p.setX(generate(width));
            p.setY(generate(height));

            // The value is stored under the same Attribute object that later becomes the layer's
            // only attribute description.
            Attribute.addValue(p.params, cl, generateM(mmax, b, con));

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

        // Bounds are the union of every point's bounds; if no point was kept, setBounds receives
        // null.
        RealRect newBounds = null;
        for (VectorObject vo : newLayer.getParts())
        {
            if (newBounds == null)
                newBounds = vo.getBounds();
            else
                newBounds.max(vo.getBounds());
        }
        newLayer.setBounds(newBounds);

        project.addLayer(newLayer);
    }

    private static Random random = new Random();

    private static double generate(double max)
    {
        return max * random.nextDouble();
    }

    private static int MULTIPLE_FACTOR = 10;
    private static int BEGIN_FACTOR = 5;

    // samples over MULTIPLE_FACTOR * max and keeps only values in [BEGIN_FACTOR * max, (BEGIN_FACTOR + 1) * max), shifted to start at 0; -1 otherwise
    private static long generateT(double max) {
        double g = max * MULTIPLE_FACTOR * random.nextDouble();
        double b = max * BEGIN_FACTOR;
        // The accepted window is max wide out of a sampled range of 10 * max, so about one draw in
        // ten is kept; with max 100, g = 537 returns 37.
        if (b < g && g < b+max)
            return (long)(g - b);
        return -1;
    }

    // magnitude from a truncated exponential distribution ending at max
    private static Double generateM(double max, double b, double con)
    {
        double r = random.nextDouble();
        // r = 0 gives max, and r near 1 gives max - ln(1 + con)/b, which is mmin. With max 14, b
        // 0.48 and con about 45.5, r = 0.5 gives 14 - ln(23.8)/0.48, roughly 7.4, so draws cluster
        // near the minimum.
        return max-1d/b*Math.log(1d+r*con);
    }

    private static boolean DEBUG = true;

    public static void debug(String debug)
    {
        if (DEBUG)
            System.out.println(debug);
    }

}
