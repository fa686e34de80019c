/*
 * Wraps one JSON object of the TypeKey definition. It holds String code, description, name and
 * typelist, an Integer priority, a Boolean retired flag and a nested list of Category objects.
 * Parsing follows the same path as Category, with FQN naming this definition and null input giving
 * null output. The "categories" key is shared by its getter, its setter and addToCategories, which
 * go through the inherited list helpers, and Category::wrap converts elements back on read.
 */
package jsonschema.gw.pl.framework.metadata.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class TypeKey extends JsonWrapper {
  private static final String FQN = "gw.pl.framework.metadata-1.0#/definitions/TypeKey";

  public TypeKey() {
  }

  private TypeKey(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static TypeKey wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new TypeKey(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static TypeKey parse(String jsonStr) {
    return (jsonStr==null ? null : TypeKey.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static TypeKey parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : TypeKey.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<TypeKey> parseArray(String jsonStr) {
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), TypeKey::wrap));
  }

  public static List<TypeKey> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    // Passes the caller's JsonValidationResult and JsonDeserializationOptions to the parser
    // unchanged, then wraps each element with TypeKey::wrap.
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), TypeKey::wrap);
  }

  /**
   * The list is built through getWrappedList with Category::wrap, so elements come back typed as
   * Category. This key string must stay equal to the one used by setcategories and
   * addToCategories.
   */
  public List<Category> getcategories() {
      return getWrappedList("categories", Category::wrap);
    }

    public void setcategories(List<Category> param) {
      putWrappedList("categories", param);
    }

    public void addToCategories(Category item) {
      addToListHelper("categories", item);
    }

    public String getcode() {
      return (String) getTyped("code");
    }

    public void setcode(String param) {
      put("code", param);
    }

    public String getdescription() {
      return (String) getTyped("description");
    }

    public void setdescription(String param) {
      put("description", param);
    }

    public String getname() {
      return (String) getTyped("name");
    }

    public void setname(String param) {
      put("name", param);
    }

    /**
     * The cast allows null, and assigning the result to an int unboxes it, which throws
     * NullPointerException when the value is null.
     */
    public Integer getpriority() {
      return (Integer) getTyped("priority");
    }

    public void setpriority(Integer param) {
      put("priority", param);
    }

    /**
     * Boxed Boolean, so the value can be null as well as true or false. A null in a plain if
     * condition throws NullPointerException on unboxing.
     */
    public Boolean getretired() {
      return (Boolean) getTyped("retired");
    }

    public void setretired(Boolean param) {
      put("retired", param);
    }

    public String gettypelist() {
      return (String) getTyped("typelist");
    }

    public void settypelist(String param) {
      put("typelist", param);
    }
}
