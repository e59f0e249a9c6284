/*
 * Tests the GenerationFrom plug-in, which makes a random layer from a source layer. generate opens
 * the window with no current layer, picks the source in the first combo box, starts and returns
 * the layer named New random layer. The tests check that every generated point lies in a 0.1
 * degree cell that held source events, has a class on the source's half-unit bins and has a time
 * within the source's time span.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.Test;

import project.Project;
import project.VectorLayer;
import project.data.Attribute;
import project.data.Point;
import project.data.VectorObject;

public class GenerationFromTest {

    /** Chooses the source in the window, starts, and returns the layer that the run added. */
    private static VectorLayer generate(VectorLayer source) throws Exception {
        Project project = project(source);
        JFrame frame = open(new GenerationFrom(), project, null);
        // The first combo box in window order is taken to be the source selector.
        onEdt(() -> all(frame, JComboBox.class).get(0).setSelectedItem(source));
        start(frame);
        frame.dispose();
        return layer(project, "New random layer");
    }

    @Test
    public void startSpreadsTriesOverTheSourcesCellsAndMagnitudeBins() throws Exception {
        // 60 events in two 0.1 degree cells of the source's grid, with classes in the bins 9.0 and 9.5.
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        for (int i = 0; i < 30; i++) {
            // The first group lies at x 10.00 to 10.09 and y 20.00 to 20.06 with classes 9.00 to
            // 9.04; the second at x 10.30 to 10.39 and y 20.10 to 20.16 with class 9.5. This puts
            // them in cells (0,0) and (3,1).
            lines.add("10.0" + i % 10 + ",20.0" + i % 7 + "," + (i + 1) * DAY + ",9.0" + i % 5);
            lines.add("10.3" + i % 10 + ",20.1" + i % 7 + "," + (i + 40) * DAY + ",9.5");
        }
        VectorLayer source = points("source", lines.toArray(new String[0]));
        VectorLayer made = generate(source);
        // Allows from 30 to 90 points around the 60 source events.
        assertEquals(60, made.getParts().size(), 30);
        Attribute cl = made.attr_descs.get(0);
        for (VectorObject vo : made.getParts()) {
            Point p = (Point) vo;
            int cellX = (int) Math.floor((p.getX() - 10.0) / 0.1);
            int cellY = (int) Math.floor((p.getY() - 20.0) / 0.1);
            assertTrue(cellX + "," + cellY, cellX == 0 && cellY == 0 || cellX == 3 && cellY == 1);
            double m = ((Number) Attribute.getValue(p.params, cl)).doubleValue();
            // Classes 9.01 to 9.04 fall into the 9.0 bin, and a point takes its bin's value, not
            // the source's own class.
            assertTrue("" + m, Math.abs(m - 9.0) < 1e-9 || Math.abs(m - 9.5) < 1e-9);
            // Times run from zero up to the length of the source's time bounds.
            assertTrue(p.getT() >= 0 && p.getT() < source.getBounds().getLength());
        }
    }

    @Test
    public void aFewEventsSpreadWideGiveOnlyTheirCellsAndBins() throws Exception {
        // 21 events on the diagonal of a 21 by 21 grid of cells, with classes 8 to 18 half a unit apart.
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        for (int i = 0; i < 21; i++) {
            // Each event after the first sits 0.05 inside cell i, for example i = 3 gives an
            // offset of 0.35 and cell 3, so no event lies on a cell edge.
            double offset = i == 0 ? 0 : 0.1 * i + 0.05;
            lines.add((10.0 + offset) + "," + (20.0 + offset) + "," + (i + 1) * DAY + "," + (8 + 0.5 * i));
        }
        VectorLayer made = generate(points("source", lines.toArray(new String[0])));
        assertTrue(made.getParts().size() > 0);
        Attribute cl = made.attr_descs.get(0);
        for (VectorObject vo : made.getParts()) {
            Point p = (Point) vo;
            int cellX = (int) Math.floor((p.getX() - 10.0) / 0.1);
            int cellY = (int) Math.floor((p.getY() - 20.0) / 0.1);
            assertEquals(cellX, cellY);
            double m = ((Number) Attribute.getValue(p.params, cl)).doubleValue();
            // (m - 8) / 0.1 rounded to a multiple of 5 means m is 8 plus a whole number of half
            // units; 9.5 gives 15.
            assertEquals("" + m, 0, Math.round((m - 8.0) / 0.1) % 5);
        }
    }

    @Test
    public void aSourceWithoutMagnitudesGivesAnEmptyLayer() throws Exception {
        VectorLayer made = generate(points("blank", "x,y,t,class", "1,1,86400000,", "2,2,172800000,"));
        assertEquals(0, made.getParts().size());
    }
}
