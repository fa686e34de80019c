/*
 * Base for typed views over a JsonObject. Subclasses read and write properties through these
 * helpers, which convert between wrapper objects and the raw JsonObject values stored under each
 * key. Lists of wrappers are stored as lists of JsonObject and read back as a JsonWrapperList that
 * is given the wrapping function.
 */
package gw.api.json;

import com.elnovio.pl.json.runtime.JsonWrapperList;
import com.elnovio.pl.json.schema.JsonSchemaImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JsonWrapper {
  protected final JsonObject _jsonObject;

  protected JsonWrapper() {
    _jsonObject = new JsonObject();
  }

  protected JsonWrapper(@NotNull JsonObject jsonObject) {
    _jsonObject = jsonObject;
  }

  @NotNull
  public JsonObject unwrap() {
    return _jsonObject;
  }

  @Deprecated
  protected static JsonObject parse(String json, String schemaName, String schemaDefinition) {
    // Joins the schema name, the definition stanza and the schema definition into one string used
    // as the schema text, with no validation result or options.
    return JsonObject.parse(json, schemaName + JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinition, null, null);
  }

  @Deprecated
  protected static JsonObject parse(String json, String schemaName, String schemaDefinition, JsonValidationResult validationResult, JsonDeserializationOptions jsonDeserializationOptions) {
    return JsonObject.parse(json, schemaName + JsonSchemaImpl.getDefinitionStanzaImpl() + schemaDefinition, validationResult, jsonDeserializationOptions);
  }

  protected void putWrappedList(String key, List<? extends JsonWrapper> wrappedList) {
    List<JsonObject> unwrappedList;
    if (wrappedList == null) {
      unwrappedList = null;
    } else if (wrappedList instanceof JsonWrapperList) {
      // Reuse the underlying list of a JsonWrapperList instead of unwrapping each element
      unwrappedList = ((JsonWrapperList) wrappedList).getDelegate();
    } else {
      // Each non-null wrapper is unwrapped and null entries stay null, so positions in the list
      // stay aligned.
      unwrappedList = wrappedList.stream()
          .map(wrapper -> wrapper == null ? null : wrapper.unwrap())
          .collect(Collectors.toList());
    }
    _jsonObject.put(key, unwrappedList);
  }

  @Nullable
  protected <T extends JsonWrapper> List<T> getWrappedList(String key, Function<JsonObject, T> wrapper) {
    List<JsonObject> value = getTyped(key);
    return value == null ? null : new JsonWrapperList<>(value, wrapper);
  }

  @Nullable
  protected <T> T getTyped(String key) {
    // Unchecked cast: a wrong type shows up as ClassCastException where the caller uses the value,
    // not here.
    return (T) _jsonObject.get(key);
  }

  protected void put(@NotNull String key, @Nullable Object value) {
    _jsonObject.put(key, value);
  }

  protected void addToListHelper(@NotNull String key, @Nullable Object value) {
    // Creates and stores an empty list the first time the key is used. Wrappers are unwrapped so
    // the list holds raw JsonObject values, as putWrappedList stores them.
    List values = (List) (_jsonObject.computeIfAbsent(key, k -> new ArrayList<>()));
    if (value instanceof JsonWrapper) {
      value = ((JsonWrapper) value).unwrap();
    }
    values.add(value);
  }
}
