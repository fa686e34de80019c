/*
 * Wraps a JSON object describing one web-service occurrence: _links, the start and complete dates,
 * several string ids and names, and a ProfilerConfig type, each with a typed getter and setter.
 * The static parse and parseArray methods turn text into JsonObject values through
 * JsonParser.OBJECT with FQN, then pass them through wrap, which maps null to null. Each getter
 * reads its key with getTyped and casts the result. Each setter writes its value back under the
 * same key with put.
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

import java.util.Date;
import java.util.List;

import jsonschema.gw.pl.framework.linking.v1_0.Links;

import typekey.ProfilerConfig;

@SimplePropertyProcessing
public class WebServiceOccurrence extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.web_services-1.0#/definitions/WebServiceOccurrence";

  public WebServiceOccurrence() {
    super();

  }

  private WebServiceOccurrence(JsonObject wrappedObject) {
    super(wrappedObject);
  }

  public static WebServiceOccurrence wrap(JsonObject wrappedObject) {
    return wrappedObject == null ? null : new WebServiceOccurrence(wrappedObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  /**
   * Returns null for null text without calling the parser; for non-null text the parsed object
   * goes through wrap.
   */
  public static WebServiceOccurrence parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  /**
   * Works like the one-argument parse, but also forwards the caller's validation result and
   * deserialization options to the parser.
   */
  public static WebServiceOccurrence parse(String json, JsonValidationResult validationResult,
      JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : wrap(JsonParser.OBJECT.parse(json, FQN, validationResult, deserializationOptions));
  }

  public static List<WebServiceOccurrence> parseArray(String json) {
    return json == null ? null
        : new JsonWrapperList<WebServiceOccurrence>(JsonParser.OBJECT.parseArray(json, FQN),
            WebServiceOccurrence::wrap);
  }

  public static List<WebServiceOccurrence> parseArray(String json,
      JsonValidationResult validationResult, JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : new JsonWrapperList<WebServiceOccurrence>(
            JsonParser.OBJECT.parseArray(json, FQN, validationResult, deserializationOptions),
            WebServiceOccurrence::wrap);
  }

  @Autocreate
  public Links get_links() {
    return Links.wrap((JsonObject) getTyped("_links"));
  }

  /**
   * Stores the unwrapped JsonObject, so the map holds raw JSON rather than the wrapper. A null
   * Links puts null under _links.
   */
  public void set_links(Links value) {
    this.put("_links", value == null ? null : value.unwrap());
  }

  /**
   * Because of the cast, a value under complete that is not a Date throws ClassCastException here.
   * Nothing ties complete to start.
   */
  public Date getcomplete() {
    return (Date) getTyped("complete");
  }

  public void setcomplete(Date value) {
    this.put("complete", value);
  }

  public String getid() {
    return (String) getTyped("id");
  }

  public void setid(String value) {
    this.put("id", value);
  }

  public String getname() {
    return (String) getTyped("name");
  }

  public void setname(String value) {
    this.put("name", value);
  }

  public String getoperationName() {
    return (String) getTyped("operationName");
  }

  public void setoperationName(String value) {
    this.put("operationName", value);
  }

  public String getserverId() {
    return (String) getTyped("serverId");
  }

  public void setserverId(String value) {
    this.put("serverId", value);
  }

  public Date getstart() {
    return (Date) getTyped("start");
  }

  public void setstart(Date value) {
    this.put("start", value);
  }

  public String gettraceabilityId() {
    return (String) getTyped("traceabilityId");
  }

  public void settraceabilityId(String value) {
    this.put("traceabilityId", value);
  }

  /**
   * The type key holds a ProfilerConfig typekey value, read back with a cast like the other
   * getters.
   */
  public ProfilerConfig gettype() {
    return (ProfilerConfig) getTyped("type");
  }

  public void settype(ProfilerConfig value) {
    this.put("type", value);
  }

}
