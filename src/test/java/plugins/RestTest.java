package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;

import org.junit.Test;

import project.Layer;
import project.Project;
import project.VectorLayer;

public class RestTest {
    /**
     * Base time in milliseconds; every event time in these tests is an offset from it.
     */
    static final long T0 = 1500000000000L;

    /**
     * A class 12 event and four weaker ones after it, each within 300 m and hours of it, among
     * events a degree or more apart.
     */
    static VectorLayer group() throws Exception {
        // Two rows leave z empty, so those points have no depth; one of them is inside the group
        // and still joins its cluster.
        return points("test", "x,y,z,t,class",
                "150.0,45.0,10000," + T0 + ",12",
                "150.002,45.001,10500," + (T0 + 3600000) + ",11",
                "149.998,45.0,9800," + (T0 + 2 * 3600000) + ",10.5",
                "150.001,44.999,," + (T0 + 3 * 3600000) + ",10",
                "150.0,45.002,10200," + (T0 + 4 * 3600000) + ",9.5",
                "152.0,47.0,5000," + (T0 - 20 * DAY) + ",11",
                "148.0,43.0,5000," + (T0 + 2 * DAY) + ",10",
                "151.0,42.0,," + (T0 + 40 * DAY) + ",9",
                "147.0,46.5,8000," + (T0 + 90 * DAY) + ",10.5");
    }

    /**
     * Expected names of the layers one run adds: one for each size 2 to 11, even an empty one,
     * then the biggest cluster's. clusterLayers(5) gives 11 names, the last "Big cluster size 5
     * from test".
     */
    static List<String> clusterLayers(int biggest) {
        List<String> names = new ArrayList<String>();
        for (int i = 2; i < 12; i++)
            names.add("Cluster size " + i + " from test");
        names.add("Big cluster size " + biggest + " from test");
        return names;
    }

    /** The plug-in, on events without t, says so and adds no layer. */
    static void timeIsNeeded(GPPlugin plugin) throws Exception {
        VectorLayer layer = points("test", "x,y,class", "150.0,45.0,12", "150.001,45.0,10");
        Project project = project(layer);
        JFrame frame = open(plugin, project, layer);
        String printed = start(frame);
        frame.dispose();
        assertTrue(printed, printed.contains("T isn't defined, can't proceed"));
        // Only the input layer is left, so the refused run added nothing.
        assertEquals(1, project.getLayersByType(Layer.LayerType.VECTOR).size());
    }

    /**
     * Types the lower and upper limits on the strength difference and starts a run, returning what
     * it printed.
     */
    private static String run(JFrame frame, String minE, String maxE) throws Exception {
        onEdt(() -> {
            List<JFormattedTextField> fields = all(frame, JFormattedTextField.class);
            // The spinners' editors come first, the three spans last: the limits stand before them.
            fields.get(fields.size() - 5).setText(minE);
            fields.get(fields.size() - 4).setText(maxE);
        });
        return start(frame);
    }

    @Test
    public void startFindsTheGroupAsOneClusterOfItsSize() throws Exception {
        VectorLayer layer = group();
        Project project = project(layer);
        JFrame frame = open(new Rest(), project, layer);
        String printed = start(frame);
        frame.dispose();

        // One cluster of the five group events; the events a degree or more away join none.
        assertTrue(printed, printed.contains("We have: 1 clusters with medium size 5.0 and max size 5"));
        assertEquals(clusterLayers(5), added(project, 1));
        for (int i = 2; i < 12; i++)
            assertEquals(i == 5 ? 5 : 0, layer(project, "Cluster size " + i + " from test").getParts().size());
        VectorLayer biggest = layer(project, "Big cluster size 5 from test");
        assertEquals(5, biggest.getParts().size());
        // The cluster's x runs from 149.998 to 150.002, a width of 0.004 degrees, so no distant
        // event got in.
        assertTrue(biggest.getBounds().getWidth() < 0.01);
    }

    @Test
    public void limitsOnTheStrengthDifferenceChooseThePairs() throws Exception {
        VectorLayer layer = group();
        Project project = project(layer);
        JFrame frame = open(new Rest(), project, layer);
        // Every later event of the group is weaker than the earlier ones.
        String printed = run(frame, "0", "");
        assertTrue(printed, printed.contains("There are no clusters!"));
        // No cluster means no layer beyond the input one.
        assertEquals(1, project.getLayersByType(Layer.LayerType.VECTOR).size());
        // At least 1.6 weaker than the event it is paired with: only classes 10 and 9.5 join the 12.
        run(frame, "", "-1.6");
        frame.dispose();
        // The first run added nothing, so these layers are the second run's; the biggest holds the
        // 12 and its two partners.
        assertEquals(clusterLayers(3), added(project, 1));
    }

    @Test
    public void eventsSharingATimeOrEndingTheSpanAreClustered() throws Exception {
        // Two events at one time, and a pair 50 days later, past the first 30 day window.
        VectorLayer layer = points("test", "x,y,t,class",
                "150.0,45.0," + T0 + ",12",
                "150.001,45.0," + T0 + ",10",
                "140.0,40.0," + (T0 + 50 * DAY) + ",11",
                "140.001,40.0," + (T0 + 50 * DAY + 3600000) + ",10");
        JFrame frame = open(new Rest(), project(layer), layer);
        String printed = start(frame);
        frame.dispose();
        // The pair sharing T0 and the pair 50 days later each form a cluster of two.
        assertTrue(printed, printed.contains("We have: 2 clusters with medium size 2.0 and max size 2"));
    }

    @Test
    public void pointsWithoutTimeArentAnalyzed() throws Exception {
        timeIsNeeded(new Rest());
    }
}
