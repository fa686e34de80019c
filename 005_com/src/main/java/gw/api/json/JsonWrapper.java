/*
 * Base for typed wrappers that keep all their data in one JsonObject, either created empty or
 * passed in, and exposed by unwrap. Subclasses read and write fields through getTyped, put and the
 * list helpers. On the way in these turn JsonWrapper values back into their JsonObject, and on the
 * way out they wrap JsonObject lists in JsonWrapperList. parse forwards to JsonObject.parse with a
 * schema name and a definition name.
 */
package gw.api.json;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for json wrappers around a {@link JsonObject}.
 * Provides a protected constructor allowing subclasses
 * to inject a populated JsonObject.
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class JsonWrapper {

  protected final JsonObject _jsonObject;

  protected JsonWrapper() {
    _jsonObject = new JsonObject();
  }

  protected JsonWrapper(@NotNull JsonObject jsonObject) {
    // The object is stored by reference, so the wrapper and the caller share one map.
    _jsonObject = jsonObject;
  }

  @NotNull
  public JsonObject unwrap() {
    return _jsonObject;
  }

  protected static JsonObject parse(String json, String schemaName, String schemaDefinition) {
    return parse(json, schemaName,schemaDefinition, null, null);
  }

  protected static JsonObject parse(String json, String schemaName, String schemaDefinition, JsonValidationResult validationResult, JsonDeserializationOptions jsonDeserializationOptions) {
    return JsonObject.parse(json, schemaName,schemaDefinition, validationResult, jsonDeserializationOptions);
  }

  protected void putWrappedList(String key, List<? extends JsonWrapper> wrappedList) {
                        final List<JsonObject> unwrappedList;
                         // A null list is stored as a null value. A JsonWrapperList gives back its
                         // delegate list, and any other list is rebuilt from each wrapper's
                         // unwrapped object, with null entries kept as null.
                         if (wrappedList == null) {
                           unwrappedList = null;
                         } else if (wrappedList instanceof JsonWrapperList) {
                           unwrappedList = ((JsonWrapperList) wrappedList).getDelegate();
                         } else {
                           unwrappedList = wrappedList.stream()
                             .map(wrapper -> wrapper == null ? null : wrapper.unwrap())
                             .collect(Collectors.toList());
                         }
                        _jsonObject.put(key, unwrappedList);
                      }

  @Nullable
  protected <T extends JsonWrapper> List<T> getWrappedList(String key, Function<JsonObject, T> wrapper) {
                      List<JsonObject> value = getTyped(key);
                      // A missing key or a null value gives null; otherwise the stored list is
                      // wrapped with the given function.
                      return value == null ? null : new JsonWrapperList<>(value, wrapper);
                    }

  @Nullable
  @SuppressWarnings("unchecked")
  protected <T> T getTyped(String key) {
                         // The cast is unchecked, so a wrong T fails only where the caller uses
                         // the value.
                         return (T)_jsonObject.get(key);
                       }

  protected void put(@NotNull String key, @Nullable Object value) {
                       _jsonObject.put(key, value);
                     }

  protected void addToListHelper(@NotNull String key, @Nullable Object value) {
    // On the first add for a key, computeIfAbsent stores a new ArrayList. That goes through this
    // map's get and put, so the key is still validated, and a non-List value already stored under
    // the key fails the cast.
    List values = (List) _jsonObject.computeIfAbsent(key, k -> new ArrayList<>());

    if (value instanceof JsonWrapper) {
      // A wrapper is stored as its JsonObject, so the list holds only plain JSON values.
      value = ((JsonWrapper) value).unwrap();
    }
    values.add(value);
  }
}
