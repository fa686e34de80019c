/*
 * Loads a properties file through UTF8EscapingInputStream into a private Properties table and
 * exposes that table as a string map, closing the stream even when loading fails.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.util.UTF8EscapingInputStream;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

public class DisplayProperties {
  private final Properties _properties = new Properties();
  public void load(File f) throws IOException {
    final UTF8EscapingInputStream inputStream = new UTF8EscapingInputStream(f);
    try {
      _properties.load( inputStream );
    }
    finally {
      inputStream.close();
    }
  }

  /**
   * The returned map is the same Properties object, so entries from later load calls show through
   * it.
   */
  public Map<String,String> toMap() {
    // assume our Properties classes will ALWAYS contain all String values
    return (Map) _properties;
  }
}
