/*
 * Wraps a JSON object holding a list of TypeKey entries under "items", two Integer counters
 * "count" and "totalCount", and a Links object under "_links". The parse factories mirror the
 * other wrappers in this package: they pass FQN to JsonParser.OBJECT and return null for null
 * input. Items are read back through getWrappedList with TypeKey::wrap. _links is stored as an
 * unwrapped JsonObject and rewrapped with Links.wrap on each read. Nothing here keeps count or
 * totalCount in step with items, so callers set them separately.
 */
package jsonschema.gw.pl.framework.metadata.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.Autocreate;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

@SimplePropertyProcessing
public class TypeKeyList extends JsonWrapper {
  private static final String FQN = "gw.pl.framework.metadata-1.0#/definitions/TypeKeyList";

  public TypeKeyList() {
  }

  private TypeKeyList(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static TypeKeyList wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new TypeKeyList(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static TypeKeyList parse(String jsonStr) {
    return (jsonStr==null ? null : TypeKeyList.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static TypeKeyList parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : TypeKeyList.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<TypeKeyList> parseArray(String jsonStr) {
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), TypeKeyList::wrap));
  }

  public static List<TypeKeyList> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), TypeKeyList::wrap);
  }

  @Autocreate
    public Links get_links() {
      // The stored value is a raw JsonObject, written by set_links. The cast holds only while
      // writers keep storing unwrapped objects under this key.
      return Links.wrap((JsonObject)getTyped("_links"));
    }

    public void set_links(Links param) {
      // Unwraps before storing so the object holds plain JSON, which matches the JsonObject cast
      // in get_links. A null wrapper is stored as null.
      put("_links", (param==null ? null : param.unwrap()));
    }

    public Integer getcount() {
      return (Integer) getTyped("count");
    }

    public void setcount(Integer param) {
      put("count", param);
    }

    public List<TypeKey> getitems() {
      return getWrappedList("items", TypeKey::wrap);
    }

    public void setitems(List<TypeKey> param) {
      putWrappedList("items", param);
    }

    /**
     * Appends one TypeKey under the same "items" key that getitems and setitems use.
     */
    public void addToItems(TypeKey item) {
      addToListHelper("items", item);
    }

    public Integer gettotalCount() {
      return (Integer) getTyped("totalCount");
    }

    public void settotalCount(Integer param) {
      put("totalCount", param);
    }
}
