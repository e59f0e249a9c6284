// Stand-in for the host application's progress listener, which a processor reports to.
package plugins.shared;

public interface ProgressListener {

    void onStart();

    void onProgress(double fraction, String message);

    void onFinish(Object result);

    void onError(Exception ex);
}
