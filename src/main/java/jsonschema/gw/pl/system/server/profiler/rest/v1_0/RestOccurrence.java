/*
 * Typed view over a JSON object that records one profiled occurrence with an HTTP path and a
 * traceability id, alongside timing, naming and server keys. RestHistoryPage builds its items list
 * from instances made by this class's wrap. Instances are created empty or wrapped around parsed
 * JSON, with FQN naming the schema definition for JsonParser.OBJECT. Getters cast what getTyped
 * returns to the declared type, so a mismatched stored value fails at read time. Null passes
 * through wrap, the parse methods and every setter.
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

import java.util.Date;
import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class RestOccurrence extends JsonWrapper {
  /**
   * Schema definition reference given to the parser and returned by getFullyQualifiedName.
   */
  private static final String FQN = "gw.pl.system.server.profiler.rest-1.0#/definitions/RestOccurrence";

  public RestOccurrence() {}

  private RestOccurrence(JsonObject jsonObject) {
    super(jsonObject);
  }

  public static RestOccurrence wrap(JsonObject jsonObject) {
      // A null object yields null, which lets list conversion carry null elements through
      // unchanged.
      return null == jsonObject ? null : new RestOccurrence(jsonObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static RestOccurrence parse(String jsonString) {
    return null == jsonString ? null : RestOccurrence.wrap(JsonParser.OBJECT.parse(jsonString, FQN));
  }

  public static RestOccurrence parse(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
    // A null string returns null before the validation result or options are touched.
    return null == jsonString ? null : RestOccurrence.wrap(JsonParser.OBJECT.parse(jsonString, FQN, vres, options));
  }

  public static List<RestOccurrence> parseArray(String jsonString) {
      return null == jsonString ? null : new JsonWrapperList<RestOccurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN), RestOccurrence::wrap);
  }

  public static List<RestOccurrence> parseArray(String jsonString, JsonValidationResult vres, JsonDeserializationOptions options) {
      // Builds a JsonWrapperList whose elements are produced by RestOccurrence::wrap.
      return null == jsonString ? null : new JsonWrapperList<RestOccurrence>(JsonParser.OBJECT.parseArray(jsonString, FQN, vres, options), RestOccurrence::wrap);
  }

  @Autocreate
  public Links get_links() {
    // The cast requires the stored _links value to be a JsonObject; null passes through Links.wrap
    // as null.
    return Links.wrap((JsonObject)getTyped("_links"));
  }

  public void set_links(Links _links) {
    put("_links", _links == null ? null : _links.unwrap());
  }

  public java.util.Date getcomplete() {
    // Throws ClassCastException unless the stored value is a Date, such as one stored by
    // setcomplete.
    return (java.util.Date)getTyped("complete");
  }

  public void setcomplete(java.util.Date complete) {
    put("complete", complete);
  }

  public String gethttpPath() {
    // Returned exactly as stored; the path text is not checked or normalised here.
    return (String)getTyped("httpPath");
  }

  public void sethttpPath(String httpPath) {
    put("httpPath", httpPath);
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
    return (java.util.Date)getTyped("start");
  }

  public void setstart(java.util.Date start) {
    put("start", start);
  }

  public String gettraceabilityId() {
    // A plain string key read and written independently of id.
    return (String)getTyped("traceabilityId");
  }

  public void settraceabilityId(String traceabilityId) {
    put("traceabilityId", traceabilityId);
  }

  public ProfilerConfig gettype() {
    // The ProfilerConfig object stored by settype is returned through a cast.
    return (ProfilerConfig)getTyped("type");
  }

  public void settype(ProfilerConfig type) {
    put("type", type);
  }
}
