/*
 * Holds the profiling settings of an entry point as one Integer threshold and six Boolean
 * switches, each stored under its own JSON key. Every getter casts the result of getTyped, and
 * every setter writes with put, following the same parse and wrap path as the other wrappers. All
 * properties use boxed types, so setters accept null. A caller that unboxes a getter result into
 * int or boolean gets a NullPointerException when that result is null.
 */
package jsonschema.gw.pl.system.server.profiler.base.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class EntryPointConfig extends JsonWrapper {
  private static final String FQN = "gw.pl.system.server.profiler.base-1.0#/definitions/EntryPointConfig";

  public EntryPointConfig() {
  }

  private EntryPointConfig(JsonObject INSTANCE) {
    super(INSTANCE);
  }

  public static EntryPointConfig wrap(JsonObject INSTANCE) {
    return INSTANCE == null ? null : new EntryPointConfig(INSTANCE);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static EntryPointConfig parse(String JSON) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN));
  }

  public static EntryPointConfig parse(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : wrap(JsonParser.OBJECT.parse(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS));
  }

  public static List<EntryPointConfig> parseArray(String JSON) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN), EntryPointConfig::wrap);
  }

  public static List<EntryPointConfig> parseArray(String JSON, JsonValidationResult VALIDATION_RESULT, JsonDeserializationOptions DESERIALIZATION_OPTIONS) {
    return JSON == null ? null : new JsonWrapperList<>(JsonParser.OBJECT.parseArray(JSON, FQN, VALIDATION_RESULT, DESERIALIZATION_OPTIONS), EntryPointConfig::wrap);
  }

  public Integer getdbmsInstrumentationCaptureThresholdInMillis() {
    // The Integer cast throws ClassCastException if the stored value is a different numeric type,
    // such as a Long.
    return (Integer) getTyped("dbmsInstrumentationCaptureThresholdInMillis");
  }

  public void setdbmsInstrumentationCaptureThresholdInMillis(Integer value) {
    put("dbmsInstrumentationCaptureThresholdInMillis", value);
  }

  public Boolean getdiffDBMSInstrumentationCounters() {
    // Boolean switch read by cast; a null result must be checked before it is used in a condition.
    return (Boolean) getTyped("diffDBMSInstrumentationCounters");
  }

  public void setdiffDBMSInstrumentationCounters(Boolean value) {
    put("diffDBMSInstrumentationCounters", value);
  }

  public Boolean getextendedQueryTracing() {
    // The key string is case-sensitive and must match the JSON property name exactly.
    return (Boolean) getTyped("extendedQueryTracing");
  }

  public void setextendedQueryTracing(Boolean value) {
    put("extendedQueryTracing", value);
  }

  public Boolean gethiResClock() {
    // The key is "hiResClock" with a capital R and C; a different casing would address a separate
    // property.
    return (Boolean) getTyped("hiResClock");
  }

  public void sethiResClock(Boolean value) {
    put("hiResClock", value);
  }

  public Boolean getprofiling() {
    // Read and written under "profiling", independently of the other switches; nothing here links
    // the settings together.
    return (Boolean) getTyped("profiling");
  }

  public void setprofiling(Boolean value) {
    put("profiling", value);
  }

  public Boolean getqueryOptimizerTracing() {
    // Each switch is read on its own; no default is applied in this class when the key is absent.
    return (Boolean) getTyped("queryOptimizerTracing");
  }

  public void setqueryOptimizerTracing(Boolean value) {
    put("queryOptimizerTracing", value);
  }

  public Boolean getstackTraceTracking() {
    // Same cast pattern as the other switches, so a non-Boolean stored value throws at this
    // getter.
    return (Boolean) getTyped("stackTraceTracking");
  }

  public void setstackTraceTracking(Boolean value) {
    // Passing null stores null under the key, which later makes the getter return null.
    put("stackTraceTracking", value);
  }
}
