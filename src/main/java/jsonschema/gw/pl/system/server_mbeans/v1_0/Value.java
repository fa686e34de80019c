/*
 * Value is a typed view over one JSON object from the server_mbeans 1.0 schema, with one slot for
 * each kind of value: a scalar and a list variant for big decimals, big integers, booleans, dates,
 * date-times, doubles, ints, longs, strings and times. The static wrap, parse and parseArray
 * methods build instances from a JsonObject or from JSON text, all under the same FQN. The
 * accessors then read and write named properties through the JsonWrapper base. Each setter touches
 * only its own key, so nothing here stops a caller from filling several slots at once.
 */
package jsonschema.gw.pl.system.server_mbeans.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;

@gw.lang.SimplePropertyProcessing
@SuppressWarnings("all")
public class Value extends JsonWrapper {
  /**
   * This schema reference is handed to every JsonParser call below, so parsed input is tied to the
   * Value definition; changing it points parsing at a different definition.
   */
  private static final String FQN = "gw.pl.system.server_mbeans-1.0#/definitions/Value";
  
  public Value() {
  }
  
  /**
   * Kept private so the wrapping constructor is reached only through wrap, which filters out a
   * null object first.
   */
  private Value(JsonObject obj) {
    super(obj);
  }
  
  /**
   * @param object the json object to wrap
   * @return a wrapped instance that wraps the given object, or null if the given object is null
   */
  public static Value wrap(JsonObject object) {
    // A null object gives null rather than an empty wrapper, and each parse method relies on this
    // to pass null through unchanged.
    return object == null ? null : new Value(object);
  }
  
  public static String getFullyQualifiedName() {
    return FQN;
  }
  
  /**
   * Parse a JSON string and return a wrapper that wraps the result
   * @param jsonSource A JSON encoded string
   * @return a wrapped instance of the JSON object, or null if the jsonSource is null
   */
  public static Value parse(String jsonSource) {
    // A null source returns null before the parser is called; any other string is parsed against
    // FQN and the resulting object is wrapped.
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN));
  }
  
  /**
   * Same as the single-argument parse, but the caller's JsonValidationResult and
   * JsonDeserializationOptions are passed straight through to the parser.
   */
  public static Value parse(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : wrap(JsonParser.OBJECT.parse(jsonSource, FQN, result, options));
  }
  
  public static java.util.List<Value> parseArray(String jsonSource) {
    // The parsed array is paired with Value::wrap inside a JsonWrapperList, so the caller gets a
    // List of Value instead of raw JsonObjects.
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN), Value::wrap);
  }
  
  public static java.util.List<Value> parseArray(String jsonSource, JsonValidationResult result, JsonDeserializationOptions options) {
    return jsonSource == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonSource, FQN, result, options), Value::wrap);
  }
  
  public java.util.List<java.math.BigDecimal> getbigDecimalArrayValue() {
    // Every accessor reads the property under a hard-coded key, and its setter writes the same
    // string, so both must stay identical for a set-then-get round trip. The element type in this
    // cast is unchecked because of generic erasure, so a stored list holding other types fails
    // only when an element is later read as BigDecimal.
    return (java.util.List<java.math.BigDecimal>) getTyped("bigDecimalArrayValue");
  }
  
  public void setbigDecimalArrayValue(java.util.List<java.math.BigDecimal> bigDecimalArrayValue) {
    put("bigDecimalArrayValue", bigDecimalArrayValue);
  }
  
  /**
   * This appends one element under the same key that setbigDecimalArrayValue writes, so for
   * example setting a list of two numbers and then adding a third is read back by
   * getbigDecimalArrayValue as three elements.
   */
  public void addToBigDecimalArrayValue(java.math.BigDecimal item) {
    addToListHelper("bigDecimalArrayValue", item);
  }
  
  public java.math.BigDecimal getbigDecimalValue() {
    // Unlike the list getters, this scalar cast is checked at once, so a stored value of another
    // type throws ClassCastException here.
    return (java.math.BigDecimal) getTyped("bigDecimalValue");
  }
  
  public void setbigDecimalValue(java.math.BigDecimal bigDecimalValue) {
    put("bigDecimalValue", bigDecimalValue);
  }
  
  public java.util.List<java.math.BigInteger> getbigIntegerArrayValue() {
    return (java.util.List<java.math.BigInteger>) getTyped("bigIntegerArrayValue");
  }
  
  public void setbigIntegerArrayValue(java.util.List<java.math.BigInteger> bigIntegerArrayValue) {
    put("bigIntegerArrayValue", bigIntegerArrayValue);
  }
  
  public void addToBigIntegerArrayValue(java.math.BigInteger item) {
    addToListHelper("bigIntegerArrayValue", item);
  }
  
  public java.math.BigInteger getbigIntegerValue() {
    return (java.math.BigInteger) getTyped("bigIntegerValue");
  }
  
  public void setbigIntegerValue(java.math.BigInteger bigIntegerValue) {
    put("bigIntegerValue", bigIntegerValue);
  }
  
  public java.util.List<java.lang.Boolean> getboolArrayValue() {
    return (java.util.List<java.lang.Boolean>) getTyped("boolArrayValue");
  }
  
  public void setboolArrayValue(java.util.List<java.lang.Boolean> boolArrayValue) {
    put("boolArrayValue", boolArrayValue);
  }
  
  public void addToBoolArrayValue(java.lang.Boolean item) {
    addToListHelper("boolArrayValue", item);
  }
  
  public java.lang.Boolean getboolValue() {
    return (java.lang.Boolean) getTyped("boolValue");
  }
  
  public void setboolValue(java.lang.Boolean boolValue) {
    put("boolValue", boolValue);
  }
  
  public java.util.List<java.time.LocalDate> getdateArrayValue() {
    return (java.util.List<java.time.LocalDate>) getTyped("dateArrayValue");
  }
  
  public void setdateArrayValue(java.util.List<java.time.LocalDate> dateArrayValue) {
    put("dateArrayValue", dateArrayValue);
  }
  
  public java.util.List<java.util.Date> getdateTimeArrayValue() {
    return (java.util.List<java.util.Date>) getTyped("dateTimeArrayValue");
  }
  
  public void setdateTimeArrayValue(java.util.List<java.util.Date> dateTimeArrayValue) {
    put("dateTimeArrayValue", dateTimeArrayValue);
  }
  
  public void addToDateTimeArrayValue(java.util.Date item) {
    addToListHelper("dateTimeArrayValue", item);
  }
  
  public java.util.Date getdateTimeValue() {
    // Date-time slots use java.util.Date, while the date and time slots below use
    // java.time.LocalDate and LocalTime, so callers must convert between the two APIs themselves.
    return (java.util.Date) getTyped("dateTimeValue");
  }
  
  public void setdateTimeValue(java.util.Date dateTimeValue) {
    put("dateTimeValue", dateTimeValue);
  }
  
  public java.time.LocalDate getdateValue() {
    return (java.time.LocalDate) getTyped("dateValue");
  }
  
  public void setdateValue(java.time.LocalDate dateValue) {
    put("dateValue", dateValue);
  }
  
  public java.util.List<java.lang.Double> getdoubleArrayValue() {
    return (java.util.List<java.lang.Double>) getTyped("doubleArrayValue");
  }
  
  public void setdoubleArrayValue(java.util.List<java.lang.Double> doubleArrayValue) {
    put("doubleArrayValue", doubleArrayValue);
  }
  
  public void addToDoubleArrayValue(java.lang.Double item) {
    addToListHelper("doubleArrayValue", item);
  }
  
  public java.lang.Double getdoubleValue() {
    return (java.lang.Double) getTyped("doubleValue");
  }
  
  public void setdoubleValue(java.lang.Double doubleValue) {
    put("doubleValue", doubleValue);
  }
  
  public java.util.List<java.lang.Integer> getintArrayValue() {
    return (java.util.List<java.lang.Integer>) getTyped("intArrayValue");
  }
  
  public void setintArrayValue(java.util.List<java.lang.Integer> intArrayValue) {
    put("intArrayValue", intArrayValue);
  }
  
  public void addToIntArrayValue(java.lang.Integer item) {
    addToListHelper("intArrayValue", item);
  }
  
  public java.lang.Integer getintValue() {
    // Integer, Long and Double each have their own key, so a number written with setlongValue is
    // never visible through getintValue.
    return (java.lang.Integer) getTyped("intValue");
  }
  
  public void setintValue(java.lang.Integer intValue) {
    put("intValue", intValue);
  }
  
  public java.util.List<java.lang.Long> getlongArrayValue() {
    return (java.util.List<java.lang.Long>) getTyped("longArrayValue");
  }
  
  public void setlongArrayValue(java.util.List<java.lang.Long> longArrayValue) {
    put("longArrayValue", longArrayValue);
  }
  
  public void addToLongArrayValue(java.lang.Long item) {
    addToListHelper("longArrayValue", item);
  }
  
  public java.lang.Long getlongValue() {
    return (java.lang.Long) getTyped("longValue");
  }
  
  public void setlongValue(java.lang.Long longValue) {
    put("longValue", longValue);
  }
  
  public java.util.List<java.lang.String> getstrArrayValue() {
    return (java.util.List<java.lang.String>) getTyped("strArrayValue");
  }
  
  public void setstrArrayValue(java.util.List<java.lang.String> strArrayValue) {
    put("strArrayValue", strArrayValue);
  }
  
  public void addToStrArrayValue(java.lang.String item) {
    addToListHelper("strArrayValue", item);
  }
  
  public java.lang.String getstrValue() {
    return (java.lang.String) getTyped("strValue");
  }
  
  public void setstrValue(java.lang.String strValue) {
    // A value stored with setstrValue is returned by getstrValue only; strArrayValue is a separate
    // property.
    put("strValue", strValue);
  }
  
  public java.util.List<java.time.LocalTime> gettimeArrayValue() {
    return (java.util.List<java.time.LocalTime>) getTyped("timeArrayValue");
  }
  
  public void settimeArrayValue(java.util.List<java.time.LocalTime> timeArrayValue) {
    put("timeArrayValue", timeArrayValue);
  }
  
  public java.time.LocalTime gettimeValue() {
    return (java.time.LocalTime) getTyped("timeValue");
  }
  
  public void settimeValue(java.time.LocalTime timeValue) {
    put("timeValue", timeValue);
  }
  
}
