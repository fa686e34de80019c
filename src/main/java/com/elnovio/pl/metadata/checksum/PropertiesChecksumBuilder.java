package com.elnovio.pl.metadata.checksum;

import gw.util.fingerprint.FP64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Fingerprints the entries of a properties file, read as UTF-8, whose keys match a pattern. The
 * entries are taken in key order, so the order, comments and layout of the file do not count, only
 * the matching keys and their values.
 */
public class PropertiesChecksumBuilder {

  public FP64 fingerprint(File propertiesFile, Pattern includePattern) throws IOException {
    Properties properties = new Properties();
    try (Reader reader = new InputStreamReader(new FileInputStream(propertiesFile), StandardCharsets.UTF_8)) {
      properties.load(reader);
    }
    TreeMap<String, String> included = new TreeMap<String, String>();
    for (String key : properties.stringPropertyNames()) {
      if (includePattern.matcher(key).matches()) {
        included.put(key, properties.getProperty(key));
      }
    }
    FP64 fingerprint = new FP64();
    for (Map.Entry<String, String> entry : included.entrySet()) {
      fingerprint.extend(entry.getKey()).extend('=').extend(entry.getValue()).extend('\n');
    }
    return fingerprint;
  }
}
