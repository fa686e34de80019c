package gw.api.web.prefs;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

/**
 * Abstraction of {@link UserUIPreferences} that allows it to be manipulated outside of a database {@link Bundle}.
 *
 * This object internally stores values as: {@link Integer}, {@link Long}, {@link Double}, {@link String}, {@link Boolean} or other {@link PreferenceObject} instances.
 * @see UserUIPreferences
 */
public class PreferenceObject {

  /**
   * This value represents the key having no value associated with it.
   * <code>null</code> is a valid value. Therefore, we need a sentinel for no value.
   */
  static Object NULL_VALUE = new Object();

  /**
   * One shared mapper serves every call. It is configured once in the static block below and is
   * not changed afterwards.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  private static final SimpleModule SIMPLE_MODULE = new SimpleModule();
  static {
    // Registering both directions sends readValue and writeValueAsString for this class through
    // the nested classes below, nested sub-objects included, so the JSON is a plain key/value
    // object rather than a bean mapping.
    SIMPLE_MODULE.addDeserializer(PreferenceObject.class, new PreferenceDeserializer());
    SIMPLE_MODULE.addSerializer(PreferenceObject.class, new PreferenceSerializer());
    OBJECT_MAPPER.registerModule(SIMPLE_MODULE);
  }

  /**
   * The internal map used to manage the values for this instance.
   */
  private final Map<String, Object> _preferences = Maps.newHashMap();


  /**
   * Creates a new uninitialized instance of this object.
   * @return A newly created instance. It is virtually identical to:
   * <pre>{@code
   * PreferenceObject po = new PreferenceObject();
   * }</pre>
   * However, this is the recommended way of instantiating this object.
   */
  public static PreferenceObject create() {
    return new PreferenceObject();
  }

  /**
   * Construct a completely uninitialized, *mutable* preference object.
   */
  private PreferenceObject() {
  }

  /**
   * Deserializes a PreferenceObject.
   * This will be a pure representation of the underlying JSON.
   * There are no product-specific aspects to the deserialization.
   *
   * @param json The JSON to be deserialized
   * @return A newly deserialized object containing the JSON given
   */
  public static PreferenceObject deserialize(String json) {
    try {
      // Parse failures surface as IllegalArgumentException carrying the whole input, so callers
      // handle a single unchecked type.
      return OBJECT_MAPPER.readValue(json, PreferenceObject.class);
    } catch (IOException e) {
      throw new IllegalArgumentException("Invalid Preference JSON: " + json, e);
    }
  }

  /**
   * Deserializes a PreferenceObject.
   * This will be a pure representation of the underlying JSON.
   * There are no product-specific aspects to the deserialization.
   *
   * @param json The JSON to be deserialized
   * @return A newly deserialized object containing the JSON given
   */
  public static PreferenceObject deserialize(InputStream json) {
    try {
      return OBJECT_MAPPER.readValue(json, PreferenceObject.class);
    } catch (IOException e) {
      // For a stream, the message shows the stream object rather than its content, and the read
      // consumes the stream.
      throw new IllegalArgumentException("Invalid Preference JSON: " + json, e);
    }
  }

  /**
   * Flattens the preferences domain object to a JSON string.
   * This will be a pure representation of the underlying map stored by this object.
   * There are no product-specific aspects to the serialization.
   *
   * @return The preferences in JSON
   */
  public String serialize() {
    try {
      // Keys are written in HashMap iteration order, so key order in the output is not guaranteed
      // stable.
      return OBJECT_MAPPER.writeValueAsString(this);
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Unable to serialize Preferences", e);
    }
  }

  /**
   * Replaces the current value mapped to the specified key with the specified value.
   * The new value must be one of the following:
   * <li> {@link Integer}
   * <li> {@link Double}
   * <li> {@link Long}
   * <li> {@link String}
   * <li> {@link Boolean}
   * <li> or another {@link PreferenceObject} instance
   *
   * Null values will be automatically processed as a {@link #putNull(String)} call.
   *
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. If null is given, then the key will have no value associated
   */
  public void putRawValue(String key, Object value) {
    // Other Number subclasses such as Float, BigInteger or BigDecimal are rejected here, even
    // though getNumber would accept them.
    if (value == null) {
      putNull(key);
    } else if (value instanceof Integer
      || value instanceof Double
      || value instanceof Long
      || value instanceof String
      || value instanceof Boolean
      || value instanceof PreferenceObject) {
      // Sub-objects are stored by reference, not copied, so later changes to the argument show
      // through this object.
      _preferences.put(key, value);
    } else {
      throw new IllegalArgumentException("Type " + value.getClass() + " cannot be stored in User Preferences");
    }
  }

  /**
   * Replaces the current value mapped to the specified key with the specified number.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putInt(String key, Integer value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Replaces the current value mapped to the specified key with the specified number.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putDouble(String key, Double value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Replaces the current value mapped to the specified key with the specified number.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putLong(String key, Long value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Replaces the current value mapped to the specified key with the specified string.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putString(String key, String value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Replaces the current value mapped to the specified key with the specified boolean.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putBool(String key, Boolean value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Replaces the current value mapped to the specified key with the specified preference object.
   * If <code>null</code> is given, then the key will have no value associated.
   * @param key The key associated with the specified value.
   * @param value The value to map to the specified key. This value may be <code>null</code>
   */
  public void putSubObject(String key, PreferenceObject value) {
    if (value == null) {
      putNull(key);
    }
    _preferences.put(key, value);
  }

  /**
   * Maps the key to the {@link #NULL_VALUE} sentinel, marking it as having no value.
   */
  public void putNull(String key) {
    // A sentinel is used instead of removal so the key stays present. It still counts in size(),
    // serializes as JSON null and, when used as a patch, overwrites the target's value.
    _preferences.put(key, NULL_VALUE);
  }

  /**
   * Adds the content of the source object to this PreferenceObject.
   * This will override matching entries and recursively patch nested objects present in both, but will preserve any entries that don't have a colliding key.
   *
   * @param source The source object to replace the current content of this object
   */
  public void applyAsPatch(PreferenceObject source) {
    // Entries are applied to this object in place and source is only read. Keys absent from source
    // are left untouched.
    source.entryIterator().forEachRemaining(entry -> {
      // A null or NULL_VALUE in the source becomes NULL_VALUE here, so a patch can clear a key
      // rather than skip it.
      if (entry.hasNullValue()) {
        // If this patch is null, replace anything in the existing preference
        putNull(entry.getKey());
      } else {
        // Pre-existing entry
        if (this.getRawValue(entry.getKey()).isPresent()) {
          // An entry in the source is a sub-object in both and thus we recursively apply the patch
          if (!entry.isSubObject() || !isSubObject(entry.getKey())) {
            // Reached when the existing key has a real value and at least one side is scalar. The
            // source value replaces it outright, so a scalar can replace a sub-object and vice
            // versa.
            this._preferences.put(entry.getKey(), entry.getRawValue());
          }
          else {
            // Both sides are sub-objects, so the patch merges into the existing one in place and
            // nested keys it does not name survive. Example: {a:{x:1,y:2}} patched with {a:{y:3}}
            // gives {a:{x:1,y:3}}.
            getSubObject(entry.getKey()).get().applyAsPatch(entry.valueAsSubObject());
          }
        }
        // New entry based on the patch
        else {
          // Unmapped keys and keys holding NULL_VALUE both count as absent, because getRawValue is
          // empty for both. The source value is inserted by reference, so a sub-object is shared
          // with the source rather than copied.
          _preferences.put(entry.getKey(), entry.getRawValue());
        }
      }
    });
  }

  /**
   * Attempts to map the current mapped value to a numeric type.
   * @param key The key to find in the stored preferences.
   * @return An {@link Optional} containing the value of the key. This Optional may be <code>empty</code>
   */
  public Optional<Number> getNumber(String key) {
    // Matches any stored Integer, Long or Double; callers take the primitive they need from the
    // Number.
    return getValue(key, Number.class);
  }

  /**
   * Checks if the currently mapped value is of numeric type.
   * @param key The key to find in the stored preferences.
   * @return <code>true</code> if the current object mapped to the specified key is scalar, numeric value.
   * Returns <code>false</code> on <code>null</code> values
   */
  public boolean isNumberType(String key) {
    // NULL_VALUE is a plain Object and a missing key yields null, so both give false here and in
    // the other is*Type checks.
    return _preferences.get(key) instanceof Number;
      }

  /**
   * Attempts to map the current mapped value to a String type.
   * @param key The key to find in the stored preferences.
   * @return An {@link Optional} containing the value of the key. This Optional may be <code>empty</code>
   */
  public Optional<String> getString(String key) {
    return getValue(key, String.class);
  }

  /**
   * Checks if the currently mapped value is of String type.
   * @param key The key to find in the stored preferences.
   * @return <code>true</code> if the current object mapped to the specified key is a String value.
   * Returns <code>false</code> on <code>null</code> values
   */
  public boolean isStringType(String key) {
    return _preferences.get(key) instanceof String;
  }

  /**
   * Attempts to map the current mapped value to a Boolean type.
   * @param key The key to find in the stored preferences.
   * @return An {@link Optional} containing the value of the key. This Optional may be <code>empty</code>
   */
  public Optional<Boolean> getBoolean(String key) {
    return getValue(key, Boolean.class);
  }

  /**
   * Checks if the currently mapped value is of Boolean type.
   * @param key The key to find in the stored preferences.
   * @return <code>true</code> if the current object mapped to the specified key is scalar, Boolean value.
   * Returns <code>false</code> on <code>null</code> values
   */
  public boolean isBooleanType(String key) {
    return _preferences.get(key) instanceof Boolean;
  }

  /**
   * Attempts to map the current mapped value to a {@link PreferenceObject}.
   * @param key The key to find in the stored preferences.
   * @return An {@link Optional} containing the value of the key. This Optional may be <code>empty</code>
   */
  public Optional<PreferenceObject> getSubObject(String key) {
    return getValue(key, PreferenceObject.class);
  }

  /**
   * Returns the current object stored for {@link PreferenceObject} or creates a new one if the current value is absent.
   * @param key The key to find in the stored preferences.
   * @return The {@link PreferenceObject} mapped to the <code>key</code> or an empty object.
   */
  public PreferenceObject getOrCreateSubObject(String key) {
    // compute creates and stores a new empty object only when the key is unmapped, mapped to null
    // or mapped to NULL_VALUE. The returned object is the stored one, so edits to it change this instance.
    return (PreferenceObject) _preferences.compute(key, (k, v) -> v == null || v == NULL_VALUE ? PreferenceObject.create() : v);
  }

  /**
   * Checks if the currently mapped value is a preference object.
   * @param key The key to find in the stored preferences.
   * @return <code>true</code> if the current object mapped to the specified key is a {@link PreferenceObject}.
   * Returns <code>false</code> on <code>null</code> values
   */
  public boolean isSubObject(String key) {
    return _preferences.get(key) instanceof PreferenceObject;
  }

  /**
   * Returns the currently mapped value without any type check.
   * @param key The key to find in the stored preferences.
   * @return An {@link Optional} containing the raw object stored at the specified key. This Optional may be <code>empty</code>
   */
  public Optional<Object> getRawValue(String key) {
    // Object.class matches anything, so this never throws. Only unmapped keys, null and NULL_VALUE
    // give empty.
    return getValue(key, Object.class);
  }

  /**
   * Returns the raw, backing value for the given key
   * This should only be used for testing. It can have unexpected side-effects due to the {@link #NULL_VALUE} handling
   * @param key the key to find in the stored preferences
   * @return the raw value for the specified key
   */
  @VisibleForTesting
  Object getBackingValue(String key) {
    return _preferences.get(key);
  }


  /**
   * Attempts to find a value for the supplied key with the desired type.
   * @param key The key to find in the stored preferences
   * @param expectedType The expected type of the value
   * @param <T> A generic-parameter to compare with the stored type
   * @return An {@link Optional} containing the value, <code>empty</code> if the key has no value
   * @throws IllegalArgumentException If the type of the currently mapped value does not match the expected type
   */
  private <T> Optional<T> getValue(String key, Class<T> expectedType) {
    Object value = _preferences.get(key);
    // A raw null and the sentinel both read as no value, so the getters cannot tell an unmapped
    // key from a cleared one. Only getBackingValue and the entry iterator show the difference.
    if (value == null || value == NULL_VALUE) {
      return Optional.empty();
    }
    if (expectedType.isInstance(value)) {
      return Optional.of((T) value);
    }
    // A value of another type is an error, not an empty Optional. For example, getString on a key
    // holding 5 throws.
    throw new IllegalArgumentException("The value corresponding to '" + key + "' is not of type "
      + expectedType.getName() + ". It is of type " + value.getClass().getName());
  }

  /**
   * Returns the size of this preferences object.
   * @return the number of keys mapped in this object, including keys mapped to no value
   */
  public int size() {
    // Keys mapped to NULL_VALUE count here, so an object holding only cleared keys is not
    // isEmpty().
    return _preferences.size();
  }

  /**
   * Is this object uninitialized?
   * @return <code>true</code> if no keys are mapped in this object
   */
  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Returns an iterator over the key-value pairs in this object.
   * This can be used to review the available preferences.
   * Changes to this object must be made through key-based "puts" (see {@code put*}).
   * @return An iterator over the internal values, wrapped in a {@link PreferenceEntry} instance.
   */
  public Iterator<PreferenceEntry> entryIterator() {
    // Each call walks the live map in unspecified HashMap order. Adding or removing a key while
    // iterating makes the next step fail with ConcurrentModificationException.
    return new PreferenceIterator();
  }

  /**
   * View of a key-value pair present in this preference object.
   */
  public class PreferenceEntry {
    /**
     * This is the map's own entry, so its value reflects later puts to the same key made during
     * iteration.
     */
    private final Map.Entry<String, Object> _backingEntry;

    /**
     * Creates a new PreferenceEntry for the indicated key-value pair.
     * @param backingEntry The key-value pair to expose
     */
    private PreferenceEntry(Map.Entry<String, Object> backingEntry) {
      _backingEntry = backingEntry;
    }

    /**
     * Returns the key of the key-value pair.
     * @return The key of the key-value pair
     */
    public String getKey() {
      return _backingEntry.getKey();
    }

    /**
     * Checks if the value of the key is empty. Empty values can have mappings to <code>null</code> or {@link #NULL_VALUE}.
     * This method simultaneously checks both.
     * @return <code>true</code> if the key is associated with an empty value
     */
    public boolean hasNullValue() {
      return _backingEntry.getValue() == PreferenceObject.NULL_VALUE
        || _backingEntry.getValue() == null;
    }

    /**
     * Returns the stored value of the key-value pair as a number.
     * @return The stored value of the key-value pair as a number.
     */
    public Number valueAsNumber() {
      // Casts without checking, so call isNumberType first or a ClassCastException follows. The
      // same holds for valueAsBoolean and valueAsSubObject.
      return (Number) _backingEntry.getValue();
    }

    /**
     * Checks if the currently mapped value is of numeric type.
     * @return <code>true</code> if the current object mapped to the specified key is scalar, numeric value.
     * Returns <code>false</code> on <code>null</code> values
     */
    public boolean isNumberType() {
      return _backingEntry.getValue() instanceof Number;
    }

    /**
     * Returns the string form of the stored value of the key-value pair.
     * @return The string form of the stored value of the key-value pair.
     */
    public String valueAsString() {
      // Uses toString rather than a cast. The serializer relies on this as its fallback for string
      // values.
      return _backingEntry.getValue().toString();
    }

    /**
     * Checks if the currently mapped value is of String type.
     * @return <code>true</code> if the current object mapped to the specified key is a String value.
     * Returns <code>false</code> on <code>null</code> values
     */
    public boolean isStringType() {
      return _backingEntry.getValue() instanceof String;
    }

    /**
     * Returns the stored value of the key-value pair as a Boolean.
     * @return The stored value of the key-value pair as a Boolean.
     */
    public Boolean valueAsBoolean() {
      return (Boolean) _backingEntry.getValue();
    }

    /**
     * Checks if the currently mapped value is of Boolean type.
     * @return <code>true</code> if the current object mapped to the specified key is scalar, Boolean value.
     * Returns <code>false</code> on <code>null</code> values
     */
    public boolean isBooleanValue() {
      return _backingEntry.getValue() instanceof Boolean;
    }

    /**
     * Returns the stored value of the key-value pair as a {@link PreferenceObject}.
     * @return The stored value of the key-value pair as a {@link PreferenceObject}.
     */
    public PreferenceObject valueAsSubObject() {
      return (PreferenceObject) _backingEntry.getValue();
    }

    /**
     * Checks if the currently mapped value is a PreferenceObject.
     * @return <code>true</code> if the current object mapped to the specified key is a {@link PreferenceObject}.
     * Returns <code>false</code> on <code>null</code> values
     */
    public boolean isSubObject() {
      return _backingEntry.getValue() instanceof PreferenceObject;
    }

    /**
     * Returns the stored value of the key-value pair, unparsed.
     * @return The stored value of the key-value pair, unparsed.
     */
    public Object getRawValue() {
      return _backingEntry.getValue();
    }
  }

  /**
   * {@link Iterator} implementation that provides {@link PreferenceEntry} instances.
   * This is used by {@link #entryIterator()}.
   */
  private class PreferenceIterator implements Iterator<PreferenceEntry> {
    private final Iterator<Map.Entry<String, Object>> _backingIterator;

    /**
     * Creates a new iterator that produces entries from the backing map
     */
    private PreferenceIterator() {
      // remove is not overridden, so Iterator's default throws UnsupportedOperationException and
      // changes must go through the put methods.
      _backingIterator = _preferences.entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
      return _backingIterator.hasNext();
    }

    @Override
    public PreferenceEntry next() {
      return new PreferenceEntry(_backingIterator.next());
    }
  }

  /**
   * Deserializes a {@link PreferenceObject} from a JSON node from Jackson core.
   * Each node type is mapped according to the following scheme:
   * <table caption="Java Type Mapping">
   *   <thead>
   *     <tr><th>JSON Node Type</th><th>{@link PreferenceObject} Equivalent</th></tr>
   *   </thead>
   *   <tbody>
   *     <tr><td>{@link JsonNodeType#NULL}</td><td>{@link PreferenceObject#putNull(String)}</td></tr>
   *     <tr><td>{@link JsonNodeType#BOOLEAN}</td><td>{@link PreferenceObject#putBool(String, Boolean)}</td></tr>
   *     <tr><td>{@link JsonNodeType#STRING}</td><td>{@link PreferenceObject#putString(String, String)}</td></tr>
   *     <tr><td>{@link JsonNodeType#NUMBER}</td><td>{@link PreferenceObject#putRawValue(String, Object)}</td></tr>
   *     <tr><td>{@link JsonNodeType#OBJECT}</td><td>{@link PreferenceObject#putSubObject(String, PreferenceObject)}</td></tr>
   *   </tbody>
   * </table>
   */
  private static class PreferenceDeserializer extends StdDeserializer<PreferenceObject> {
    /**
     * Creates a new deserializer for the given object type
     */
    public PreferenceDeserializer() {
      super(PreferenceObject.class);
    }

    @Override
    public PreferenceObject deserialize(JsonParser parser, DeserializationContext context) throws IOException {
      // The whole value is read into a tree first so its fields can be walked by type. A top-level
      // value that is not a JSON object has no fields and yields an empty instance.
      JsonNode node = parser.readValueAsTree();
      PreferenceObject preferenceObject = PreferenceObject.create();
      final Iterator<Map.Entry<String, JsonNode>> entries = node.fields();
      while (entries.hasNext()) {
        parseValue(preferenceObject, entries.next(), context, parser);
      }
      return preferenceObject;
    }


    /**
     * Parses the supplied node into the supplied preference object based on the type of the value
     * @param preferenceObject Where to store the parsed value
     * @param entry The value to parse
     */
    private void parseValue(PreferenceObject preferenceObject, Map.Entry<String, JsonNode> entry,
                            DeserializationContext context, JsonParser parser) throws IOException {
      JsonNode value = entry.getValue();
      // ARRAY and any other node type fall to the default branch and fail the whole read.
      switch (value.getNodeType()) {
        case NULL:
          preferenceObject.putNull(entry.getKey());
          break;
        case OBJECT:
          preferenceObject.putSubObject(entry.getKey(), parseSubPreferences(value, context, parser));
          break;
        case NUMBER:
          // Jackson picks the Number class from the literal: Integer when it fits, otherwise Long,
          // and Double for decimals by default. Integers beyond long come back as BigInteger,
          // which putRawValue rejects.
          preferenceObject.putRawValue(entry.getKey(), value.numberValue());
          break;
        case BOOLEAN:
          preferenceObject.putBool(entry.getKey(), value.booleanValue());
          break;
        case STRING:
          preferenceObject.putString(entry.getKey(), value.textValue());
          break;
        default:
          throw new IllegalArgumentException("Unsupported node type in JSON: " + value.getNodeType());
      }
    }

    /**
     * Parses the supplied {@link JsonNode} as a {@link PreferenceObject}.
     * This will recursively parse the node as necessary to deserialize the node.
     * @param subPreferences The node to parse
     * @param context The context passed to {@link #deserialize(JsonParser, DeserializationContext)}
     * @param parser The parser passed to {@link #deserialize(JsonParser, DeserializationContext)}
     * @return A mutable representation of the serialized representation of the preferences
     * @throws IOException Per interface specification.
     */
    private PreferenceObject parseSubPreferences(JsonNode subPreferences,
                                                 DeserializationContext context,
                                                 JsonParser parser) throws IOException {
      // The sub-tree is re-read through the context, which dispatches back to this deserializer,
      // so nesting of any depth is handled by recursion.
      return context.readValue(subPreferences.traverse(parser.getCodec()), PreferenceObject.class);
    }
  }

  /**
   * {@link PreferenceObject} serializer that mirrors the key-value nature of the internal structure.
   * Values will be processed and written into JSON one-key at a time. Each value will be serialized as the JSON equivalent of the internally stored Java value.
   * See: {@link PreferenceObject#putRawValue(String, Object)} for possible values.
   */
  private static class PreferenceSerializer extends StdSerializer<PreferenceObject> {
    /**
     * Creates a new serializer for the given object type
     */
    public PreferenceSerializer() {
      super(PreferenceObject.class);
    }

    @Override
    public void serialize(PreferenceObject value, JsonGenerator gen, SerializerProvider provider) throws IOException {
      gen.writeStartObject();
      final Iterator<PreferenceEntry> entries = value.entryIterator();
      while (entries.hasNext()) {
        PreferenceEntry entry = entries.next();
        // Cleared keys stay in the output as JSON null. Once read back, they come in through
        // putNull and still clear the key when applied as a patch.
        if (entry.hasNullValue()) {
          // Write empty values as JSON null
          gen.writeNullField(entry.getKey());
          continue;
        }
        if (!entry.isSubObject()) {
          // Write one-level values
          writeValue(gen, entry);
          continue;
        }
        // Write nested objects
        gen.writeFieldName(entry.getKey());
        // Nested objects are written by calling this method directly rather than through the
        // provider; each level emits its own start and end markers.
        this.serialize(entry.valueAsSubObject(), gen, provider);
      }
      gen.writeEndObject();
    }

    /**
     * Write a scalar type entry to the provided generator
     * @param gen The stream to which the value should be written
     * @param entry The value to write
     * @throws IOException Per interface. This generally indicates an issue with the stream.
     */
    private void writeValue(JsonGenerator gen, PreferenceEntry entry) throws IOException {
      if (entry.isNumberType()) {
        // writeObjectField keeps the concrete Number form, so an Integer 5 is written as 5 and a
        // Double 5.0 as 5.0.
        gen.writeObjectField(entry.getKey(), entry.valueAsNumber());
      } else if (entry.isBooleanValue()) {
        gen.writeBooleanField(entry.getKey(), entry.valueAsBoolean());
      }
      else {
        // If this is not a number or boolean value, it is represented as a string.
        gen.writeStringField(entry.getKey(), entry.valueAsString());
      }
    }
  }
}
