/*
 * Builds the dialog for generating a random point layer modeled on one of the project's vector
 * layers. $$$setupUI$$$ first calls createUIComponents to fill a combo box with those layers. It
 * then lays the combo box out above a pair of magnitude spinners, whose models the constructor
 * replaces. startProcessing passes the chosen layer and both magnitudes to a new GenFromProcessor
 * and starts it. stopProcessing stops that processor, or closes the frame when none was started.
 */
package plugins.generationfrom;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import plugins.shared.frames.CommonProgressButtonedFrame;

import project.Layer;
import project.Project;

public class GenFromFrame extends CommonProgressButtonedFrame {
    private JSpinner mminSpinner;
    private JSpinner mmaxSpinner;
    private JPanel clientPanel;
    private JComboBox layerSelector;
    private Layer sel_layer;
    private GenFromProcessor processor;

    public GenFromFrame(JFrame fr, Project project) {
        super(fr, project);
        // project must be set before $$$setupUI$$$, because createUIComponents reads it to list
        // the vector layers.
        this.project = project;
        $$$setupUI$$$();
        addClientFrame(clientPanel);

        // Same magnitude defaults and bounds as GenFrame: 6.0 and 14.0, range 0.1 to 100.0, step
        // 0.1.
        SpinnerNumberModel spinnerMnModel = new SpinnerNumberModel(6.0d, 0.1d, 100.0d, 0.1d);
        mminSpinner.setModel(spinnerMnModel);

        SpinnerNumberModel spinnerMxModel = new SpinnerNumberModel(14d, 0.1d, 100.0d, 0.1d);
        mmaxSpinner.setModel(spinnerMxModel);
    }

    /**
     * Does nothing while no layer is chosen, as when the project has no vector layers: the
     * processor casts the layer and reads its bounds right away.
     */
    public void startProcessing() {
        if (layerSelector.getSelectedItem() == null)
            return;
        // The chosen item is cast to Layer here, and GenFromProcessor casts it further to
        // VectorLayer.
        processor = new GenFromProcessor(
                progressListener,
                (Layer) layerSelector.getSelectedItem(),
                ((Number) (mminSpinner.getValue())).doubleValue(),
                ((Number) (mmaxSpinner.getValue())).doubleValue(),
                project
        );
        processor.start();
    }

    public void stopProcessing() {
        // Before any start the cancel action closes the inherited frame; afterwards it only asks
        // the current processor to stop.
        if (processor != null)
            processor.stopProcessing();
        else
            frame.dispose();
    }

    private void createUIComponents() {
        // The combo box gets an array copy of the project's vector layers at build time, so layers
        // added later do not appear.
        layerSelector = new JComboBox<>(project.getLayersByType(Layer.LayerType.VECTOR).toArray());
        layerSelector.setSelectedItem(sel_layer);
    }

    private void $$$setupUI$$$() {
        // Runs first so layerSelector exists before it is added to row 0 of the panel.
        createUIComponents();
        JPanel panel = new JPanel();
        clientPanel = panel;
        // Three rows: the layer selector, the magnitude range, and a vertical spacer that absorbs
        // spare height.
        panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer = new Spacer();
        panel.add(spacer, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final Container rangePanel = new JPanel();
        rangePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(rangePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Container minPanel = new JPanel();
        minPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rangePanel.add(minPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Magn MIN:");
        minPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(28, 14), null));
        final JSpinner spinner1 = new JSpinner();
        mminSpinner = spinner1;
        minPanel.add(spinner1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Container maxPanel = new JPanel();
        maxPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rangePanel.add(maxPanel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Magn MAX:");
        maxPanel.add(label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner2 = new JSpinner();
        mmaxSpinner = spinner2;
        maxPanel.add(spinner2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // The selector fills row 0 horizontally and may grow in width only.
        panel.add(layerSelector, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        label1.setLabelFor(mminSpinner);
        label2.setLabelFor(mmaxSpinner);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return clientPanel;
    }
}
