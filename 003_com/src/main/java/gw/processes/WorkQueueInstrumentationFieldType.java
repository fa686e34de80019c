package gw.processes;

/**
 * The type of a field a work queue records in its instrumentation.
 */
public enum WorkQueueInstrumentationFieldType {
  BOOLEAN,
  /**
   * Stored as milliseconds since the epoch.
   */
  DATE,
  DOUBLE,
  LONG,
  STRING
}
