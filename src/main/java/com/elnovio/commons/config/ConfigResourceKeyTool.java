/*
 * Command-line tool that writes an HTML table describing each configuration resource key declared
 * as a public static field of a given class. main loads the class by name, loadResourceKeys
 * collects and sorts the keys, and printHTML writes the page through the table, header and row
 * printers.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.FileUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfigResourceKeyTool {

  /**
   * Expects the fully qualified class name in args[0] and the output file path in args[1].
   * Try-with-resources closes the writer even if printing throws.
   */
  public static void main(String[] args) throws Exception {
    String className = args[0];
    String outputFile = args[1];
    ConfigResourceKeyTool tool = new ConfigResourceKeyTool();
    List<ConfigResourceKey> keys = tool.loadResourceKeys(Class.forName(className));
    try (CheckedPrintWriter w = new CheckedPrintWriter(FileUtil.getFileWriter(outputFile))) {
      tool.printHTML(keys, w);
    }
  }

  public List<ConfigResourceKey> loadResourceKeys(Class cls) throws Exception {
    List<ConfigResourceKey> keys = new ArrayList<>();
    // getFields returns public fields only, including inherited ones, and f.get(null) below works
    // because only static fields pass the filter.
    Field[] fields = cls.getFields();
    for (Field f : fields) {
      if (Modifier.isStatic(f.getModifiers()) && ConfigResourceKey.class.isAssignableFrom(f.getType())) {
        keys.add((ConfigResourceKey) f.get(null));
      }
    }
    // Sorted case-insensitively by path, so gsrc comes after config/web/pcf, and a path starting
    // with Config sorts beside one starting with config.
    Collections.sort(keys, new Comparator<ConfigResourceKey>() {
      @Override
      public int compare(ConfigResourceKey o1, ConfigResourceKey o2) {
        return o1.getPath().compareToIgnoreCase(o2.getPath());
      }
    });
    return keys;
  }
  
  /**
   * The checks run in this order and the first matching type wins. Any other key class throws
   * IllegalArgumentException, which stops printHTML partway through the table.
   */
  private String getLoadStyle(ConfigResourceKey key) {
    if (key instanceof VDirKey) {
      return "virtual directory";
    }
    if (key instanceof MultiDirKey) {
      return "multi directory";
    }
    if (key instanceof SingleDirKey) {
      return "single directory";
    }
    if (key instanceof MultiFileKey) {
      return "multi file";
    }
    if (key instanceof SingleFileKey) {
      return "single file";
    }
    throw new IllegalArgumentException(key.getClass().toString());
  }

  public void printHTML(List<ConfigResourceKey> keys, CheckedPrintWriter w) throws IOException {
    w.print("<html>\n" +
        "  <head>\n" +
        "    <title>Config Keys</title>\n" +
        "  </head>\n" +
        "  <body bgcolor=\"#FFFFFF\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">");
    printTable(keys, w);
    w.print("  </body>\n" +
        "</html>");
  }

  private void printTable(List<ConfigResourceKey> keys, CheckedPrintWriter w) throws IOException {
    w.println("    <table>");
    printTableHeaders(w);
    for (ConfigResourceKey key : keys) {
      printConfigRow(key, w);
    }
    w.println("    </table>");
  }

  private void printTableHeaders(CheckedPrintWriter w) throws IOException {
    w.println("      <tr>");
    w.println("        <td>Path</td>");
    w.println("        <td>Type</td>");
    w.println("        <td>Description</td>");
    w.println("      </tr>");
  }

  private void printConfigRow(ConfigResourceKey key, CheckedPrintWriter w) throws IOException {
    w.println("      <tr>");
    w.println("        <td>" + key.getPath() + "</td>");
    w.println("        <td>" + getLoadStyle(key) + "</td>");
    // A key without a description gets an empty cell rather than the text null.
    w.println("        <td>" + nullToEmpty(key.getDescription()) + "</td>");
    w.println("      </tr>");
  }

  private String nullToEmpty(String str) {
    return str == null ? "" : str;
  }
}
