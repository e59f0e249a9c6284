// Stand-in for the host application's vector object: a feature with its attribute values.
package project.data;

import java.util.HashMap;
import java.util.Map;

public abstract class VectorObject implements Cloneable {
    /** The object's attribute values, read and written through Attribute. */
    public Map<Attribute, Object> params = new HashMap<Attribute, Object>();

    public abstract RealRect getBounds();

    /** A copy with its own attribute values. */
    @Override
    public VectorObject clone() throws CloneNotSupportedException {
        VectorObject copy = (VectorObject) super.clone();
        copy.params = new HashMap<Attribute, Object>(params);
        return copy;
    }
}
