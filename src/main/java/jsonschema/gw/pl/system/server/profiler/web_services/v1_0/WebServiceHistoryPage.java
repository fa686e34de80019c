/*
 * Wraps a JSON object holding one page of web-service history entries and gives typed access to
 * its _links, count, items and totalCount keys. Instances come from the public constructor or from
 * the static parse, parseArray and wrap methods. Each parse passes FQN to JsonParser.OBJECT and
 * hands the resulting JsonObject to wrap. Items are read back through WebServiceOccurrence.wrap
 * and written with putWrappedList or addToListHelper. The two counters are stored separately from
 * the items list.
 */
package jsonschema.gw.pl.system.server.profiler.web_services.v1_0;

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
public class WebServiceHistoryPage extends JsonWrapper {
  /**
   * Schema reference for this type, made of a schema name followed by a #/definitions path. Every
   * parse overload passes it to the parser, and getFullyQualifiedName returns it unchanged.
   */
  private static final String FQN = "gw.pl.system.server.profiler.web_services-1.0#/definitions/WebServiceHistoryPage";

  public WebServiceHistoryPage() {
    super();

  }

  /**
   * Private, so outside code reaches an existing JsonObject only through wrap, which turns null
   * into null.
   */
  private WebServiceHistoryPage(JsonObject wrappedObject) {
    super(wrappedObject);
  }

  public static WebServiceHistoryPage wrap(JsonObject wrappedObject) {
    return wrappedObject == null ? null : new WebServiceHistoryPage(wrappedObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WebServiceHistoryPage parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  public static WebServiceHistoryPage parse(String json, JsonValidationResult validationResult,
      JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : wrap(JsonParser.OBJECT.parse(json, FQN, validationResult, deserializationOptions));
  }

  /**
   * Null text yields null, not an empty list. Otherwise the parsed array is paired with wrap,
   * which becomes the element converter of a JsonWrapperList.
   */
  public static List<WebServiceHistoryPage> parseArray(String json) {
    return json == null ? null
        : new JsonWrapperList<WebServiceHistoryPage>(JsonParser.OBJECT.parseArray(json, FQN),
            WebServiceHistoryPage::wrap);
  }

  public static List<WebServiceHistoryPage> parseArray(String json,
      JsonValidationResult validationResult, JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : new JsonWrapperList<WebServiceHistoryPage>(
            JsonParser.OBJECT.parseArray(json, FQN, validationResult, deserializationOptions),
            WebServiceHistoryPage::wrap);
  }

  @Autocreate
  public Links get_links() {
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links value) {
    this.put("_links", value == null ? null : value.unwrap());
  }

  public Integer getcount() {
    return (Integer) getTyped("count");
  }

  public void setcount(Integer value) {
    this.put("count", value);
  }

  public List<WebServiceOccurrence> getitems() {
    return getWrappedList("items", WebServiceOccurrence::wrap);
  }

  public void setitems(List<WebServiceOccurrence> value) {
    putWrappedList("items", value);
  }

  public void addToItems(WebServiceOccurrence value) {
    addToListHelper("items", value);
  }

  public Integer gettotalCount() {
    return (Integer) getTyped("totalCount");
  }

  public void settotalCount(Integer value) {
    this.put("totalCount", value);
  }

}
