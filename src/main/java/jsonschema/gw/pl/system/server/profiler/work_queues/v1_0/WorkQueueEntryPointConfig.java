/*
 * Wraps a JSON object of profiler settings for a work-queue entry point: one Integer threshold in
 * milliseconds and seven Boolean switches. Unlike the page and occurrence types, it has no _links
 * entry. Parsing goes through JsonParser.OBJECT with FQN and then wrap. Every accessor pair reads
 * with getTyped plus a cast and writes with put under the same key. There are no range or
 * consistency checks between the settings.
 */
package jsonschema.gw.pl.system.server.profiler.work_queues.v1_0;

import com.elnovio.pl.json.runtime.JsonWrapperList;

import gw.api.json.JsonDeserializationOptions;
import gw.api.json.JsonObject;
import gw.api.json.JsonParser;
import gw.api.json.JsonValidationResult;
import gw.api.json.JsonWrapper;
import gw.lang.SimplePropertyProcessing;

import java.util.List;

@SimplePropertyProcessing
public class WorkQueueEntryPointConfig extends JsonWrapper {
  /**
   * Names the WorkQueueEntryPointConfig definition in the work-queue profiler schema;
   * getFullyQualifiedName and all four parse overloads use it.
   */
  private static final String FQN = "gw.pl.system.server.profiler.work_queues-1.0#/definitions/WorkQueueEntryPointConfig";

  public WorkQueueEntryPointConfig() {
    super();

  }

  private WorkQueueEntryPointConfig(JsonObject wrappedObject) {
    super(wrappedObject);
  }

  public static WorkQueueEntryPointConfig wrap(JsonObject wrappedObject) {
    return wrappedObject == null ? null : new WorkQueueEntryPointConfig(wrappedObject);
  }

  public static String getFullyQualifiedName() {
    return FQN;
  }

  public static WorkQueueEntryPointConfig parse(String json) {
    return json == null ? null : wrap(JsonParser.OBJECT.parse(json, FQN));
  }

  public static WorkQueueEntryPointConfig parse(String json, JsonValidationResult validationResult,
      JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : wrap(JsonParser.OBJECT.parse(json, FQN, validationResult, deserializationOptions));
  }

  /**
   * Null text gives null. For text holding a JSON array of config objects, the parsed array and
   * wrap go to a JsonWrapperList, with wrap as the element converter.
   */
  public static List<WorkQueueEntryPointConfig> parseArray(String json) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueEntryPointConfig>(JsonParser.OBJECT.parseArray(json, FQN),
            WorkQueueEntryPointConfig::wrap);
  }

  public static List<WorkQueueEntryPointConfig> parseArray(String json,
      JsonValidationResult validationResult, JsonDeserializationOptions deserializationOptions) {
    return json == null ? null
        : new JsonWrapperList<WorkQueueEntryPointConfig>(
            JsonParser.OBJECT.parseArray(json, FQN, validationResult, deserializationOptions),
            WorkQueueEntryPointConfig::wrap);
  }

  /**
   * Returned as a boxed Integer; if it is null, unboxing it into an int throws
   * NullPointerException.
   */
  public Integer getdbmsInstrumentationCaptureThresholdInMillis() {
    return (Integer) getTyped("dbmsInstrumentationCaptureThresholdInMillis");
  }

  /**
   * This setter applies no bound before calling put, so zero or a negative number is passed on as
   * given.
   */
  public void setdbmsInstrumentationCaptureThresholdInMillis(Integer value) {
    this.put("dbmsInstrumentationCaptureThresholdInMillis", value);
  }

  /**
   * All seven Boolean getters have this shape. A null result must not be unboxed into a primitive
   * boolean without a null check.
   */
  public Boolean getdiffDBMSInstrumentationCounters() {
    return (Boolean) getTyped("diffDBMSInstrumentationCounters");
  }

  public void setdiffDBMSInstrumentationCounters(Boolean value) {
    this.put("diffDBMSInstrumentationCounters", value);
  }

  public Boolean getextendedQueryTracing() {
    return (Boolean) getTyped("extendedQueryTracing");
  }

  public void setextendedQueryTracing(Boolean value) {
    this.put("extendedQueryTracing", value);
  }

  public Boolean gethiResClock() {
    return (Boolean) getTyped("hiResClock");
  }

  public void sethiResClock(Boolean value) {
    this.put("hiResClock", value);
  }

  public Boolean getindividualStacks() {
    return (Boolean) getTyped("individualStacks");
  }

  public void setindividualStacks(Boolean value) {
    this.put("individualStacks", value);
  }

  public Boolean getprofiling() {
    return (Boolean) getTyped("profiling");
  }

  public void setprofiling(Boolean value) {
    this.put("profiling", value);
  }

  public Boolean getqueryOptimizerTracing() {
    return (Boolean) getTyped("queryOptimizerTracing");
  }

  public void setqueryOptimizerTracing(Boolean value) {
    this.put("queryOptimizerTracing", value);
  }

  public Boolean getstackTraceTracking() {
    return (Boolean) getTyped("stackTraceTracking");
  }

  public void setstackTraceTracking(Boolean value) {
    this.put("stackTraceTracking", value);
  }

}
