/*
 * Tests the ABC plug-in through its window as a user would, using PluginDriver to build layers
 * from CSV lines, open the window, fill the two limit fields and click Start or View distribution.
 * The fit is taken from the printed lines that start with "ABC calculation:", and the tests
 * compare those texts or parse values and sums from them. Each test disposes the windows it opens.
 */
package plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static plugins.PluginDriver.*;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;

import org.junit.Test;

import project.VectorLayer;

public class ABCTest {
    /** 196 events scattered over 10 by 10 degrees, halving in number with each half unit of class from 8 to 10.5. */
    private static VectorLayer classes() throws Exception {
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        // Sums to 196 events, each count about half the one before.
        int[] counts = {100, 50, 25, 12, 6, 3};
        long seed = 1;
        for (int j = 0; j < counts.length; j++)
            for (int i = 0; i < counts[j]; i++) {
                // One step of a 64-bit linear congruential generator with a fixed seed, so every
                // run builds the same layer.
                seed = seed * 6364136223846793005L + 1442695040888963407L;
                // The top 24 bits taken modulo 10000 and divided by 1000 give coordinates from
                // 0.000 to 9.999.
                double x = (seed >>> 40) % 10000 / 1000.0, y = (seed >>> 20) % 10000 / 1000.0;
                // The header counts in lines.size(), so the first event falls at 1 day and each
                // next one a day later; j = 3 gives the class 8 + 1.5 = 9.5.
                lines.add(x + "," + y + "," + (lines.size() * DAY) + "," + (8 + j * 0.5));
            }
        return points("events", lines.toArray(new String[0]));
    }

    /** The A, B and C lines that a run printed. */
    private static String fit(String printed) {
        // Multiline mode makes ^ and $ match at each line, so each matching line is kept whole and
        // in printed order.
        Matcher m = Pattern.compile("(?m)^ABC calculation: [ABC] = .*$").matcher(printed);
        StringBuilder fit = new StringBuilder();
        while (m.find())
            fit.append(m.group()).append('\n');
        return fit.toString();
    }

    private static double value(String fit, String name) {
        // Captures the token after "name = ", up to the first blank.
        Matcher m = Pattern.compile(name + " = (\\S+)").matcher(fit);
        // On failure the whole fit text is the message, to show what was printed.
        assertTrue(fit, m.find());
        return Double.parseDouble(m.group(1));
    }

    private static String run(JFrame frame, String min, String max) throws Exception {
        onEdt(() -> {
            // Takes the first two formatted fields in window order as the minimum and the maximum.
            List<JFormattedTextField> fields = all(frame, JFormattedTextField.class);
            fields.get(0).setText(min);
            fields.get(1).setText(max);
        });
        return start(frame);
    }

    @Test
    public void startPrintsTheFitAndViewDistributionTheHistogram() throws Exception {
        VectorLayer layer = classes();
        JFrame frame = open(new ABC(), project(layer), layer);
        String fit = fit(start(frame));
        // Fewer events of higher class in every cell: the fit falls with m.
        assertTrue(fit, value(fit, "B") < 0);
        assertTrue(fit, Double.isFinite(value(fit, "A")) && Double.isFinite(value(fit, "C")));
        String histogram = printed(() -> click(frame, "View distribution"));
        frame.dispose();
        // One tab-separated line for each class with its count, equal to the counts the layer was
        // built from.
        assertEquals("8.0\t100\n8.5\t50\n9.0\t25\n9.5\t12\n10.0\t6\n10.5\t3\n", histogram);
    }

    @Test
    public void magnitudeLimitsOnlyNarrowTheRangeAndAnEmptyFieldIsNoLimit() throws Exception {
        VectorLayer layer = classes();
        JFrame frame = open(new ABC(), project(layer), layer);
        String unbounded = run(frame, "", "");
        assertFalse(fit(unbounded).isEmpty());
        // Limits wider than every class, and fields that aren't numbers, must give the same fit as
        // no limits.
        assertEquals(fit(unbounded), fit(run(frame, "7", "12")));
        assertEquals(fit(unbounded), fit(run(frame, "none", " ")));

        String narrow = run(frame, "8.5", "9.5");
        // A minimum above every event's leaves no magnitude to fit.
        assertEquals("", fit(run(frame, "20", "")));
        frame.dispose();
        assertNotEquals(fit(unbounded), fit(narrow));
        // The first normal equation sums the bins' magnitudes: their mean lies within the limits.
        Matcher sums = Pattern.compile("ABC calculation: (\\S+)\\*A \\+ (\\S+)\\*B").matcher(narrow);
        assertTrue(narrow, sums.find());
        // The second coefficient over the first is the mean of the magnitudes used.
        double mean = Double.parseDouble(sums.group(2)) / Double.parseDouble(sums.group(1));
        assertTrue("" + mean, mean >= 8.5 && mean <= 9.5);
    }

    @Test
    public void aLayerWithoutClassOrMagnitudeGivesNoFitEvenAfterOneWithIt() throws Exception {
        VectorLayer classes = classes();
        // Its column is named energy, not class, and it has only three events.
        VectorLayer other = points("other", "x,y,t,energy", "1,1,86400000,5", "2,2,172800000,6", "3,1,259200000,7");
        JFrame first = open(new ABC(), project(classes, other), classes);
        assertFalse(fit(start(first)).isEmpty());
        first.dispose();

        JFrame second = open(new ABC(), project(classes, other), other);
        String printed = start(second);
        second.dispose();
        // Shows that the run reached this layer and still printed no fit.
        assertTrue(printed, printed.contains("Do for other"));
        assertEquals("", fit(printed));
    }

    @Test
    public void aLayerWithoutMagnitudesGivesNoHistogramAndNoFit() throws Exception {
        // Both events have an empty class value.
        VectorLayer layer = points("blank", "x,y,t,class", "1,1,86400000,", "2,2,172800000,");
        JFrame frame = open(new ABC(), project(layer), layer);
        assertEquals("", printed(() -> click(frame, "View distribution")));
        String printed = start(frame);
        frame.dispose();
        assertEquals("", fit(printed));
    }

    @Test
    public void theDeepestLevelOfTheQuadtreeCountsInTheFit() throws Exception {
        // 40 events of classes 8 and 9 that stay in one cell down to the deepest level, and one far from them.
        List<String> lines = new ArrayList<String>();
        lines.add("x,y,t,class");
        for (int i = 0; i < 40; i++)
            lines.add(0.001 * i + "," + 0.001 * i + "," + (i + 1) * DAY + "," + (8 + i % 2));
        lines.add("10,10," + 41 * DAY + ",8");
        VectorLayer layer = points("corner", lines.toArray(new String[0]));
        JFrame frame = open(new ABC(), project(layer), layer);
        String printed = start(frame);
        frame.dispose();
        // Two bins at each of the levels 0 to 4.
        assertTrue(printed, printed.contains("ABC calculation: 10.0*A + "));
    }
}
