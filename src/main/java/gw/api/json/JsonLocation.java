package gw.api.json;

import com.elnovio.pl.json.util.JsonFileUtil;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JsonLocation {

  /**
   * Has a null file name and null line numbers. toString gives "unknown", and COMPARATOR orders it
   * before any location with a file name.
   */
  public static final JsonLocation UNKNOWN = new JsonLocation((String) null, null);

  @NotNull
  public static JsonLocation create(File configFile) {
    // Records no line numbers, so the location names only the file.
    return new JsonLocation(JsonFileUtil.getFileNameAndPackage(configFile), null);
  }

  private final String _fileName;
  private final List<Integer> _lineNumbers;

  /**
   * Creates a JsonLocation using this file and line numbers
   *
   * @param file            the File of this location
   * @param lineNumbers     the line numbers in the file
   */
  public JsonLocation(File file, List<Integer> lineNumbers) {
    this(JsonFileUtil.getFileNameAndPackage(file), lineNumbers);
  }

  /**
   * Creates a JsonLocation using this file and line numbers
   *
   * @param fileName        the name of the File of this location
   * @param lineNumbers     the line numbers in the file
   */
  public JsonLocation(String fileName, List<Integer> lineNumbers) {
    _fileName = fileName;
    // The list is stored by reference, so changes to the caller's list also change equals,
    // hashCode and ordering.
    _lineNumbers = lineNumbers;
  }

  /**
   * The file name of this location
   *
   * @return the file name
   */
  public String getFileName() {
    return _fileName;
  }

  /**
   * The line numbers in the file of this location
   *
   * @return the (optional) line numbers or null
   */
  public List<Integer> getLineNumbers() {
    return _lineNumbers;
  }

  /**
   * The first line number in the file of this location
   *
   * @return the (optional) first line number or null
   */
  public Integer getLineNumber() {
    // Null when the list is null or empty.
    return _lineNumbers != null && !_lineNumbers.isEmpty() ? _lineNumbers.get(0) : null;
  }

  /**
   * Builds a readable string describing the location
   *
   * @return the location string
   */
  @Override
  public String toString() {
    // Examples: "a.json" with [12] gives "a.json:12", with [12, 40] gives "a.json:[12, 40]", with
    // null gives "a.json", and with an empty list gives "a.json:[]".
    return (_fileName == null ? "unknown" : _fileName)
      + (_lineNumbers == null ? "" : (":" + (_lineNumbers.size() == 1 ? _lineNumbers.get(0).toString() : _lineNumbers.toString())));
  }

  /**
   * Tests equality of this JsonLocation with another.
   *
   * @param o the object to compare to
   * @return true if equal
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    JsonLocation that = (JsonLocation) o;

    // Line lists compare element by element in order, so [1, 2] and [2, 1] are different
    // locations.
    return (_fileName != null ? _fileName.equals(that._fileName) : that._fileName == null) &&
      (_lineNumbers != null ? _lineNumbers.equals(that._lineNumbers) : that._lineNumbers == null);
  }

  @Override
  public int hashCode() {
    int result = _fileName != null ? _fileName.hashCode() : 0;
    result = 31 * result + (_lineNumbers != null ? _lineNumbers.hashCode() : 0);
    return result;
  }

  // Comparators

  private final static Comparator<String> STRING_COMPARATOR = Comparator.nullsFirst(String::compareTo);

  private final static Comparator<? super List<Integer>> INTEGER_LIST_COMPARATOR = (l1, l2) -> {
    // Compares element by element, then puts the shorter list first: [3] < [3, 1] < [4]. A null
    // element throws NullPointerException on unboxing.
    int minSize = Math.min(l1.size(), l2.size());
    for (int i = 0; i < minSize; i++) {
      int v1 = l1.get(i), v2 = l2.get(i);
      if (v1 < v2) {
        return -1;
      } else if (v1 > v2) {
        return 1;
      }
    }
    if (l1.size() < l2.size()) {
      return -1;
    } else if (l1.size() > l2.size()) {
      return 1;
    } else {
      // Equal
      return 0;
    }
  };
  /**
   * A null line list sorts before any list, including an empty one.
   */
  private final static Comparator<List<Integer>> nullSafeIntegerListComparator = Comparator.nullsFirst(INTEGER_LIST_COMPARATOR);

  /**
   * Comparator that sorts by filename, then line number.
   */
  public final static Comparator<JsonLocation> COMPARATOR =
    Comparator.nullsFirst(Comparator.comparing(JsonLocation::getFileName, STRING_COMPARATOR)
      .thenComparing(JsonLocation::getLineNumbers, nullSafeIntegerListComparator));
}
