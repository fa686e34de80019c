package com.elnovio.pl.json.util;

import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a pseudo-path into a JSON document in similar notation to JsonPath and XPath
 *
 * "#" represents the root of the document
 * "/" is used to separate levels of the document, starting from the left
 * "[*]" is used to represent all array elements
 *
 * Examples:
 * #
 * #/properties
 * #/properties/name/display_name
 * #/anyOf/[0]
 */
public class JsonPath
{
  /**
   * Pointer form, as produced by toString: "#/properties/name".
   */
  private static final String POINTER_ROOT = "#";
  private static final String POINTER_SEPARATOR = "/";
  /**
   * "/" has no special meaning in a regex, so the separator needs no escaping.
   */
  private static final String POINTER_SEPARATOR_REGEX = "/";

  /**
   * Path form, as produced by toJsonPathString: "properties.name[0]".
   */
  private static final String PATH_ROOT = "$";
  private static final String PATH_SEPARATOR = ".";
  private static final String PATH_SEPARATOR_REGEX = "\\.";

  private static final String ARRAY_ELEMENT_START = "[";
  private static final String ARRAY_ELEMENT_END = "]";

  /**
   * A JsonPath for the document root.
   */
  public static final JsonPath DOCUMENT_ROOT = new JsonPath(POINTER_ROOT, null);

  private final String _element;
  private final JsonPath _parent;
  /**
   * Only affects toJsonPathString of array elements; equals, hashCode and toString ignore it.
   */
  private Map<String, String> _additionalContext;

  private JsonPath(String element, JsonPath parent)
  {
    _element = element;
    _parent = parent;
    _additionalContext = null;
  }

  /**
   * Creates a JSON path from a "pointer string" which is what would be used by JSON Pointer or OpenAPI
   *
   * @param pointerString the pointer string, which should start with "#" (absolute) or "/" (relative)
   * @return the corresponding JsonPath
   */
  public static JsonPath parseAbsolutePointer(String pointerString)
  {
    // In "#/a/b", the "#" and the first "/" are stripped, then "a" and "b" become successive
    // children of DOCUMENT_ROOT.
    return DOCUMENT_ROOT.parsePointer(getRelativeString(pointerString, POINTER_ROOT, POINTER_SEPARATOR));
  }

  /**
   * Creates a JSON path from a "path string", which may potentially include "[]" array notation that does not
   * necessarily specify the index of the items requested.
   *
   * @param pathString the path string, which should start with "$" (absolute) or "." (relative). Square bracket
   *                   notation is optional after array property names. Item indexes may be specified, or the path
   *                   may terminate at an array item.
   * @return the corresponding JsonPath
   */
  public static JsonPath parseAbsolutePath(String pathString)
  {
    // "$.items[0].name" becomes items, [0], name under DOCUMENT_ROOT.
    return DOCUMENT_ROOT.parsePath(getRelativeString(pathString, PATH_ROOT, PATH_SEPARATOR));
  }

  /**
   * Get the relative portion of the given string, which is the portion following the given 'root string'.
   *
   * @param baseString the full string
   * @param root the "start" of the base string, which is not part of the relative portion
   * @return the relative portion of the base string; the same as the base string if the root string is not found
   */
  private static String getRelativeString(@NotNull final String baseString, @NotNull final String root, @NotNull final String separator)
  {
    // If it doesn't start with the given root, don't treat it as an absolute path
    if (!baseString.startsWith(root)) {
      // Input without the root is returned whole and parsed as relative.
      return baseString;
    }

    String relativeString = baseString.substring(root.length());

    // If it starts with the relative alternative, that should be stripped off
    if (relativeString.startsWith(separator)) {
      relativeString = relativeString.substring(separator.length());
    }

    return relativeString;
  }

  /**
   * Creates a path from this JsonPath by parsing the given pointer string. This is a relative transformation.
   *
   * @param pointerString the pointer string which represents the next levels of the child path (preceding
   *                      "/"s should be removed)
   * @return the JsonPath relative to this JsonPath as the root
   */
  private JsonPath parsePointer(String pointerString)
  {
    JsonPath path = this;
    if (pointerString.isEmpty()) {
      return path;
    }
    for (String s : pointerString.split(POINTER_SEPARATOR_REGEX)) {
      path = path.child(s);
    }
    return path;
  }

  /**
   * Creates a path from this JsonPath by parsing the given path string. This is a relative transformation.
   *
   * @param pathString the path string which represents the next levels of the child path (preceding "."s should be
   *                   removed)
   * @return the JsonPath relative to this JsonPath as the root
   */
  private JsonPath parsePath(String pathString)
  {
    if (pathString.isEmpty()) {
      return this;
    }
    String[] elements = pathString.split(PATH_SEPARATOR_REGEX);
    JsonPath path = this;
    for (String s : elements) {
      // A bracket splits the segment, so "items[]" gives a property child "items" and an array
      // child "[]". An unindexed marker is kept as written.
      if (s.contains(ARRAY_ELEMENT_START)) {
        String property = s.substring(0, s.indexOf(ARRAY_ELEMENT_START));
        String array = s.substring(s.indexOf(ARRAY_ELEMENT_START));
        path = path.child(property).child(array);
      } else {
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
   * Each child is a new node with this one as parent, so existing paths are never altered by
   * extending them.
   */
  public JsonPath child(String element)
  {
    return new JsonPath(element, this);
  }

  public JsonPath arrayElementChild(int index)
  {
    return child(ARRAY_ELEMENT_START + index + ARRAY_ELEMENT_END);
  }

  /**
   * Any element starting with "[" counts, whether "[0]", "[*]" or "[]".
   */
  public boolean isArrayElement()
  {
    return _element.startsWith(ARRAY_ELEMENT_START);
  }

  public void setAdditionalContext(Map<String, String> additionalContext)
  {
    _additionalContext = additionalContext;
  }

  /**
   * Get the property containing this item. If this item is an array, this is the property name that holds the array.
   * If this item is not an array item, this is the name of the property itself.
   *
   * @return the property containing this array or item
   */
  public String containingProperty()
  {
    // Climbs past nested array levels, so "#/a/[0]/[1]" gives "a".
    if (isArrayElement()) {
      return _parent.containingProperty();
    }
    return _element;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    JsonPath jsonPath = (JsonPath) o;
    // Compares the whole chain up to the root recursively; additional context plays no part.
    return _element.equals(jsonPath._element) && (_parent != null ? _parent.equals(jsonPath._parent) : jsonPath._parent == null);
  }

  @Override
  public int hashCode()
  {
    int result = _element.hashCode();
    result = 31 * result + (_parent != null ? _parent.hashCode() : 0);
    return result;
  }

  /**
   * Get the pointer string representing this path.
   *
   * @return the pointer string representing this
   */
  @Override
  public String toString()
  {
    if (_parent == null) {
      return _element;
    }
    return _parent.toString() + "/" + _element;
  }

  /**
   * Get the path string representing this path.
   *
   * @return the path string representing this
   */
  public String toJsonPathString()
  {
    // The root contributes nothing, so first-level names have no leading separator: "#/a/[0]/b"
    // gives "a[0].b".
    if (_parent == null) {
      return "";
    }

    String parentString = _parent.toJsonPathString();
    if (isArrayElement()) {
      // Context replaces the index text, giving "a[KEY='v']" instead of "a[0]".
      if (_additionalContext != null && !_additionalContext.isEmpty()) {
        return parentString + formatAdditionalContext();
      }
      return parentString + _element;
    }
    return parentString.length() == 0 ? _element : parentString + PATH_SEPARATOR + _element;
  }


  /**
   * Formats additional context for path-string in the following format:<br/>
   * e.g. directly/appended/to/property[KEY_1_1='KEY_1_1_VALUE', KEY_NEXT_1_2='KEY_1_2_VALUE']
   *
   */
  public String formatAdditionalContext() {
    // Must only be called once additional context is set. Entries appear in the map's iteration
    // order, joined by ", ".
    String keyValueString = _additionalContext.entrySet().stream()
                                              .map(entry -> entry.getKey() + "='" + entry.getValue() + "'")
                                              .collect(Collectors.joining(", "));

    return ARRAY_ELEMENT_START + keyValueString + ARRAY_ELEMENT_END;
  }

}
