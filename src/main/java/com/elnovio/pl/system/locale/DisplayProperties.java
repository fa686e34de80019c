/*
 * Loads one display properties file through the common file system and exposes its entries as a
 * string map.
 */
package com.elnovio.pl.system.locale;

import com.elnovio.pl.system.util.UTF8EscapingInputStream;

import gw.config.CommonServices;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

// Reads a display_XX.properties file, supporting UTF-8.
public class DisplayProperties {

  private final Properties _properties;

  public DisplayProperties( File file ) throws IOException {
    _properties = new Properties();
    load( file );
  }

  private void load(File f) throws IOException {

    try (InputStream stream = CommonServices.getFileSystem().getIFile(f).openInputStream()) {
      // Properties.load(InputStream) decodes bytes as ISO-8859-1, hence the wrapping stream.
      _properties.load(new UTF8EscapingInputStream( stream ) );
    }

  }

  public Map<String, String> toMap() {
    //noinspection unchecked
    return (Map<String, String>) (Map) _properties;
  }

}
