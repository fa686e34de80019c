/*
 * Loads and saves typelist localization properties files and splits their keys. A missing file
 * reads as empty Properties. Writing creates parent directories when needed and emits keys in
 * sorted order through PropertiesFormatter.DISPLAY_KEYS. Keys take the form
 * "TypeKey.<typelist>.<code>" for names or "TypeKeyDescription.<typelist>.<code>" for
 * descriptions.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.util.PropertiesFormatter;
import com.elnovio.pl.system.util.UTF8EscapingInputStream;
import com.elnovio.util.FileUtil;

import gw.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class TypelistL10NProperties {
  public static final String TYPE_NAME = "TypeKey";
  public static final String TYPE_DESCRIPTION = "TypeKeyDescription";

  public static Properties readFrom(File file) throws IOException {
    Properties props = new Properties();
    // A missing file gives empty properties rather than an exception.
    if (file.exists()) {
      UTF8EscapingInputStream inputStream = new UTF8EscapingInputStream(file);
      try {
        props.load(inputStream);
      } finally {
        inputStream.close();
      }
    }
    return props;
  }

  public static void writeTo(Properties props, File file) throws IOException {
    // Parent directories are created only when the file does not yet exist; an existing file is
    // overwritten.
    if (!file.exists()) {
      File parent = file.getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
    }
    PrintWriter pw = new PrintWriter(FileUtil.getFileWriter(file));
    try {
      writeTo(props, pw);
    } finally {
      pw.close();
    }
  }

  public static void writeTo(Properties props, OutputStream output) throws IOException {
    PrintWriter pw = new PrintWriter(StreamUtil.getOutputStreamWriter(output));
    try {
      writeTo(props, pw);
    } finally {
      pw.close();
    }
  }

  /**
   * Keys are sorted so the output order does not depend on hash order. This overload does not
   * close pw; the two overloads above close it.
   */
  public static void writeTo(Properties props, PrintWriter pw) throws IOException {
    List<String> orderedKeys = new ArrayList<>(props.size());
    orderedKeys.addAll(props.stringPropertyNames());
    Collections.sort(orderedKeys);
    PropertiesFormatter formatter = PropertiesFormatter.DISPLAY_KEYS;
    for (String key : orderedKeys) {
      formatter.writeProperty(pw, key, props.getProperty(key));
    }
  }

  /**
   * Example: "TypeKey.Country.US" gives sep1=7 and sep2=15, which yields a name key with typelist
   * "Country" and code "US". Any dots after the second one stay in the code. Returns null when
   * there are fewer than two dots or the prefix matches neither constant exactly (case-sensitive).
   */
  public static Key parseKey(String key) {
    int sep1 = key.indexOf('.');
    if (sep1 > -1) {
      int sep2 = key.indexOf('.', sep1 + 1);
      if (sep2 > -1) {
        String type = key.substring(0, sep1);
        if (type.equals(TYPE_NAME)) {
          return new Key(true, key.substring(sep1 + 1, sep2), key.substring(sep2 + 1));
        } else if (type.equals(TYPE_DESCRIPTION)) {
          return new Key(false, key.substring(sep1 + 1, sep2), key.substring(sep2 + 1));
        }
      }
    }
    return null;
  }

  /**
   * isName is true for "TypeKey" entries and false for "TypeKeyDescription" entries.
   */
  public final static class Key {
    private boolean _isName;
    private String _typelist;
    private String _typecode;

    Key(boolean isName, String typelist, String typecode) {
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
}
