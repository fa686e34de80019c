/*
 * Writes an HTML page listing the configuration resource keys declared by a named class. main
 * loads the class, loadResourceKeys collects its key constants by reflection and sorts them by
 * path, and printHTML wraps a single table in which every key becomes one row of path, load style
 * and description. The writer is flushed and closed only after the whole page is printed.
 */
package com.elnovio.commons.config;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirKey;
import com.elnovio.util.FileUtil;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ConfigResourceKeyTool {
  public static void main(String[] args) throws Exception {
    // Expects the class name first and the output file path second; fewer than two arguments ends
    // with an array index exception.
    String className = args[0];
    String outputFile =  args[1];
    ConfigResourceKeyTool tool = new ConfigResourceKeyTool();
    List<ConfigResourceKey> keys = tool.loadResourceKeys(Class.forName(className));
    PrintWriter w = new PrintWriter(FileUtil.getFileWriter(outputFile));
    tool.printHTML(keys, w);
    w.flush();
    w.close();
  }

  @SuppressWarnings({"unchecked"})
  public List<ConfigResourceKey> loadResourceKeys(Class cls) throws Exception {
    List<ConfigResourceKey> keys = new ArrayList<ConfigResourceKey>();
    // getFields returns public fields only, inherited ones included, and f.get(null) works because
    // only static ones are read.
    Field[] fields = cls.getFields();
    for (Field f: fields) {
      if (Modifier.isStatic(f.getModifiers()) && ConfigResourceKey.class.isAssignableFrom(f.getType())) {
        keys.add((ConfigResourceKey) f.get(null));
      }
    }
    // Sorting ignores case, so config/a and Config/B come out in that order.
    Collections.sort(keys, new Comparator<ConfigResourceKey>() {
      public int compare(ConfigResourceKey o1, ConfigResourceKey o2) {
        return o1.getPath().compareToIgnoreCase(o2.getPath());
      }
    });
    return keys;
  }

  /**
   * The checks run in this order, so a key matching several of these types gets the first label; a
   * key of none of them stops the page with an IllegalArgumentException naming its class.
   */
  private String getLoadStyle(ConfigResourceKey key) {
    if (key instanceof VDirKey) {
      return "virtual directory";
    } else if (key instanceof MultiDirKey) {
      return "multi directory";
    } else if (key instanceof SingleDirKey) {
      return "single directory";
    } else if (key instanceof MultiFileKey) {
      return "multi file";
    } else if (key instanceof SingleFileKey) {
      return "single file";
    } else {
      throw new IllegalArgumentException(key.getClass().toString());
    }
  }

  public void printHTML(List<ConfigResourceKey> keys, PrintWriter w) {
    w.print(
            "<html>\n" +
            "  <head>\n" +
            "    <title>Config Keys</title>\n" +
            "  </head>\n" +
            "  <body bgcolor=\"#FFFFFF\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">");
    printTable(keys, w);
    w.print(
            "  </body>\n" +
            "</html>");
  }

  private void printTable(List<ConfigResourceKey> keys, PrintWriter w) {
    w.println("    <table>");
    printTableHeaders(w);
    for (ConfigResourceKey key: keys) {
      printConfigRow(key, w);
    }
    w.println("    </table>");
  }

  private void printTableHeaders(PrintWriter w) {
    w.println("      <tr>");
    w.println("        <td>Path</td>");
    w.println("        <td>Type</td>");
    w.println("        <td>Description</td>");
    w.println("      </tr>");
  }

  private void printConfigRow(ConfigResourceKey key, PrintWriter w) {
    w.println("      <tr>");
    w.println("        <td>" + key.getPath() + "</td>");
    w.println("        <td>" + getLoadStyle(key) + "</td>");
    // A missing description prints as an empty cell rather than the text null.
    w.println("        <td>" + nullToEmpty(key.getDescription()) + "</td>");
    w.println("      </tr>");
  }

  private String nullToEmpty(String str) {
    return str == null ? "" : str;
  }
}
