package plugins.cluster;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

import plugins.rest.RestFrame;
import plugins.shared.CommonProcessor;

import project.Layer;
import project.MapLayer;
import project.Project;
import project.VectorLayer;
import project.data.Attribute;

/**
 * The rest frame with one more choice, the activity map, whose value at an event's place sets the
 * time in which later events are paired with it; with none, every later event is checked. Start
 * runs a ClusterProcessor.
 */
public class ClusterFrame extends RestFrame
{
    private static final String NO_MAP = "none";

    private JComboBox activitySelector;

    public ClusterFrame(JFrame fr, Project project, Layer current)
    {
        super(fr, project, current);
        // The form is built by the superclass constructor, so this replaces its default formula
        // text. The setup call must come after it, because extraPanel exists only once the
        // superclass has laid out its rows.
        radiusLabel.setText("Radius in metres: eps + 1000*r*c*(10^(k-11))^(1/e)");
        $$$setupUI$$$();
    }

    @Override
    protected CommonProcessor createProcessor(VectorLayer layer, Attribute attr, boolean isClass, double a, double b, double c,
            double e, double r, double eps, double minE, double maxE, long t_size, long t_width, long t_gap)
    {
        // Any choice that isn't a MapLayer, which is the "none" entry, passes null, so every later
        // event is checked.
        Object map = activitySelector.getSelectedItem();
        return new ClusterProcessor(progressListener, layer, attr, isClass, a, b, c, e, r, eps, minE, maxE, t_size, t_width, t_gap,
                map instanceof MapLayer ? (MapLayer) map : null, project);
    }

    /**
     * The project's map layers, after the entry for none, which is chosen first.
     */
    private void createUIComponents()
    {
        // Only map layers are offered, so the instanceof test in createProcessor only fails for
        // the none entry.
        Vector<Object> maps = new Vector<Object>(project.getLayersByType(Layer.LayerType.MAP));
        // At index 0 this is what the combo box shows first, so a new window runs without a map.
        maps.add(0, NO_MAP);
        activitySelector = new JComboBox(maps);
    }

    /**
     * Fills the row that the rest frame leaves for it.
     */
    private void $$$setupUI$$$()
    {
        createUIComponents();
        // One row: the label in column 0 and the selector, which may widen, in column 1.
        extraPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Activity map:");
        extraPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        extraPanel.add(activitySelector, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        label1.setLabelFor(activitySelector);
    }
}
