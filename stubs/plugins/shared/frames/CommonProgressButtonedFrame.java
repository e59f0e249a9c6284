// Stand-in for the host application's base of plug-in windows: the plug-in's own panel above a
// Start button, a Stop button and a progress bar that follows the processor's ProgressListener.
package plugins.shared.frames;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import plugins.shared.ProgressListener;

import project.Project;

public abstract class CommonProgressButtonedFrame implements ProgressListener {
    protected Project project;
    protected JFrame frame;
    protected ProgressListener progressListener = this;

    private JPanel rootPanel;
    private JButton startButton;
    private JButton stopButton;
    private JProgressBar progressBar;

    public CommonProgressButtonedFrame(JFrame fr, Project project) {
        this.frame = fr;
        this.project = project;
        $$$setupUI$$$();
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                progressBar.setValue(0);
                progressBar.setString("Started");
                startProcessing();
            }
        });
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopProcessing();
            }
        });
    }

    /** Puts the plug-in's own panel in the window, above the buttons and the progress bar. */
    public void addClientFrame(JPanel client) {
        rootPanel.add(client, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        frame.setContentPane(rootPanel);
    }

    public abstract void startProcessing();

    public abstract void stopProcessing();

    public void onStart() {
        show(0, "Started");
    }

    public void onProgress(double fraction, String message) {
        show((int) Math.round(fraction * 100), message);
    }

    public void onFinish(Object result) {
        show(100, "Done");
    }

    public void onError(Exception ex) {
        ex.printStackTrace();
        show(100, "Error: " + ex);
    }

    /** The processor calls the listener on its own thread; the bar is changed on Swing's. */
    private void show(final int percent, final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(percent);
                progressBar.setString(message);
            }
        });
    }

    private void $$$setupUI$$$() {
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(2, 3, new Insets(4, 4, 4, 4), -1, -1, false, false));
        startButton = new JButton("Start");
        rootPanel.add(startButton, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        stopButton = new JButton("Stop");
        rootPanel.add(stopButton, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        progressBar.setString("");
        rootPanel.add(progressBar, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }
}
