package com.elnovio.pl.json.util;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * Path stored as a chain from leaf to root. equals and hashCode cover every element name in the
 * chain and ignore the additional context.
 */
public class JsonPath
{
    public static final JsonPath DOCUMENT_ROOT = new JsonPath("#", null);

    private final String _element;
    private final JsonPath _parent;

    /**
     * The only mutable field. It affects only toJsonPathString for array elements.
     */
    private Map<String, String> _additionalContext;

    private JsonPath(String element, JsonPath parent)
    {
        _element = element;
        _parent = parent;
        _additionalContext = null;
    }

    public static JsonPath parse(String pathString) {
        // Reads the "/" form produced by toString, and the first segment becomes the parentless
        // root. Example: "#/a/[0]" equals DOCUMENT_ROOT.child("a").arrayElementChild(0).
        String[] parts = pathString.split("/");
        JsonPath path = null;
        for (String s : parts) {
            if (path == null)
                path = new JsonPath(s, null);
            else
                path = path.child(s);

        }
        return path;
    }

    public static JsonPath parsePathString(String pathString) {
        // Reads the dotted form. Example: "a.b[2]" gives #/a/b/[2]. Everything from the first "["
        // on stays one element, so "b[1][2]" gives b then "[1][2]".
        String[] parts = pathString.split("\\.");
        JsonPath path = DOCUMENT_ROOT;
        for (String s : parts) {
            if (s.contains("["))
            {
                String property = s.substring(0, s.indexOf('['));
                String array = s.substring(s.indexOf('['));
                path = path.child(property).child(array);
            }
            else {
                path = path.child(s);
            }
        }
        return path;
    }

    public String getElement()
    {
        return _element;
    }

    public JsonPath getParent()
    {
        return _parent;
    }

    /**
     * Create a child node off of this {@link JsonPath}.
     *
     * @param element The name of the field.
     */
    public JsonPath child(String element)
    {
        return new JsonPath(element, this);
    }

    /**
     * For arrays, create a child element pointing to entry at given index.
     *
     * @param index The index of the array element to create.
     * @return The newly created {@link JsonPath}.
     */
    public JsonPath arrayElementChild(int index)
    {
        return child("[" + index + "]");
    }

    /**
     * Is this path an array element? (as far as _element holding an array index)
     *
     * @return Whether or not this path is an array element.
     */
    public boolean isArrayElement()
    {
        // Any element beginning with "[" counts, including elements made by parse or
        // parsePathString.
        return _element.startsWith("[");
    }

    /**
     * Can store additional context in the path, that may be deemed useful
     * @param additionalContext additional context free form information
     */
    public void setAdditionalContext(Map<String, String> additionalContext) {
        this._additionalContext = additionalContext;
    }

    /**
     * Name of the containing field, for objects this is the field. For arrays, recurse up until
     * you encounter the first non-array element.
     *
     * @return the name of the containing field.
     */
    public String containingProperty() {
        if(isArrayElement()) {
            return _parent.containingProperty();
        }
        return _element;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      JsonPath jsonPath = (JsonPath) o;

      if (!_element.equals(jsonPath._element)) return false;
      return _parent != null ? _parent.equals(jsonPath._parent) : jsonPath._parent == null;
    }

    @Override
    public int hashCode()
    {
      int result = _element.hashCode();
      result = 31 * result + (_parent != null ? _parent.hashCode() : 0);
      return result;
    }

    @Override
    public String toString()
    {
        // Example: "#/a/[0]/b".
        if (_parent == null)
            return _element;

        return _parent.toString() + '/' + _element;
    }

    /**
     * Provides the json like path based upon the properties of the JsonPath.
     *
     * The root element (usually '#') is left out of the result.
     *
     * @return the dotted path string, with array elements appended in brackets.
     */
    public String toJsonPathString()
    {
        if (_parent == null)
            return "";

        String parentString = _parent.toJsonPathString();

        // An array element with context shows key values in place of the index. Example:
        // "items[id='7']" instead of "items[0]".
        if(isArrayElement()) {
            if(_additionalContext != null && !_additionalContext.isEmpty()) {
                return parentString + formatAdditionalContext();
            }
            return parentString + _element;
        }

        // Example: root, a, [0], b gives "a[0].b", with no leading dot after the omitted root.
        return parentString.length() == 0 ? _element : parentString + '.' + _element;
    }

    /**
     * Build a string off of the key-value pairs in the additional context, this is specifically to be used in arrays and looks like:
     *
     * [key1='value1', key2='value2', ...]
     *
     * @return formatted string from the key value pairs stored in _additionalContext
     */
    public String formatAdditionalContext()
    {
        // The pairs appear in the supplied map's iteration order.
        String keyValueString = _additionalContext
                .entrySet()
                .stream()
                .map(entry -> entry.getKey() + "='" + entry.getValue() + '\'')
                .collect(Collectors.joining(", "));

        return '[' + keyValueString + "]";
    }
}
