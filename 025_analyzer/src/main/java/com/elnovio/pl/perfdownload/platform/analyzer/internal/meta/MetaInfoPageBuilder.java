/*
 * Builds a key/value HTML page describing a snapshot's metadata by calling a fixed list of getters
 * on a MetaInfo through reflection. getMethods picks the getters in display order, adding AWR or
 * DMV ones by the object's type. getFormattedInfoName turns each getter name into a spaced label,
 * and getRawValue invokes the getter. buildInstrumentationPage spreads map-valued results into
 * their own rows and hands the collected entries to a two-column table. A missing getter, an
 * unknown MetaInfo type or a failing call ends in an unchecked exception.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.meta;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlAppBuilderFactory;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.collector.internal.MetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.awr.AWRMetaInfo;
import com.elnovio.pl.perfdownload.platform.collector.internal.dmv.DMVMetaInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetaInfoPageBuilder {
  private static final String META_INFO_PAGE_NAME = "Info about this download";

  public static HtmlPage buildInstrumentationPage(MetaInfo metaInfo, HtmlAppBuilderFactory builderFactory) {
    List<Method> allMethods = getMethods(metaInfo.getClass());
    // A LinkedHashMap keeps rows in getMethods order; a repeated key replaces the earlier value
    // but keeps its first position.
    Map<String, String> infoMap = new LinkedHashMap<>();
    for (Method method : allMethods) {
      String methodName = getFormattedInfoName(method);
      Object value = getRawValue(metaInfo, method);

      // A map result becomes one row per entry, keyed by the entry's own key, so the getter's
      // label is not shown and an entry key equal to an earlier label overwrites that row.
      if (value instanceof Map) {
        Map<?, ?> map = (Map<?, ?>) value;
        for (Map.Entry<?, ?> nestedEntry : map.entrySet()) {
          infoMap.put(String.valueOf(nestedEntry.getKey()), String.valueOf(nestedEntry.getValue()));
        }
      } else {
        // String.valueOf renders a null result as the text "null".
        infoMap.put(methodName, String.valueOf(value));
      }
    }
    return builderFactory.newPageBuilder()
      .withPageName(META_INFO_PAGE_NAME)
      .withPanel(builderFactory.newTableBuilder()
                   .withName(META_INFO_PAGE_NAME)
                   .withData(infoMap.entrySet())
                   .addColumn(builderFactory.newTableColumnBuilder()
                                .withLabel("Key")
                                .withOperation(builderFactory.newSimpleTableColumnOperationBuilder()
                                                 .withOperation(Map.Entry::getKey)
                                                 .build())
                                .build())
                   .addColumn(builderFactory.newTableColumnBuilder()
                                .withLabel("Value")
                                .withOperation(builderFactory.newSimpleTableColumnOperationBuilder()
                                                 .withOperation(Map.Entry::getValue)
                                                 .build())
                                .build())
                   .build())
      .build();
  }

  /**
   * The common getters come first, then the subtype ones; AWRMetaInfo is tested before
   * DMVMetaInfo, so a class assignable to both gets only the AWR getters. getMethod finds only
   * public methods, and any absent name becomes a RuntimeException wrapping NoSuchMethodException.
   */
  private static List<Method> getMethods(Class<?> clazz) {
    try {
      List<Method> methods = new ArrayList<>();
      methods.add(clazz.getMethod("getSnapshotFormatVersion"));
      methods.add(clazz.getMethod("getVersionInfo"));
      methods.add(clazz.getMethod("getDatabaseType"));
      methods.add(clazz.getMethod("getDatabaseName"));
      methods.add(clazz.getMethod("getProductCode"));
      methods.add(clazz.getMethod("getFormattedSnapshotTime"));
      methods.add(clazz.getMethod("isIncludeDatabaseStatistics"));

      if (AWRMetaInfo.class.isAssignableFrom(clazz)) {
        methods.add(clazz.getMethod("getBeginSnapID"));
        methods.add(clazz.getMethod("getEndSnapID"));
        methods.add(clazz.getMethod("isProbeGV$Tables"));
        methods.add(clazz.getMethod("isProbeSQLMonitor"));
        methods.add(clazz.getMethod("isCapturePeakedBindVariablesFromAWR"));
      } else if (DMVMetaInfo.class.isAssignableFrom(clazz)) {
        methods.add(clazz.getMethod("getServerStartupTime"));
        methods.add(clazz.getMethod("getNumMinutesForCPUUtilization"));
        methods.add(clazz.getMethod("getBeginIntervalID"));
        methods.add(clazz.getMethod("getEndIntervalID"));
        methods.add(clazz.getMethod("isDatabaseConfiguredForUnicodeColumns"));
      } else {
        throw new IllegalStateException("Unknown MetaInfo: " + clazz.getSimpleName());
      }

      return methods;
    } catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Strips the get or is prefix and splits the rest at capital letters, e.g. getBeginSnapID gives
   * "BeginSnapID", splits ["", "egin", "nap", "", ""], and the label "Begin Snap ID".
   */
  private static String getFormattedInfoName(Method method) {
    String methodName = method.getName();
    final int start;
    if (methodName.startsWith("get")) {
      start = "get".length();
    } else {
      // The assert only runs with assertions enabled; otherwise any name not starting with get is
      // treated as if it started with is.
      assert methodName.startsWith("is");
      start = "is".length();
    }

    String info = methodName.substring(start);
    // keep trailing empty parts so names ending in capitals (e.g. "ID") are not cut off
    String[] splits = info.split("[A-Z]", -1);
    int i = 0;
    StringBuilder name = new StringBuilder();
    String prevSplit = "";
    // Starts at 1 because splits[0] is the text before the first capital, which is empty for the
    // getter names above.
    for (int j = 1; j < splits.length; j++) {
      String split = splits[j];
      // A space goes before each capital except the first, unless both this capital and the
      // previous one have no lowercase text after them. That is how "I" and "D" join into "ID"
      // while "Snap" still gets its space.
      if (name.length() > 0 && (prevSplit.length() > 0 || split.length() > 0)) {
        name.append(" ");
      }
      // i always points at the capital that ended the previous split, so charAt(i) restores the
      // letter that split removed.
      name.append(info.charAt(i)).append(split);
      i += 1 + split.length();
      prevSplit = split;
    }
    return name.toString();
  }

  /**
   * InvocationTargetException wraps an exception thrown by the getter itself, so the cause of the
   * RuntimeException is that nested exception.
   */
  private static Object getRawValue(MetaInfo metaInfo, Method method) {
    try {
      return method.invoke(metaInfo);
    } catch (IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
