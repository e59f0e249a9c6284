/*
 * Runs the Generation plug-in with its default values on an empty project and checks the single
 * layer it adds. The layer must have about 10000 points, each within 0 to 10 in x and y, a time
 * within a year and a class from 6 to 14.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import javax.swing.JFrame;

import org.junit.Test;

import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.VectorObject;

public class GenerationTest {

    @Test
    public void startAddsAboutNumberPointsWithinTheChosenRanges() throws Exception {
        Project project = project();
        JFrame frame = open(new Generation(), project, null);
        start(frame);
        frame.dispose();

        // The project started with no vector layers, so the run added exactly one.
        assertEquals("[New random layer]", added(project, 0).toString());
        VectorLayer layer = layer(project, "New random layer");
        // 10000 points are asked for, each of ten times as many tries kept with a chance of 1 in 10.
        assertEquals(10000, layer.getParts().size(), 500);
        Attribute cl = layer.attr_descs.get(0);
        assertEquals("class", cl.name);
        for (VectorObject vo : layer.getParts()) {
            Point p = (Point) vo;
            assertTrue(p.getX() >= 0 && p.getX() <= 10 && p.getY() >= 0 && p.getY() <= 10);
            assertTrue(p.getT() >= 0 && p.getT() < 365 * DAY);
            double m = ((Number) Attribute.getValue(p.params, cl)).doubleValue();
            assertTrue(m >= 6 && m <= 14);
        }
        // A width above 9 shows the points spread over nearly the whole 0 to 10 range.
        assertTrue(layer.getBounds().getWidth() > 9);
    }
}
