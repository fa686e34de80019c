package jsonschema.gw.pl.system.db_tools.v0_1;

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

/**
 * This is a container for a page of DBConsistencyCheckRun items.
 * 
 * See JsonWrapper for more information about wrapped JSON objects.
 */
@SimplePropertyProcessing
public class DBConsistencyCheckRunsPage extends JsonWrapper {

  /**
   * Every parse and parseArray call below hands this name to the parser, so changing it changes
   * which schema definition the input is read against.
   */
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/DBConsistencyCheckRunsPage";

  /**
   * Creates a new, empty DBConsistencyCheckRunsPage. 
   */
  public DBConsistencyCheckRunsPage() {}

  /**
   * Private so that only wrap builds a page around an existing JsonObject.
   */
  private DBConsistencyCheckRunsPage(JsonObject o) {
    super(o);
  }

  public static DBConsistencyCheckRunsPage wrap(JsonObject o) {
    // A null object gives a null page rather than an empty one.
    return o == null ? null : new DBConsistencyCheckRunsPage(o);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Creates a DBConsistencyCheckRunsPage from its serialized representation.
   */
  public static DBConsistencyCheckRunsPage parse(String str) {
    // A null string returns null instead of reaching the parser.
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN));
  }

  /**
   * Creates a DBConsistencyCheckRunsPage from its serialized representation
   * using the given ValidationResult.
   */
  public static DBConsistencyCheckRunsPage parse(String str, JsonValidationResult val,
    JsonDeserializationOptions opts) {
    return str == null ? null : wrap(JsonParser.OBJECT.parse(str, FQN, val, opts));
  }

  /**
   * Creates a list of DBConsistencyCheckRunsPages from its serialized representation.
   */
  public static List<DBConsistencyCheckRunsPage> parseArray(String str) {
    return str == null ? null : new JsonWrapperList<DBConsistencyCheckRunsPage>(JsonParser.OBJECT.parseArray(str, FQN), DBConsistencyCheckRunsPage::wrap);
  }

  /**
   * Creates a list of DBConsistencyCheckRunsPages from its serialized representation
   * using the given ValidationResult.
   */
  public static List<DBConsistencyCheckRunsPage> parseArray(String str,
    JsonValidationResult val, JsonDeserializationOptions opts) {
    return str == null ? null : new JsonWrapperList<DBConsistencyCheckRunsPage>(JsonParser.OBJECT.parseArray(str, FQN, val, opts), DBConsistencyCheckRunsPage::wrap);
  }

  /**
   * Links for this page
   */
  @Autocreate
  public Links get_links() {
    // The stored "_links" value is cast to JsonObject; when it is null, wrap returns null.
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  public void set_links(Links value) {
    // Stores the JsonObject behind the wrapper rather than the Links itself; a null value is
    // passed to put as is.
    put("_links", value == null ? null : value.unwrap());
  }

  /**
   * Number of items on this page
   */
  public Integer getcount() {
    return (Integer) getTyped("count");
  }

  public void setcount(Integer value) {
    // Nothing here ties count to items: setitems and addToItems leave it unchanged, so callers
    // must keep the two in step.
    put("count", value);
  }

  /**
   * The items on this page
   */
  public List<DBConsistencyCheckRun> getitems() {
    return getWrappedList("items", DBConsistencyCheckRun::wrap);
  }

  public void setitems(List<DBConsistencyCheckRun> value) {
    putWrappedList("items", value);
  }

  public void addToItems(DBConsistencyCheckRun value) {
    addToListHelper("items", value);
  }

  /**
   * The total number of items for all pages
   */
  public Integer gettotalCount() {
    return (Integer) getTyped("totalCount");
  }

  public void settotalCount(Integer value) {
    put("totalCount", value);
  }

}
