package gw.api.filters;

import com.google.common.base.Strings;

import gw.api.locale.DisplayKey;

import org.jetbrains.annotations.PropertyKey;

/**
 * Describes a filter as name, operator and value strings only; it has no matching logic and
 * implements neither bean nor query filtering.
 */
public class NameValueFilter implements IFilter {

  /**
   * The blank operand becomes "=", and the label comes from the display key, so toString never
   * shows the raw triple.
   */
  public static NameValueFilter ALL = NameValueFilter.of("", "", "", "Web.Filter.All");

  private final String _propName;
  private final String _propValue;
  private final String _operand;
  private final String _nameKey;

  /**
   * Creates a new matching filter.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter equalTo(String leftValue, String rightValue) {
    return new NameValueFilter(leftValue, "=", rightValue);
  }

  /**
   * Creates a new matching filter with a custom label.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter equalTo(String leftValue, String rightValue,
                                 @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, "=", rightValue, nameKey);
  }

  /**
   * Creates a new less than filter.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter lessThan(String leftValue, String rightValue) {
    return new NameValueFilter(leftValue, "<", rightValue);
  }

  /**
   * Creates a new less than filter with a custom label.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter lessThan(String leftValue, String rightValue,
                                  @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, "<", rightValue, nameKey);
  }

  /**
   * Creates a new less than or equal filter.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter lessThanOrEqual(String leftValue, String rightValue) {
    return new NameValueFilter(leftValue, "<=", rightValue);
  }

  /**
   * Creates a new less than or equal filter with a custom label.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter lessThanOrEqual(String leftValue, String rightValue,
                                         @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, "<=", rightValue, nameKey);
  }

  /**
   * Creates a new greater than filter.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter greaterThan(String leftValue, String rightValue) {
    return new NameValueFilter(leftValue, ">", rightValue);
  }

  /**
   * Creates a new greater than filter with a custom label.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter greaterThan(String leftValue, String rightValue,
                                     @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, ">", rightValue, nameKey);
  }

  /**
   * Creates a new greater than or equal filter.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter greatherThanOrEqual(String leftValue, String rightValue) {
    return new NameValueFilter(leftValue, ">=", rightValue);
  }

  /**
   * Creates a new greater than or equal filter with a custom label.
   *
   * @param leftValue  Name to filter on
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter greatherThanOrEqual(String leftValue, String rightValue,
                                             @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, ">=", rightValue, nameKey);
  }

  /**
   * Creates a new filter using the specified operand.
   *
   * @param leftValue  Name to filter on
   * @param operand  Operator of the filter (e.g. "=", "<", ">=", "<="); "=" if null or empty
   * @param rightValue  Filter value for {@code leftValue}
   * @return The newly created filter.
   */
  public static NameValueFilter of(String leftValue, String operand, String rightValue) {
    return new NameValueFilter(leftValue, operand, rightValue);
  }

  /**
   * Creates a new filter using the specified operand.
   *
   * @param leftValue  Name to filter on
   * @param operand  Operator of the filter (e.g. "=", "<", ">=", "<="); "=" if null or empty
   * @param rightValue  Filter value for {@code leftValue}
   * @param nameKey  Display key of the name shown for the filter in the UI
   * @return The newly created filter.
   */
  public static NameValueFilter of(String leftValue, String operand, String rightValue,
                            @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    return new NameValueFilter(leftValue, operand, rightValue, nameKey);
  }

  /**
   * Without a display key, toString falls back to the joined name, operand and value.
   */
  private NameValueFilter(String propName, String operand, String propValue) {
    this(propName, operand, propValue, null);
  }

  /**
   * Name and value are stored as given, null included.
   */
  private NameValueFilter(String propName, String operand, String propValue, @PropertyKey(resourceBundle = "locale.display") String nameKey) {
    _propName = propName;
    // A null or empty operand falls back to "=", so getOperand never returns null or empty.
    this._operand = Strings.isNullOrEmpty(operand) ? "=" : operand;
    _propValue = propValue;
    this._nameKey = nameKey;
  }

  public String getPropName() {
    return _propName;
  }

  public String getPropValue() {
    return _propValue;
  }

  public String getOperand() {
    return _operand;
  }

  /**
   * The display key is looked up on every call, not at construction.
   */
  public String toString() {
    if (_nameKey != null) {
      return DisplayKey.get(_nameKey);
    }
    // Parts are joined without spaces, e.g. "Status", "=", "Open" gives "Status=Open"; a null part
    // prints as "null".
    return _propName + _operand + _propValue;
  }
}
