/*
 * Builds the form for a space-time clustering run and turns its values into a processor. The
 * constructor calls $$$setupUI$$$, which first runs createUIComponents to fill the layer and
 * attribute lists, then lays out the rows; only after that can the spinner models be set. Choosing
 * another layer reaches itemStateChanged, which refills the attribute list. startProcessing reads
 * every field, passes the values to the overridable createProcessor and starts the result;
 * stopProcessing either stops that processor or closes the window. A subclass adds its own
 * controls to extraPanel and can change radiusLabel.
 */
package plugins.rest;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import plugins.shared.CommonProcessor;
import plugins.shared.frames.CommonProgressButtonedFrame;
import plugins.shared.util.DateEditor;

import project.Layer;
import project.Project;
import project.VectorLayer;
import project.data.Attribute;

/**
 * Frame for grouping the events of a vector layer into clusters of events close in space and time.
 * Collects the layer, the attribute read as each event's strength, the radius, the limits on the
 * strength difference and the spans of time, then runs a RestProcessor in the background.
 */
public class RestFrame extends CommonProgressButtonedFrame implements ItemListener {
    /**
     * Milliseconds in a day, 86,400,000; the long suffix keeps the spans below in long arithmetic,
     * since 30 days is 2,592,000,000 ms, more than an int holds.
     */
    private static final long DAY = 24 * 3600 * 1000l;

    /**
     * Root of the form: handed to addClientFrame and returned by $$$getRootComponent$$$.
     */
    private JPanel clientPanel;
    /**
     * Holds the project's vector layers as VectorLayer objects; attrSelector holds the chosen
     * layer's Attribute objects, and both are cast back in startProcessing.
     */
    private JComboBox layerSelector;
    private JComboBox attrSelector;
    /**
     * Selected by default: the attribute's value is then taken as the class k itself, otherwise as
     * m in k = a + b*m.
     */
    private JCheckBox isClassBox;
    private JSpinner aSpinner;
    private JSpinner bSpinner;
    private JSpinner cSpinner;
    private JSpinner eSpinner;
    private JSpinner rSpinner;
    private JSpinner epsSpinner;
    private JFormattedTextField minEText;
    /**
     * Free text rather than a spinner so that an empty field can mean no limit; limit() reads both
     * fields.
     */
    private JFormattedTextField maxEText;
    /**
     * These three hold Date values whose getTime() is a span in milliseconds, not a moment.
     */
    private JSpinner tSizeSpinner;
    private JSpinner tWidthSpinner;
    private JSpinner tGapSpinner;
    /** Shows the radius that c, e, r and eps make. */
    protected JLabel radiusLabel;
    /** An empty row at the foot of the form, for a frame that builds on this one. */
    protected JPanel extraPanel;

    /**
     * Read by createUIComponents to preselect the layer, so it must be set before $$$setupUI$$$
     * runs.
     */
    private Layer sel_layer;

    /**
     * Null until the first Start; stopProcessing uses this to choose between stopping a run and
     * closing the window.
     */
    private CommonProcessor processor;

    public RestFrame(JFrame fr, Project project, Layer current) {
        super(fr, project);
        this.project = project;
        this.sel_layer = current;
        // Creates every spinner and clientPanel, so it has to come before addClientFrame and
        // before the setModel calls below, which would otherwise meet null fields.
        $$$setupUI$$$();
        addClientFrame(clientPanel);

        // k = a + b*m turns a magnitude m into the energy class k when the attribute isn't the class.
        aSpinner.setModel(new SpinnerNumberModel(4d, -100d, 100d, 0.1d));
        // Each model is value, minimum, maximum, step; the spinner keeps entries inside these
        // ranges.
        bSpinner.setModel(new SpinnerNumberModel(1.8d, -100d, 100d, 0.1d));
        cSpinner.setModel(new SpinnerNumberModel(1d, 0d, 1e6d, 0.1d));
        // The lower bound 0.1 keeps e away from zero, as the radius raises a value to the power
        // 1/e.
        eSpinner.setModel(new SpinnerNumberModel(3d, 0.1d, 100d, 0.1d));
        rSpinner.setModel(new SpinnerNumberModel(1d, 0d, 1e6d, 0.1d));
        // eps is a distance in metres added to the radius, stepped by 100 m and zero by default.
        epsSpinner.setModel(new SpinnerNumberModel(0d, 0d, 1e6d, 100d));
        // Defaults: 10 days is a value of 864,000,000 ms and 30 days is 2,592,000,000 ms.
        setSpan(tSizeSpinner, 10 * DAY);
        setSpan(tWidthSpinner, 30 * DAY);
        setSpan(tGapSpinner, 30 * DAY);
    }

    /** A span of time is entered as a Date whose getTime() is the span, as in GenFrame. */
    private static void setSpan(JSpinner spinner, long millis) {
        // A fresh date model replaces the number model, and the editor is set after it so that it
        // shows this model's values.
        spinner.setModel(new SpinnerDateModel());
        spinner.setEditor(new DateEditor(spinner));
        // A Date built from the span itself, so that span() later gets back exactly this many
        // milliseconds.
        spinner.setValue(new Date(millis));
    }

    public void startProcessing() {
        // The arguments follow createProcessor's order; a subclass that overrides createProcessor
        // receives exactly these values.
        processor = createProcessor((VectorLayer) layerSelector.getSelectedItem(), (Attribute) attrSelector.getSelectedItem(),
                isClassBox.isSelected(), number(aSpinner), number(bSpinner), number(cSpinner), number(eSpinner), number(rSpinner),
                number(epsSpinner), limit(minEText, Double.MIN_VALUE), limit(maxEText, Double.MAX_VALUE),
                span(tSizeSpinner), span(tWidthSpinner), span(tGapSpinner));
        // The processor is kept in the field so that stopProcessing can reach the running one.
        processor.start();
    }

    /** Makes the processor that Start runs, from the values in the form. */
    protected CommonProcessor createProcessor(VectorLayer layer, Attribute attr, boolean isClass, double a, double b, double c,
            double e, double r, double eps, double minE, double maxE, long t_size, long t_width, long t_gap) {
        // The base form always makes a RestProcessor; an override can build another processor from
        // the same values plus its own controls.
        return new RestProcessor(progressListener, layer, attr, isClass, a, b, c, e, r, eps, minE, maxE, t_size, t_width, t_gap, project);
    }

    /**
     * Before any Start this closes the window. The field is never cleared in this class, so after
     * the first Start a call always goes to the last processor and the window stays open.
     */
    public void stopProcessing() {
        if (processor != null)
            processor.stopProcessing();
        else
            frame.dispose();
    }

    private static double number(JSpinner spinner) {
        // SpinnerNumberModel hands out boxed numbers, so the cast to Number and doubleValue work
        // whatever boxed type the spinner holds.
        return ((Number) spinner.getValue()).doubleValue();
    }

    private static long span(JSpinner spinner) {
        // Epoch milliseconds of the stored Date, which setSpan made equal to the span; for the
        // default 10 days this gives 864,000,000.
        return ((Date) spinner.getValue()).getTime();
    }

    /** An empty field, or one that isn't a number, means no limit and gives the processor's marker for it. */
    private static double limit(JFormattedTextField field, double none) {
        // Trimming makes a field of only blanks count as empty.
        String double_for_parse = field.getText().trim();
        try {
            // For example "8.5" gives 8.5, while "none" throws NumberFormatException, which is
            // swallowed so the method falls through to the no-limit value.
            if (double_for_parse.length() > 0)
                return Double.parseDouble(double_for_parse);
        } catch (NumberFormatException ex) {}
        return none;
    }

    /**
     * Swing sends one event for the item deselected and one for the item selected, so the list is
     * rebuilt twice per change; clearing it first keeps the result the same.
     */
    public void itemStateChanged(ItemEvent event) {
        listAttributes();
    }

    /** Offers the attributes of the chosen layer. */
    private void listAttributes() {
        // Cleared first so that attributes of the previous layer don't stay in the list.
        attrSelector.removeAllItems();
        // Null when the project has no vector layer, and the attribute list then stays empty.
        VectorLayer vl = (VectorLayer) layerSelector.getSelectedItem();
        if (vl != null)
            for (Attribute a : vl.attr_descs)
                attrSelector.addItem(a);
    }

    private void createUIComponents() {
        // A snapshot of the vector layers when the window opens; layers added to the project later
        // don't show here.
        layerSelector = new JComboBox(project.getLayersByType(Layer.LayerType.VECTOR).toArray());
        // JComboBox ignores an item that isn't in its list, so a current layer that isn't one of
        // these vector layers leaves the first entry selected.
        if (sel_layer != null)
            layerSelector.setSelectedItem(sel_layer);
        // The listener is added only after the preselection, so no event fires while attrSelector
        // is still null; the attribute list is then filled directly below.
        layerSelector.addItemListener(this);
        attrSelector = new JComboBox();
        listAttributes();
    }

    /**
     * The layer in rows 0 and 1, the attribute in row 2, the radius in rows 3 and 4, the limits on
     * the strength difference in row 5, the spans of time in row 6, the row for a subclass in 7 and a
     * spacer in row 8.
     */
    private void $$$setupUI$$$() {
        // Must come first, since the rows below add the two combo boxes it creates.
        createUIComponents();
        final JPanel panel1 = new JPanel();
        clientPanel = panel1;
        panel1.setLayout(new GridLayoutManager(9, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("Analyze layer:");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Horizontal size policy 2 is SIZEPOLICY_CAN_GROW, so the combo box may widen but doesn't
        // ask for spare width.
        panel1.add(layerSelector, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 2, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Strength attribute:");
        panel2.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // A preferred width of 120 pixels; -1 leaves the height to the component.
        panel2.add(attrSelector, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(120, -1), null));
        final JCheckBox checkBox1 = new JCheckBox();
        isClassBox = checkBox1;
        checkBox1.setText("is the class k (else k = a + b*m)");
        checkBox1.setSelected(true);
        panel2.add(checkBox1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        // Kept in a field so that a subclass can replace the formula text, as ClusterFrame does.
        radiusLabel = label3;
        label3.setText("Radius in metres: eps + r*c*(10^k)^(1/e)");
        panel1.add(label3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        // Twelve columns for six label and spinner pairs, at columns 0, 2, 4, 6, 8 and 10 with
        // each spinner one column to the right of its label.
        panel3.setLayout(new GridLayoutManager(1, 12, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        aSpinner = addSpinner(panel3, 0, "a:");
        bSpinner = addSpinner(panel3, 2, "b:");
        cSpinner = addSpinner(panel3, 4, "c:");
        eSpinner = addSpinner(panel3, 6, "e:");
        rSpinner = addSpinner(panel3, 8, "r:");
        epsSpinner = addSpinner(panel3, 10, "eps:");
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel4, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Later less earlier, minimum:");
        panel4.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField1 = new JFormattedTextField();
        minEText = formattedTextField1;
        panel4.add(formattedTextField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, -1), null));
        final JLabel label5 = new JLabel();
        label5.setText("maximum:");
        panel4.add(label5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JFormattedTextField formattedTextField2 = new JFormattedTextField();
        maxEText = formattedTextField2;
        panel4.add(formattedTextField2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(80, -1), null));
        final JPanel panel5 = new JPanel();
        // Six columns for the three pairs placed by addSpinner at columns 0, 2 and 4.
        panel5.setLayout(new GridLayoutManager(1, 6, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel5, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        tSizeSpinner = addSpinner(panel5, 0, "Pairs reach back:");
        tWidthSpinner = addSpinner(panel5, 2, "Window:");
        tGapSpinner = addSpinner(panel5, 4, "Step:");
        // Left without a layout here; a subclass sets its own layout before adding to it.
        extraPanel = new JPanel();
        // Vertically it may only shrink, so an unused extraPanel takes no spare height.
        panel1.add(extraPanel, new GridConstraints(7, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer1 = new Spacer();
        // Vertical size policy 6 is CAN_GROW and WANT_GROW, so the spacer takes all spare height
        // and keeps the rows at the top.
        panel1.add(spacer1, new GridConstraints(8, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
    }

    /** A label in the given column of the panel and a spinner in the next one. */
    private static JSpinner addSpinner(JPanel panel, int column, String text) {
        final JLabel label = new JLabel();
        label.setText(text);
        panel.add(label, new GridConstraints(0, column, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner = new JSpinner();
        // Horizontal size policy 6 is CAN_GROW with WANT_GROW, so spinners share the row's spare
        // width.
        panel.add(spinner, new GridConstraints(0, column + 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Links the label to its spinner for accessibility and keyboard focus.
        label.setLabelFor(spinner);
        return spinner;
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return clientPanel;
    }
}
