/*
 * Reads and writes typelist localization properties, and builds and parses their keys. Keys have
 * the form TypeKey.<typelist>.<typecode> for names and TypeKeyDescription.<typelist>.<typecode>
 * for descriptions. Input passes through UTF8EscapingInputStream before Properties.load. Every
 * write ends in the BufferedWriter overload, which emits entries sorted by key through
 * PropertiesFormatter.DISPLAY_KEYS, so output order is stable.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.pl.system.util.UTF8EscapingInputStream;

import gw.pl.util.FileUtil;
import gw.util.StreamUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class TypelistL10NProperties {

  public static final String TYPELIST_LOCALIZATION_FILE = "typelist.properties";
  public static final String TYPE_NAME = "TypeKey";
  public static final String TYPE_DESCRIPTION = "TypeKeyDescription";

  /**
   * Holds the parts of a parsed key; isName is true for the TYPE_NAME prefix and false for
   * TYPE_DESCRIPTION.
   */
  public static final class Key {
    private boolean _isName;
    private String _typelist;
    private String _typecode;

    Key(final boolean isName, final String typelist, final String typecode) {
      _isName = isName;
      _typelist = typelist;
      _typecode = typecode;
    }

    public boolean isName() {
      return _isName;
    }

    public String getTypelist() {
      return _typelist;
    }

    public String getTypecode() {
      return _typecode;
    }
  }

  /**
   * A missing file yields empty Properties rather than an error, and the stream is closed even if
   * loading fails.
   */
  public static Properties readFrom(final File file) throws IOException {
    Properties props = new Properties();
    if (file.exists()) {
      final UTF8EscapingInputStream input = new UTF8EscapingInputStream(file);
      try {
        props.load(input);
      } finally {
        input.close();
      }
    }
    return props;
  }

  /**
   * The wrapping stream is closed in finally once loading finishes or throws.
   */
  public static Properties readFrom(final InputStream input) throws IOException {
    Properties props = new Properties();
    final UTF8EscapingInputStream is = new UTF8EscapingInputStream(input);
    try {
      props.load(is);
    } finally {
      is.close();
    }
    return props;
  }

  public static void writeTo(final Properties props, final File file) throws IOException {
    // Parent directories are created only when the file does not yet exist, so the writer can open
    // it.
    if (!file.exists()) {
      file.getParentFile().mkdirs();
    }
    // try-with-resources closes the writer and flushes its buffer after all properties are
    // written.
    try (final BufferedWriter pw = new BufferedWriter(FileUtil.getFileWriter(file))) {
      writeTo(props, pw);
    }
  }

  public static void writeTo(final Properties props, final OutputStream output) throws IOException {
    try (final BufferedWriter pw = new BufferedWriter(StreamUtil.getOutputStreamWriter(output))) {
      writeTo(props, pw);
    }
  }

  /**
   * Only string-valued entries are written, in ascending key order. The writer is left open for
   * the caller to close.
   */
  public static void writeTo(final Properties props, final BufferedWriter pw) throws IOException {
    final List<String> orderedKeys = new ArrayList<String>(props.size());
    orderedKeys.addAll(props.stringPropertyNames());
    Collections.sort(orderedKeys);
    final PropertiesFormatter formatter = PropertiesFormatter.DISPLAY_KEYS;
    for (final String key : orderedKeys) {
      formatter.writeProperty(pw, key, props.getProperty(key));
    }
  }

  /**
   * For example, isName false with typelist "State" and typecode "CA" gives
   * "TypeKeyDescription.State.CA".
   */
  public static String generateKey(final boolean isName, final String typelist, final String typecode) {
    StringBuilder buf = new StringBuilder(80);
    if (isName) {
      buf.append(TYPE_NAME);
    } else {
      buf.append(TYPE_DESCRIPTION);
    }
    buf.append('.').append(typelist).append('.').append(typecode);
    return buf.toString();
  }

  /**
   * Splits at the first two dots only, so the typecode keeps any further dots: "TypeKey.A.b.c"
   * gives typelist "A" and typecode "b.c". Returns null for keys with fewer than two dots or an
   * unknown prefix, such as "Other.A.b".
   */
  public static Key parseKey(final String key) {
    final int sep1 = key.indexOf('.');
    if (sep1 > -1) {
      final int sep2 = key.indexOf('.', sep1 + 1);
      if (sep2 > -1) {
        final String type = key.substring(0, sep1);
        if (type.equals(TYPE_NAME)) {
          return new Key(true, key.substring(sep1 + 1, sep2), key.substring(sep2 + 1));
        } else if (type.equals(TYPE_DESCRIPTION)) {
          return new Key(false, key.substring(sep1 + 1, sep2), key.substring(sep2 + 1));
        }
      }
    }
    return null;
  }

}
