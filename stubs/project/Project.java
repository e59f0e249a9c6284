// Stand-in for the host application's project: its layers, which plug-ins read and add to from
// their own threads.
package project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Project {
    private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
    private final List<Consumer<Layer>> listeners = new CopyOnWriteArrayList<Consumer<Layer>>();

    /** Tells each listener of the new layer, on the caller's thread. */
    public void addLayer(Layer layer) {
        layers.add(layer);
        for (Consumer<Layer> listener : listeners)
            listener.accept(layer);
    }

    public List<Layer> getLayersByType(Layer.LayerType type) {
        List<Layer> result = new ArrayList<Layer>();
        for (Layer layer : layers)
            if (layer.getType() == type)
                result.add(layer);
        return result;
    }

    public void addLayerListener(Consumer<Layer> listener) {
        listeners.add(listener);
    }
}
