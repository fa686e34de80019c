/*
 * Typed view over a JSON object for one page of batch process history. Accessors read and write
 * the named keys _links, count, items and totalCount in the wrapped object, and items are held as
 * BatchProcessOccurrence wrappers. A new page is built with the public constructor. An existing
 * object comes in through wrap or a parse method, which passes FQN to JsonParser.OBJECT and wraps
 * the resulting JsonObject. Each of these returns null when given null, so callers must check the
 * result.
 */
package jsonschema.gw.pl.system.server.profiler.batch_processes.v1_0;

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
public class BatchHistoryPage extends JsonWrapper {
  /**
   * Schema definition reference passed to the parser on every parse and parseArray call and
   * returned by getFullyQualifiedName; changing it changes which definition input is parsed
   * against.
   */
  private static final String FQN = "gw.pl.system.server.profiler.batch_processes-1.0#/definitions/BatchHistoryPage";

  public BatchHistoryPage() {}

  /**
   * Reached only through wrap, which rejects null first, so a page built here always has a backing
   * object.
   */
  private BatchHistoryPage(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static BatchHistoryPage wrap(JsonObject jsonObject) {
      return null == jsonObject ? null : new BatchHistoryPage(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static BatchHistoryPage parse(String jsonString) {
    return null == jsonString ? null : BatchHistoryPage.wrap(JsonParser.OBJECT.parse(jsonString, FQN));
  }

  public static BatchHistoryPage parse(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
    return null == jsonString ? null : BatchHistoryPage.wrap(JsonParser.OBJECT.parse(jsonString, FQN, vres, options));
  }

  public static List<BatchHistoryPage> parseArray(String jsonString) {
      // JsonWrapperList turns each array element into a page through wrap; a null string yields
      // null rather than an empty list.
      return null == jsonString ? null : new JsonWrapperList<BatchHistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN), BatchHistoryPage::wrap);
  }

  public static List<BatchHistoryPage> parseArray(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
      return null == jsonString ? null : new JsonWrapperList<BatchHistoryPage>(JsonParser.OBJECT.parseArray(jsonString, FQN, vres, options), BatchHistoryPage::wrap);
  }

  @Autocreate
  public Links get_links() {
    // The cast throws ClassCastException if the stored _links value is not a JsonObject; a null
    // value passes through Links.wrap as null.
    return Links.wrap((JsonObject)getTyped("_links"));
  }

  public void set_links(Links _links) {
    // Stores the underlying JsonObject rather than the wrapper, and passes null to put when given
    // null.
    put("_links", _links == null ? null : _links.unwrap());
  }

  public Integer getcount() {
    return (Integer)getTyped("count");
  }

  public void setcount(Integer count) {
    put("count", count);
  }

  public java.util.List<BatchProcessOccurrence> getitems() {
    // Elements are converted with BatchProcessOccurrence::wrap, so callers see typed occurrences
    // over the stored objects.
    return getWrappedList("items", BatchProcessOccurrence::wrap);
  }

  public void setitems(List<BatchProcessOccurrence> items) {
    putWrappedList("items", items);
  }

  public void addToItems(BatchProcessOccurrence items) {
    // Appends a single occurrence through addToListHelper, whereas setitems replaces the whole
    // list.
    addToListHelper("items", items);
  }

  public Integer gettotalCount() {
    return (Integer)getTyped("totalCount");
  }

  public void settotalCount(Integer totalCount) {
    // count and totalCount are separate keys written independently; nothing here keeps either in
    // step with the size of items.
    put("totalCount", totalCount);
  }
}
