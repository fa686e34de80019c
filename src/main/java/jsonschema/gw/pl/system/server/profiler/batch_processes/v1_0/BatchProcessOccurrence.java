/*
 * Typed view over a JSON object that records one run of a batch process, read and written through
 * string keys in the wrapped object. Its wrap and parse methods work like those on
 * BatchHistoryPage, whose getitems converts each list element with this class's wrap. Dates,
 * strings, a Boolean and a ProfilerConfig typekey are read by casting what getTyped returns. A
 * stored value of the wrong type therefore fails with ClassCastException at the getter, not at the
 * setter. The setters accept null, so every getter can return null.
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

import java.util.Date;
import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class BatchProcessOccurrence extends JsonWrapper {
  /**
   * Definition reference handed to JsonParser.OBJECT by the parse and parseArray methods and
   * exposed by getFullyQualifiedName.
   */
  private static final String FQN = "gw.pl.system.server.profiler.batch_processes-1.0#/definitions/BatchProcessOccurrence";

  public BatchProcessOccurrence() {}

  private BatchProcessOccurrence(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static BatchProcessOccurrence wrap(JsonObject jsonObject) {
      // Maps null to null, so a null element or field converts to null without a separate check by
      // the caller.
      return null == jsonObject ? null : new BatchProcessOccurrence(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static BatchProcessOccurrence parse(String jsonString) {
    return null == jsonString ? null : BatchProcessOccurrence.wrap(JsonParser.OBJECT.parse(jsonString, FQN));
  }

  public static BatchProcessOccurrence parse(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
    // Passes a JsonValidationResult and JsonDeserializationOptions to the parser with the
    // definition reference; a null string still returns null before either is used.
    return null == jsonString ? null : BatchProcessOccurrence.wrap(JsonParser.OBJECT.parse(jsonString, FQN, vres, options));
  }

  public static List<BatchProcessOccurrence> parseArray(String jsonString) {
      return null == jsonString ? null : new JsonWrapperList<BatchProcessOccurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN), BatchProcessOccurrence::wrap);
  }

  public static List<BatchProcessOccurrence> parseArray(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
      return null == jsonString ? null : new JsonWrapperList<BatchProcessOccurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN, vres, options), BatchProcessOccurrence::wrap);
  }

  @Autocreate
  public Links get_links() {
    return Links.wrap((JsonObject)getTyped("_links"));
  }

  public void set_links(Links _links) {
    put("_links", _links == null ? null : _links.unwrap());
  }

  public java.util.Date getcomplete() {
    // The value under complete must already be a Date, such as one stored by setcomplete, or the
    // cast throws.
    return (java.util.Date)getTyped("complete");
  }

  public void setcomplete(java.util.Date complete) {
    put("complete", complete);
  }

  public String getdescription() {
    return (String)getTyped("description");
  }

  public void setdescription(String description) {
    put("description", description);
  }

  public String getid() {
    return (String)getTyped("id");
  }

  public void setid(String id) {
    put("id", id);
  }

  public String getname() {
    return (String)getTyped("name");
  }

  public void setname(String name) {
    put("name", name);
  }

  public String getserverId() {
    return (String)getTyped("serverId");
  }

  public void setserverId(String serverId) {
    put("serverId", serverId);
  }

  public java.util.Date getstart() {
    // Read independently of complete; nothing here checks that start comes before complete.
    return (java.util.Date)getTyped("start");
  }

  public void setstart(java.util.Date start) {
    put("start", start);
  }

  public Boolean getsuccessful() {
    // Boxed Boolean, so a null stored through setsuccessful comes back as null, and unboxing it to
    // boolean would throw NullPointerException.
    return (Boolean)getTyped("successful");
  }

  public void setsuccessful(Boolean successful) {
    put("successful", successful);
  }

  public ProfilerConfig gettype() {
    // Reads the typekey object as stored, since settype puts the ProfilerConfig value itself under
    // type.
    return (ProfilerConfig)getTyped("type");
  }

  public void settype(ProfilerConfig type) {
    put("type", type);
  }
}
