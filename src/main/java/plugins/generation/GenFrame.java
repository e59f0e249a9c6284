/*
 * Builds the dialog that collects settings for a random point layer and starts a GenProcessor with
 * them. The constructor first calls $$$setupUI$$$, which creates the client panel and six spinners
 * in a four-row grid. It then replaces each spinner's model with the defaults and bounds used
 * here. startProcessing reads every spinner once and starts a new processor with the inherited
 * progressListener and the project. stopProcessing stops that processor, or closes the frame if
 * none was started.
 */
package plugins.generation;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

import plugins.shared.frames.CommonProgressButtonedFrame;
import plugins.shared.util.DateEditor;

import project.Project;

public class GenFrame extends CommonProgressButtonedFrame
{
    /**
     * Lower and upper magnitude bounds; GenProcessor draws each point's "class" value between
     * them.
     */
    private JSpinner mminSpinner;
    private JSpinner mmaxSpinner;
    /**
     * Extent of the generated area: X is drawn in [0, width) and Y in [0, height).
     */
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    /**
     * Holds a Date whose millisecond count since the epoch is used as a time span, not as a
     * calendar date.
     */
    private JSpinner lengthSpinner;
    /**
     * Target point count. It is passed on as a double, and the processor makes about ten sampling
     * tries for each point it wants.
     */
    private JSpinner numberSpinner;
    private JPanel clientPanel;
    /**
     * Null until startProcessing runs; stopProcessing checks it to choose between stopping work
     * and closing the frame.
     */
    private GenProcessor processor;

    public GenFrame(JFrame fr, Project project)
    {
        super(fr, project);
        this.project = project;
        // Must run before addClientFrame and before any setModel call, because it is what assigns
        // clientPanel and every spinner field; until then they are null.
        $$$setupUI$$$();
        addClientFrame(clientPanel);

        // Magnitude minimum: default 6.0, range 0.1 to 100.0, step 0.1; the maximum below uses the
        // same range with default 14.
        SpinnerNumberModel spinnerMnModel = new SpinnerNumberModel(6.0d, 0.1d, 100.0d, 0.1d);
        mminSpinner.setModel(spinnerMnModel);

        SpinnerNumberModel spinnerMxModel = new SpinnerNumberModel(14d, 0.1d, 100.0d, 0.1d);
        mmaxSpinner.setModel(spinnerMxModel);

        // Width and height use a finer step of 0.01, with default 10 and range 0.01 to 100.
        SpinnerNumberModel spinnerWModel = new SpinnerNumberModel(10d, 0.01d, 100.0d, 0.01d);
        widthSpinner.setModel(spinnerWModel);

        SpinnerNumberModel spinnerHModel = new SpinnerNumberModel(10d, 0.01d, 100.0d, 0.01d);
        heightSpinner.setModel(spinnerHModel);

        SpinnerDateModel spinnerDModel = new SpinnerDateModel();
        lengthSpinner.setModel(spinnerDModel);
        lengthSpinner.setEditor(new DateEditor(lengthSpinner));
        // 365 * 24 * 3600 is evaluated as an int, 31,536,000, and the long literal 1000l lifts the
        // product to 31,536,000,000 ms. The default length is therefore 365 days counted from the
        // epoch.
        lengthSpinner.setValue(new Date(365 * 24 * 3600 * 1000l));

        // Number of points: default 10000, range 1 to 1,000,000, step 1.
        SpinnerNumberModel spinnerNModel = new SpinnerNumberModel(10000d, 1d, 1000000d, 1);
        numberSpinner.setModel(spinnerNModel);
    }

    public void startProcessing()
    {
        // Each spinner is read once here, so later edits do not reach a running processor; getTime
        // turns the length date into milliseconds.
        processor = new GenProcessor(
                progressListener,
                ((Number) (mminSpinner.getValue())).doubleValue(),
                ((Number) (mmaxSpinner.getValue())).doubleValue(),
                ((Number) (widthSpinner.getValue())).doubleValue(),
                ((Number) (heightSpinner.getValue())).doubleValue(),
                ((Date) (lengthSpinner.getValue())).getTime(),
                ((Number) (numberSpinner.getValue())).doubleValue(),
                project
        );
        processor.start();
    }

    public void stopProcessing()
    {
        // Before any start, the cancel action closes the inherited frame instead. After a start it
        // only asks the latest processor to stop, and a second start replaces the stored
        // reference.
        if (processor != null)
            processor.stopProcessing();
        else
            frame.dispose();
    }


    /**
     * Builds clientPanel as a one-column grid. Row 0 holds the magnitude min and max pairs, row 1
     * width and height, row 2 length and number, and row 3 a vertical spacer. The spinners get
     * default models here, which the constructor then replaces.
     */
    private void $$$setupUI$$$() {
        JPanel panel = new JPanel();
        clientPanel = panel;
        panel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer = new Spacer();
        // The spacer sits in the last row and takes the leftover height, so the input rows stay
        // packed at the top.
        panel.add(spacer, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final Container rangePanel = new JPanel();
        rangePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(rangePanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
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
        final Container sizePanel = new JPanel();
        // Four columns alternate label and spinner, and each spinner sits right after its label.
        sizePanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(sizePanel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Width (X):");
        sizePanel.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner3 = new JSpinner();
        widthSpinner = spinner3;
        sizePanel.add(spinner3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Height (Y):");
        sizePanel.add(label4, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner4 = new JSpinner();
        heightSpinner = spinner4;
        sizePanel.add(spinner4, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Container lengthPanel = new JPanel();
        lengthPanel.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(lengthPanel, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Length (T):");
        lengthPanel.add(label5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner5 = new JSpinner();
        lengthSpinner = spinner5;
        lengthPanel.add(spinner5, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("Number:");
        lengthPanel.add(label6, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JSpinner spinner6 = new JSpinner();
        numberSpinner = spinner6;
        lengthPanel.add(spinner6, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, 6, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Links each label to its spinner, so a label mnemonic moves focus to that spinner and
        // accessibility tools read the label with it.
        label1.setLabelFor(mminSpinner);
        label2.setLabelFor(mmaxSpinner);
        label3.setLabelFor(widthSpinner);
        label4.setLabelFor(heightSpinner);
        label5.setLabelFor(lengthSpinner);
        label6.setLabelFor(numberSpinner);
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that the constructor passed to addClientFrame.
        return clientPanel;
    }
}
