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

    @Test
    public void startSpreadsTriesOverTheSourcesCellsAndMagnitudeBins() throws Exception {
        // 60 events in two 0.1 degree cells of the source's grid, with classes in the bins 9.0 and 9.5.
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        for (int i = 0; i < 30; i++) {
            lines.add("10.0" + i % 10 + ",20.0" + i % 7 + "," + (i + 1) * DAY + ",9.0" + i % 5);
            lines.add("10.3" + i % 10 + ",20.1" + i % 7 + "," + (i + 40) * DAY + ",9.5");
        }
        VectorLayer source = points("source", lines.toArray(new String[0]));
        Project project = project(source);
        JFrame frame = open(new GenerationFrom(), project, null);
        onEdt(() -> all(frame, JComboBox.class).get(0).setSelectedItem(source));
        start(frame);
        frame.dispose();

        VectorLayer made = layer(project, "New random layer");
        assertEquals(60, made.getParts().size(), 30);
        Attribute cl = made.attr_descs.get(0);
        for (VectorObject vo : made.getParts()) {
            Point p = (Point) vo;
            int cellX = (int) Math.floor((p.getX() - 10.0) / 0.1);
            int cellY = (int) Math.floor((p.getY() - 20.0) / 0.1);
            assertTrue(cellX + "," + cellY, cellX == 0 && cellY == 0 || cellX == 3 && cellY == 1);
            double m = ((Number) Attribute.getValue(p.params, cl)).doubleValue();
            assertTrue("" + m, Math.abs(m - 9.0) < 1e-9 || Math.abs(m - 9.5) < 1e-9);
            assertTrue(p.getT() >= 0 && p.getT() < source.getBounds().getLength());
        }
    }
}
