/*
 * Checks the Stop button of every plug-in window in two cases: clicked before Start, it must close
 * the window, and clicked during a long run, it must end that run. In the second case the progress
 * text must read "Done" within the 3000 ms given to awaitEnd, and the project must keep only its
 * input layer.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

import project.Layer;
import project.Project;
import project.VectorLayer;

public class StopTest {

    @Test
    public void stopBeforeStartClosesEachWindow() throws Exception {
        VectorLayer layer = RestTest.group();
        Project project = project(layer);
        // All five plug-ins share one project and layer, but each gets its own window, which must
        // be displayable until Stop is clicked.
        for (GPPlugin plugin : new GPPlugin[]{new ABC(), new Cluster(), new Generation(), new GenerationFrom(), new Rest()}) {
            JFrame frame = open(plugin, project, layer);
            assertTrue(frame.isDisplayable());
            click(frame, "Stop");
            assertFalse(plugin.getName(), frame.isDisplayable());
        }
    }

    /** On 20000 events a minute apart at one place, where every pair is close, the run outlasts the wait. */
    private static void stopsRunning(GPPlugin plugin) throws Exception {
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        // Every point has the same coordinates, and times run over 19999 minutes, about 13.9 days.
        for (int i = 0; i < 20000; i++)
            lines.add("150.0,45.0," + (RestTest.T0 + i * 60000L) + ",10");
        VectorLayer layer = points("swarm", lines.toArray(new String[0]));
        Project project = project(layer);
        JFrame frame = open(plugin, project, layer);
        click(frame, "Start");
        // The pause gives the run time to start, so that Stop arrives while it is still
        // processing.
        Thread.sleep(200);
        click(frame, "Stop");
        assertEquals("Done", awaitEnd(frame, 3000));
        frame.dispose();
        // The stopped run must not have added a cluster layer.
        assertEquals(1, project.getLayersByType(Layer.LayerType.VECTOR).size());
    }

    @Test
    public void stopEndsARunningRestAnalysis() throws Exception {
        stopsRunning(new Rest());
    }

    @Test
    public void stopEndsARunningClusterAnalysis() throws Exception {
        stopsRunning(new Cluster());
    }
}
