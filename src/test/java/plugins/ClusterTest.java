/*
 * Runs the Cluster plug-in twice on the same window, first with no activity map, which is the
 * entry chosen when the window opens, and then with a map chosen in the third combo box. The
 * printed summary shows that the map's activity shortens the pairing time so far that the two
 * close events are no longer paired. The second test reuses RestTest's check that points without
 * time are refused.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

import project.Layer;
import project.MapLayer;
import project.Project;
import project.VectorLayer;

public class ClusterTest {

    @Test
    public void theActivityMapLimitsTheTimeInWhichEventsArePaired() throws Exception {
        // Two events 200 m apart and 30 days apart, far from two others.
        long t0 = RestTest.T0;
        VectorLayer layer = points("test", "x,y,z,t,class",
                "150.0,45.0,10000," + t0 + ",12",
                "150.0,45.0018,10000," + (t0 + 30 * DAY) + ",10",
                "153.0,47.0,," + (t0 + 5 * DAY) + ",11",
                "147.0,43.0,," + (t0 + 60 * DAY) + ",9");
        // At an activity of 1e8 later events are paired within two and a half days.
        MapLayer map = grid("activity", "149 44 151 46", "1e8 1e8", "1e8 1e8");
        Project project = project(layer, map);
        JFrame frame = open(new Cluster(), project, layer);
        String printed = start(frame);
        assertTrue(printed, printed.contains("We have: 1 clusters with medium size 2.0 and max size 2"));
        assertEquals(RestTest.clusterLayers(2), added(project, 1));
        assertEquals(2, layer(project, "Cluster size 2 from test").getParts().size());

        // The third combo box in window order, after the layer and attribute lists, is the
        // activity map selector.
        onEdt(() -> all(frame, JComboBox.class).get(2).setSelectedItem(map));
        printed = start(frame);
        frame.dispose();
        // The two events are 30 days apart, well beyond two and a half days, so no pair is left.
        assertTrue(printed, printed.contains("There are no clusters!"));
        assertEquals(12, project.getLayersByType(Layer.LayerType.VECTOR).size());
    }

    @Test
    public void pointsWithoutTimeArentAnalyzed() throws Exception {
        RestTest.timeIsNeeded(new Cluster());
    }
}
