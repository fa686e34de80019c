/*
 * Wraps a JSON object for the schema definition named by FQN and exposes its "code" and "typelist"
 * entries as String properties. Instances come from the public constructor or from wrap. Every
 * parse and parseArray factory calls wrap after JsonParser.OBJECT reads the text against FQN, and
 * each factory returns null for null input instead of throwing. Getters read through getTyped and
 * cast, and setters write through put, so all state lives in the wrapped object.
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
public class Category extends JsonWrapper {
  /**
   * Schema reference handed to every parser call and returned by getFullyQualifiedName. Changing
   * it changes which definition the parser is given.
   */
  private static final String FQN = "gw.pl.framework.metadata-1.0#/definitions/Category";

  public Category() {
  }

  /**
   * Only wrap calls this, so a wrapper is never built around a null object.
   */
  private Category(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static Category wrap(JsonObject jsonObject) {
    return (jsonObject == null ? null : new Category(jsonObject));
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static Category parse(String jsonStr) {
    return (jsonStr==null ? null : Category.wrap(JsonParser.OBJECT.parse(jsonStr, FQN)));
  }

  public static Category parse(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : Category.wrap(JsonParser.OBJECT.parse(jsonStr, FQN, jsonValidationResult, options));
  }

  public static List<Category> parseArray(String jsonStr) {
    // Parses a top-level JSON array and pairs the parsed result with Category::wrap as the element
    // converter.
    return (jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN), Category::wrap));
  }

  public static List<Category> parseArray(String jsonStr, JsonValidationResult jsonValidationResult, JsonDeserializationOptions options) {
    return jsonStr == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(jsonStr, FQN, jsonValidationResult, options), Category::wrap);
  }

  /**
   * The cast assumes the stored value is a String or null. Any other type throws
   * ClassCastException here rather than when it was put.
   */
  public String getcode() {
      return (String) getTyped("code");
    }

    public void setcode(String param) {
      put("code", param);
    }

    public String gettypelist() {
      return (String) getTyped("typelist");
    }

    public void settypelist(String param) {
      put("typelist", param);
    }
}
