package gw.processes;

import com.google.common.collect.ImmutableSortedMap;
import com.elnovio.pl.system.workqueue.WorkQueueInstrumentationHolder;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a bag of instrumented values for a work queue.
 */
public class WorkQueueInstrumentation {
  /**
   * Declared fields are sorted and immutable; this set is fixed for the life of the object.
   */
  private final ImmutableSortedMap<String, WorkQueueInstrumentationFieldType> _fieldTypes;
  /**
   * Only fields that have been set appear here, and dates are held as epoch-millisecond longs.
   */
  private final JSONObject _valueObject;

  private WorkQueueInstrumentation(ImmutableSortedMap<String, WorkQueueInstrumentationFieldType> fieldTypes, JSONObject valueObject) {
    _fieldTypes = fieldTypes;
    _valueObject = valueObject;
  }

  /**
   * Provides information about which instrumentation fields are available.
   *
   * @return the available fields and their types
   */
  public Map<String, WorkQueueInstrumentationFieldType> getFields() {
    // The returned map is immutable, so callers cannot add fields through it.
    return _fieldTypes;
  }

  /**
   * @param name name of the Boolean field
   * @param defValue optional default value
   * @return the value of the Boolean field with the given name
   */
  public Boolean getBoolean(String name, Boolean defValue) {
    // Throws if the name is unknown or not a Boolean field; defValue is returned only when the
    // field is unset.
    return getField(name, defValue, WorkQueueInstrumentationFieldType.BOOLEAN);
  }

  /**
   * Sets the value of a Boolean field.
   *
   * @param name name of a Boolean field
   * @param value new value
   */
  public void setBoolean(String name, Boolean value) {
    setField(name, value);
  }

  /**
   * @param name name of the Date field
   * @param defValue optional default value
   * @return the value of the Date field with the given name
   */
  public Date getDate(String name, Date defValue) {
    return getField(name, defValue, WorkQueueInstrumentationFieldType.DATE);
  }

  /**
   * Sets the value of a Date field.
   *
   * @param name name of a Date field
   * @param value new value
   */
  public void setDate(String name, Date value) {
    setField(name, value);
  }

  /**
   * @param name name of the Long field
   * @param defValue optional default value
   * @return the value of the Long field with the given name
   */
  public Long getLong(String name, Long defValue) {
    return getField(name, defValue, WorkQueueInstrumentationFieldType.LONG);
  }

  /**
   * Sets the value of a Long field.
   *
   * @param name name of a Long field
   * @param value new value
   */
  public void setLong(String name, Long value) {
    setField(name, value);
  }

  /**
   * @param name name of the String field
   * @param defValue optional default value
   * @return the value of the String field with the given name
   */
  public String getString(String name, String defValue) {
    return getField(name, defValue, WorkQueueInstrumentationFieldType.STRING);
  }

  /**
   * Sets the value of a String field.
   *
   * @param name name of a String field
   * @param value new value
   */
  public void setString(String name, String value) {
    setField(name, value);
  }

  /**
   * @param name name of the Double field
   * @param defValue optional default value
   * @return the value of the Double field with the given name
   */
  public Double getDouble(String name, Double defValue) {
    return getField(name, defValue, WorkQueueInstrumentationFieldType.DOUBLE);
  }

  /**
   * Sets the value of a Double field.
   *
   * @param name name of a Double field
   * @param value new value
   */
  public void setDouble(String name, Double value) {
    // JSON has no form for NaN or infinity, so these are rejected. Null is allowed and clears the
    // field.
    if (value != null && (value.isInfinite() || value.isNaN())) {
      throw new IllegalArgumentException("Non-finite numbers are not allowed.");
    }
    setField(name, value);
  }

  /**
   * Add a value the value of the Long field with the given name.
   *
   * @param name name of a Long field
   * @param value value to add
   */
  public Long addLong(String name, long value) {
    // An unset field counts as 0; for example, addLong("n", 5) on an empty object stores 5. The
    // sum wraps silently on long overflow.
    long currentValue = getLong(name, 0L);
    currentValue += value;
    setLong(name, currentValue);
    return currentValue;
  }

  /**
   * Add a value the value of the Double field with the given name.
   *
   * @param name name of a Double field
   * @param value value to add
   */
  public Double addDouble(String name, double value) {
    // The sum is validated by setDouble, so overflow to infinity throws and leaves the previous
    // value in place.
    double currentValue = getDouble(name, 0d);
    currentValue += value;
    setDouble(name, currentValue);
    return currentValue;
  }

  /**
   * @return the number of fields set
   */
  public int length() {
    // Counts set fields only, not declared ones.
    return _valueObject.length();
  }

  /**
   * Returns a field value as an object, using the types that WorkQueueInstrumentation supports.
   * Despite its name, this method can access any field type.
   *
   * @param name field name
   * @return the field value
   */
  public Object getObject(String name) {
    // An unknown name throws here. A DATE field is turned back into a Date, and other types return
    // the stored JSON value.
    WorkQueueInstrumentationFieldType fieldType = getFieldType(name);
    if (fieldType == WorkQueueInstrumentationFieldType.DATE) {
      return getDate(name, null);
    } else if (_valueObject.has(name)) {
      return _valueObject.get(name);
    } else {
      return null;
    }
  }

  /**
   * @param fieldTypes fields available for reading/writing. If there are any other fields, they are ignored.
   * @param json the serialized state of the instrumentation object. If this JSON has additional fields,
   * they will be ignored. If this JSON has a value for a field that isn't in the type map, it will be ignored. If
   * this JSON's field doesn't match the type, the field will be ignored.
   * @return a new instrumentation object with the supplied parse json
   */
  public static WorkQueueInstrumentation fromJSON(Map<String, WorkQueueInstrumentationFieldType> fieldTypes, String json) {
    // The map is copied, so later changes to the caller's map do not affect this object.
    ImmutableSortedMap<String, WorkQueueInstrumentationFieldType> types = ImmutableSortedMap.copyOf(fieldTypes);
    JSONObject resultObject = new JSONObject();
    // Null or blank input yields an empty instance rather than a parse error.
    if (json != null && !json.trim().isEmpty()) {
      // Malformed JSON is outside the try block, so it throws out of fromJSON.
      JSONObject parsedObject = new JSONObject(json.trim());
      // Only declared fields are read, so extra keys in the input are dropped.
      Iterator<Map.Entry<String, WorkQueueInstrumentationFieldType>> iterator = types.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, WorkQueueInstrumentationFieldType> field = iterator.next();
        String name = field.getKey();
        // This is true both for a missing key and for an explicit JSON null, and both leave the
        // field unset.
        if (parsedObject.isNull(name)) {
          continue;
        }
        try {
          WorkQueueInstrumentationFieldType fieldType = field.getValue();
          Object value;
          switch (fieldType) {
            case BOOLEAN:
              value = parsedObject.getBoolean(name);
              break;
            case DATE:
              // Dates are read as epoch milliseconds, matching how setField writes them.
              value = parsedObject.getLong(name);
              break;
            case DOUBLE:
              value = parsedObject.getDouble(name);
              break;
            case LONG:
              value = parsedObject.getLong(name);
              break;
            case STRING:
              value = parsedObject.getString(name);
              break;
            default:
              throw new IllegalArgumentException("Unknown field type: " + fieldType);
          }
          // A value that org.json cannot convert to the declared type throws JSONException, and
          // only that field is dropped.
          resultObject.put(name, value);
        } catch (JSONException ex) {
          // A value that does not match the declared type is ignored.
        }
      }
    }
    return new WorkQueueInstrumentation(types, resultObject);
  }

  /**
   * @param fieldTypes types of data that can be stored. This map should be constant for the life of a
   * queue/work queue type.
   * @return a new empty instrumentation object
   */
  public static WorkQueueInstrumentation createEmpty(Map<String, WorkQueueInstrumentationFieldType> fieldTypes) {
    return new WorkQueueInstrumentation(ImmutableSortedMap.copyOf(fieldTypes), new JSONObject());
  }

  /**
   * @return serialized form of instrumentation state
   */
  public String toJSON() {
    return _valueObject.toString(0);
  }

  private void setField(String name, Object value) {
    WorkQueueInstrumentationFieldType type = checkNameAndType(name, value);
    // Dates are stored as epoch milliseconds, so the JSON form is a number; for example, the epoch
    // itself becomes 0.
    if (value != null && type == WorkQueueInstrumentationFieldType.DATE) {
      _valueObject.put(name, ((Date) value).getTime());
    } else {
      // Passing null to org.json's put removes the key, so the getter returns its default
      // afterwards.
      _valueObject.put(name, value);
    }
  }

  private <T> T getField(String name, T defaultValue, WorkQueueInstrumentationFieldType actualType) {
    WorkQueueInstrumentationFieldType expectedType = getFieldType(name);
    // A type mismatch throws even when the field has no value.
    if (expectedType != actualType) {
      throw new IllegalArgumentException("Field '" + name + "' has type " + expectedType.getJavaType().getName() + ", not " + actualType.getJavaType().getName());
    }
    Object result = defaultValue;
    if (_valueObject.has(name)) {
      result = _valueObject.get(name);
      if (expectedType == WorkQueueInstrumentationFieldType.DATE) {
        // The cast holds because both setField and fromJSON store dates as Long.
        result = new Date((Long) result);
      }
    }
    //noinspection unchecked
    return (T) result;
  }

  private WorkQueueInstrumentationFieldType checkNameAndType(String name, Object value) {
    WorkQueueInstrumentationFieldType type = getFieldType(name);
    // Null skips the type check, so any field can be cleared.
    if (value != null && !type.getJavaType().isInstance(value)) {
      throw new IllegalArgumentException("Field '" + name + "' has type " + type.getJavaType().getName() + ", not " + value.getClass().getName());
    }
    return type;
  }

  private WorkQueueInstrumentationFieldType getFieldType(String name) {
    WorkQueueInstrumentationFieldType typeType = _fieldTypes.get(name);
    if (typeType == null) {
      // Unknown names throw instead of adding a new field, for reads and writes alike.
      throw new IllegalArgumentException("Field '" + name + "' is unknown.");
    }
    return typeType;
  }

  /**
   * @return instrumentation field value for the work item currently being processed in the current thread, or null if
   * processing work item outside custom work queue
   */
  public static final WorkQueueInstrumentation getCurrent() {
    // Returns null when no custom work queue item is being processed on this thread.
    return WorkQueueInstrumentationHolder.getCurrent();
  }
}
