/*
 * Copies the JVM's system properties into a new ordered map of strings at call time, so later
 * changes to the properties do not alter the captured chunk.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.runtime;

import com.elnovio.pl.perfdownload.platform.collector.internal.SimpleMapSnapshotTaker;
import com.elnovio.pl.perfdownload.platform.collector.runtime.RuntimeEnvironmentInfoDownloadClientCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Purpose:
 *
 * The keys+values found in System.getProperties() for our Java environment.
 *
 */
public class SystemPropertiesSnapshotTaker extends SimpleMapSnapshotTaker<RuntimeEnvironmentInfoDownloadClientCallback> {

  public static String CHUNK_NAME = "SystemProperties";

  public SystemPropertiesSnapshotTaker() {
    super(CHUNK_NAME);
  }

  @Override
  protected Map<String, String> getMap(RuntimeEnvironmentInfoDownloadClientCallback clientCallback) {
    Map<String, String> map = new LinkedHashMap<String, String>();
    for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
      Object value = entry.getValue();
      // Keys and values are converted with toString, and a null value is stored as an empty
      // string.
      map.put(entry.getKey().toString(), value == null ? "" : value.toString());
    }
    return map;
  }
}
