package gw.processes;

import java.util.Date;

/**
 * The type of a field a work queue records in its instrumentation, with the Java type of its
 * values.
 */
public enum WorkQueueInstrumentationFieldType {
  BOOLEAN(Boolean.class),
  /**
   * Stored as milliseconds since the epoch.
   */
  DATE(Date.class),
  DOUBLE(Double.class),
  LONG(Long.class),
  STRING(String.class);

  private final Class<?> _javaType;

  WorkQueueInstrumentationFieldType(Class<?> javaType) {
    _javaType = javaType;
  }

  public Class<?> getJavaType() {
    return _javaType;
  }
}
