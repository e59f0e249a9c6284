// Stand-in for the host application's base of plug-in processors: a thread that reports to a
// ProgressListener and can be asked to stop.
package plugins.shared;

public class CommonProcessor extends Thread {
    protected ProgressListener progressListener;
    /** Set by stopProcessing(); a processor's loops read it and return. */
    protected volatile boolean hasToStop;

    public CommonProcessor(ProgressListener pl) {
        this(null, pl);
    }

    public CommonProcessor(ThreadGroup group, ProgressListener pl) {
        super(group, (Runnable) null);
        progressListener = pl;
    }

    public void stopProcessing() {
        hasToStop = true;
    }
}
