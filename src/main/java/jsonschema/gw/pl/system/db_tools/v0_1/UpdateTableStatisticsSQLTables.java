/*
 * Typed wrapper for a JSON object whose tables property is a list of UpdateTableStatisticsSQLTable
 * entries. Unlike the string-list wrappers, its accessors go through getWrappedList and
 * putWrappedList, so reading yields each raw element wrapped by UpdateTableStatisticsSQLTable.wrap
 * and writing takes wrapper objects. The static parse methods give the top-level object, and null
 * text gives null.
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
public class UpdateTableStatisticsSQLTables extends JsonWrapper {
  private static final String FQN = "gw.pl.system.db_tools-0.1#/definitions/UpdateTableStatisticsSQLTables";

  public UpdateTableStatisticsSQLTables() {
  }

  private UpdateTableStatisticsSQLTables(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static UpdateTableStatisticsSQLTables wrap(JsonObject jsonObject) {
    return jsonObject == null ? null : new UpdateTableStatisticsSQLTables(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static UpdateTableStatisticsSQLTables parse(String o) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN));
  }

  public static UpdateTableStatisticsSQLTables parse(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : wrap(JsonParser.OBJECT.parse(o, FQN, r, opts));
  }

  public static List<UpdateTableStatisticsSQLTables> parseArray(String o) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN), UpdateTableStatisticsSQLTables::wrap);
  }

  public static List<UpdateTableStatisticsSQLTables> parseArray(String o, JsonValidationResult r, JsonDeserializationOptions opts) {
    return o == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(o, FQN, r, opts), UpdateTableStatisticsSQLTables::wrap);
  }

  public List<UpdateTableStatisticsSQLTable> gettables() {
    // Each nested object is handed to UpdateTableStatisticsSQLTable.wrap, so renaming or removing
    // that method breaks this reference at compile time.
    return getWrappedList("tables", UpdateTableStatisticsSQLTable::wrap);
  }

  public void settables(List<UpdateTableStatisticsSQLTable> v) {
    putWrappedList("tables", v);
  }

  public void addToTables(UpdateTableStatisticsSQLTable v) {
    // Appends a wrapper rather than a raw object; the same tables key ties it to the getter and
    // setter.
    addToListHelper("tables", v);
  }
}
