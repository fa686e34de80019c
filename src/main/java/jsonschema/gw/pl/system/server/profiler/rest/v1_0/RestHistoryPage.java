/*
 * Typed view over a JSON object for one page of REST profiler history. It has the same key layout
 * as the batch history page, except that items holds RestOccurrence wrappers. Pages are created
 * empty through the public constructor or taken from existing JSON through wrap and the parse
 * methods. Parsing names the definition in FQN to JsonParser.OBJECT. Null input to wrap, parse or
 * parseArray gives null back instead of throwing.
 */
package jsonschema.gw.pl.system.server.profiler.rest.v1_0;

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
public class RestHistoryPage extends JsonWrapper {
  /**
   * Definition reference used when parsing and returned by getFullyQualifiedName.
   */
  private static final String FQN = "gw.pl.system.server.profiler.rest-1.0#/definitions/RestHistoryPage";

  public RestHistoryPage() {}

  /**
   * Only wrap calls this, after ruling out null.
   */
  private RestHistoryPage(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static RestHistoryPage wrap(JsonObject jsonObject) {
      return null == jsonObject ? null : new RestHistoryPage(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static RestHistoryPage parse(String jsonString) {
    return null == jsonString ? null : RestHistoryPage.wrap(JsonParser.OBJECT.parse(jsonString, FQN));
  }

  public static RestHistoryPage parse(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
    return null == jsonString ? null : RestHistoryPage.wrap(JsonParser.OBJECT.parse(jsonString, FQN, vres, options));
  }

  public static List<RestHistoryPage> parseArray(String jsonString) {
      // Each element of the parsed array is wrapped through RestHistoryPage::wrap by
      // JsonWrapperList.
      return null == jsonString ? null : new JsonWrapperList<RestHistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN), RestHistoryPage::wrap);
  }

  public static List<RestHistoryPage> parseArray(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
      return null == jsonString ? null : new JsonWrapperList<RestHistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN, vres, options), RestHistoryPage::wrap);
  }

  @Autocreate
  public Links get_links() {
    // A stored _links value that is not a JsonObject makes the cast throw ClassCastException.
    return Links.wrap((JsonObject)getTyped("_links"));
  }

  public void set_links(Links _links) {
    // Unwraps the Links wrapper so that the raw JsonObject is what gets stored.
    put("_links", _links == null ? null : _links.unwrap());
  }

  public Integer getcount() {
    return (Integer)getTyped("count");
  }

  public void setcount(Integer count) {
    put("count", count);
  }

  public java.util.List<RestOccurrence> getitems() {
    // Uses RestOccurrence::wrap to expose each stored element as a typed occurrence.
    return getWrappedList("items", RestOccurrence::wrap);
  }

  public void setitems(List<RestOccurrence> items) {
    putWrappedList("items", items);
  }

  public void addToItems(RestOccurrence items) {
    // Adds one occurrence to the existing list instead of replacing it as setitems does.
    addToListHelper("items", items);
  }

  public Integer gettotalCount() {
    // Independent of count and of the size of items; no code here keeps them consistent.
    return (Integer)getTyped("totalCount");
  }

  public void settotalCount(Integer totalCount) {
    put("totalCount", totalCount);
  }
}
