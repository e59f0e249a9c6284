// Stand-in for the host application's attribute: a named column of a vector layer, whose values
// each object keeps in its params.
package project.data;

import java.util.Map;

public class Attribute {
    public enum ATTR_TYPE { DOUBLE }

    public String name;

    /**
     * Every value here is a number, the one type there is; editable says whether the host's
     * attribute table lets a user change the values, and this stand-in has no such table.
     */
    public static Attribute create(ATTR_TYPE type, String name, boolean editable) {
        Attribute a = new Attribute();
        a.name = name;
        return a;
    }

    /** The object's value of the attribute, or null where it has none. */
    public static Object getValue(Map<Attribute, Object> params, Attribute attr) {
        return params.get(attr);
    }

    public static void addValue(Map<Attribute, Object> params, Attribute attr, Object value) {
        params.put(attr, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
