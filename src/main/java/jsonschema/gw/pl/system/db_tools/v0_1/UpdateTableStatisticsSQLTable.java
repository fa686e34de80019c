/*
 * Typed wrapper for one table entry: a tableName string plus a list of statement strings under
 * statisticsUpdateStatements. It is the element type of the tables list in
 * UpdateTableStatisticsSQLTables, which converts each raw element with this class's wrap. Parsing
 * follows the same path as the other wrappers: text and FQN go to the object parser and the
 * resulting object is wrapped, with null mapping to null.
 */
package jsonschema.gw.pl.system.db_tools.v0_1;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class UpdateTableStatisticsSQLTable extends JsonWrapper {
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/UpdateTableStatisticsSQLTable";

  public UpdateTableStatisticsSQLTable() {
  }

  private UpdateTableStatisticsSQLTable(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static UpdateTableStatisticsSQLTable wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new UpdateTableStatisticsSQLTable(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static UpdateTableStatisticsSQLTable parse(String o) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN));
  }

  public static UpdateTableStatisticsSQLTable parse(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN, r, opts));
  }

  public static List<UpdateTableStatisticsSQLTable> parseArray(String o) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN), UpdateTableStatisticsSQLTable::wrap);
  }

  public static List<UpdateTableStatisticsSQLTable> parseArray(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN, r, opts), UpdateTableStatisticsSQLTable::wrap);
  }

  /**
   * The list is cast unchecked, so an element that is not a String fails only when it is later
   * read as one.
   */
  public List<String> getstatisticsUpdateStatements() {
    return (List<String>) getTyped("statisticsUpdateStatements");
  }

  public void setstatisticsUpdateStatements(List<String> v) {
    put("statisticsUpdateStatements", v);
  }

  public void addToStatisticsUpdateStatements(String v) {
    addToListHelper("statisticsUpdateStatements", v);
  }

  /**
   * A non-string value stored under tableName makes this cast throw ClassCastException.
   */
  public String gettableName() {
    return (String) getTyped("tableName");
  }

  public void settableName(String v) {
    put("tableName", v);
  }
}
