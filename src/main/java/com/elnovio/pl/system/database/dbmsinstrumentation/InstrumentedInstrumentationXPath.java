/*
 * Acts as a value key. The four constructor values alone decide equality and the hash code, so
 * instances can be used as keys in a hash map or set that groups equal evaluations.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

/**
 * One kind of XPath evaluation: the name of the context node, the XPath text, its description and
 * whether a node list was iterated. Equal evaluations are counted together.
 */
public class InstrumentedInstrumentationXPath {
    /**
     * All four fields are final, so an instance's hash code cannot change while it sits in a
     * hash-based collection.
     */
    private final String _contextNodeName;
    private final String _xPath;
    private final String _description;
    private final boolean _nodeIterator;

    public InstrumentedInstrumentationXPath(String contextNodeName, String xPath, String description,
                                            boolean nodeIterator) {
        _contextNodeName = contextNodeName;
        _xPath = xPath;
        _description = description;
        _nodeIterator = nodeIterator;
    }

    public String getContextNodeName() {
        return _contextNodeName;
    }

    public String getXPath() {
        return _xPath;
    }

    public String getDescription() {
        return _description;
    }

    public boolean isNodeIterator() {
        return _nodeIterator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check. A
        // subclass instance can still compare equal.
        if (!(o instanceof InstrumentedInstrumentationXPath)) {
            return false;
        }
        InstrumentedInstrumentationXPath that = (InstrumentedInstrumentationXPath) o;
        // The boolean is compared first as the cheapest test. The strings go through equal so that
        // a null matches only another null.
        return _nodeIterator == that._nodeIterator &&
               equal(_contextNodeName, that._contextNodeName) &&
               equal(_xPath, that._xPath) &&
               equal(_description, that._description);
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null never equals a non-null string.
     */
    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal instances always hash alike. A null string
        // adds 0, and the flag adds 1 or 0.
        int result = _contextNodeName == null ? 0 : _contextNodeName.hashCode();
        result = 31 * result + (_xPath == null ? 0 : _xPath.hashCode());
        result = 31 * result + (_description == null ? 0 : _description.hashCode());
        return 31 * result + (_nodeIterator ? 1 : 0);
    }

    @Override
    public String toString() {
        // The node-iterator flag is left out, so two unequal instances can print the same. Null
        // fields print as "null".
        return _contextNodeName + ": " + _xPath + " (" + _description + ")";
    }
}
