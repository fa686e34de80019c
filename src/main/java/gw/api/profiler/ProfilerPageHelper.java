/*
 * Backs the profiler pages with static capability checks, property formatting and lookup of DBMS
 * report archives. Each capability check asks the platform or the current database's support
 * object on every call, and nothing is cached. The frame and frame-group overloads each pull a map
 * or the "_DbmsCounters" property, then hand it to a shared private worker, so both kinds of input
 * are handled the same way. Report names are resolved into zip providers by the given data source,
 * and downloadReport streams one provider's contents to the web client.
 */
package gw.api.profiler;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.util.PlatformUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static helpers for the profiler pages. The package-private constructor and abstract type keep
 * callers from creating instances outside the package.
 */
public abstract class ProfilerPageHelper {

  /**
   * Keys left out of the displayed properties text: three stack-trace variants and the DBMS
   * counter list, which getDbmsReports reads separately.
   */
  private static final Set<String> INTERNAL_PROPERTY_NAMES = new HashSet<String>(3);

  static {
    INTERNAL_PROPERTY_NAMES.add("StackTrace");
    INTERNAL_PROPERTY_NAMES.add("Filtered StackTrace");
    INTERNAL_PROPERTY_NAMES.add("PCF StackTrace");
    INTERNAL_PROPERTY_NAMES.add("_DbmsCounters");
  }

  ProfilerPageHelper() {
  }

  /**
   * Reports true only on Windows.
   */
  public static boolean isHiResolutionClockAvailable() {
    return PlatformUtil.isWindows();
  }

  /**
   * Each of these three checks goes through whichever database DatabaseDependencies returns at
   * call time, so the answer follows the configured database.
   */
  public static boolean isQueryOptimizerTracingAvailable() {
    return DatabaseDependencies.getDatabase().getDBSupport().supportsQueryOptimizerTracing();
  }

  public static boolean isExtendedQueryTracingAvailable() {
    return DatabaseDependencies.getDatabase().getDBSupport().supportsExtendedQueryTracing();
  }

  public static boolean isDbmsCounterSnapshotAvailable() {
    return DatabaseDependencies.getDatabase().getDBSupport().supportsDbmsCounterSnapshot();
  }

  public static String getPropertiesAndCountersExcludingTracesString(ProfilerFrame frame) {
    Map<String, Object> propertiesAndCounters = frame.getPropertiesAndCounters();
    return getPropertiesAndCountersExcludingTracesString(propertiesAndCounters);
  }

  public static String getPropertiesAndCountersExcludingTracesString(ProfilerFrameGroup profilerFrameGroup) {
    Map<String, Object> propertiesAndCounters = profilerFrameGroup.getPropertiesAndCounters();
    return getPropertiesAndCountersExcludingTracesString(propertiesAndCounters);
  }

  /**
   * Produces one "key=value" per line, and the key alone when the value is the empty string. Every
   * value must be non-null.
   */
  private static String getPropertiesAndCountersExcludingTracesString(final Map<String, Object> propertiesAndCounters) {
    StringBuilder stringBuilder = new StringBuilder();
    // The flag puts a newline only between kept entries, never before the first one, and a skipped
    // internal key adds nothing. For example, entries StackTrace, a="1", b="" in map order give
    // "a=1\nb".
    boolean first = true;
    for (Map.Entry<String, Object> stringObjectEntry : propertiesAndCounters.entrySet()) {
      // Filtering happens per entry, so the output follows the map's iteration order.
      if (!INTERNAL_PROPERTY_NAMES.contains(stringObjectEntry.getKey())) {
        if (first) {
          first = false;
        } else {
          stringBuilder.append("\n");
        }
        stringBuilder.append(stringObjectEntry.getKey());
        if (!stringObjectEntry.getValue().equals("")) {
          stringBuilder.append("=").append(stringObjectEntry.getValue());
        }
      }
    }
    return stringBuilder.toString();
  }

  public static void downloadReport(final DbmsReportZipProvider report) throws IOException {
    // The fixed zip MIME type goes to the client along with the provider's name, its content
    // stream and its long size cast to int.
    WebFileUtil.copyStreamToClient("application/x-zip-compressed", report.getName(), report.getZipFileContents(), (int) report.getSize());
  }

  public static List<DbmsReportZipProvider> getDbmsReports(ProfilerFrame frame, ProfilerDataSource profilerDataSource) {
    // Reads the key that the properties text omits, so the report names show up as download links
    // rather than as text.
    String counters = frame.getPropertyValue("_DbmsCounters");
    return getDbmsReports(counters, profilerDataSource);
  }

  public static List<DbmsReportZipProvider> getDbmsReports(ProfilerFrameGroup profilerFrameGroup,  ProfilerDataSource profilerDataSource) {
    String counters = profilerFrameGroup.getPropertyValue("_DbmsCounters");
    return getDbmsReports(counters, profilerDataSource);
  }

  /**
   * Expects the comma-joined report names built by ProfilerFrameGroup. StringTokenizer skips empty
   * tokens, so ",," yields no entries. A repeated name yields a repeated provider.
   */
  private static List<DbmsReportZipProvider> getDbmsReports(String counters, ProfilerDataSource profilerDataSource) {
    // A missing counters property means no reports.
    if (null == counters) {
      return Collections.emptyList();
    }
    List<DbmsReportZipProvider> reports = new ArrayList<DbmsReportZipProvider>();
    // For example, "a,b" yields two providers, for a and then for b, in that order.
    StringTokenizer tokenizer = new StringTokenizer(counters, ",");
    while (tokenizer.hasMoreTokens()) {
      String reportShortName = tokenizer.nextToken();
      // Whatever the data source returns for a name is added unchanged.
      reports.add(profilerDataSource.getDbmsCounterZipProvider(reportShortName));
    }
    return reports;
  }

  /**
   * Unlike the list form, the name is not split on commas and goes straight to the data source.
   */
  public static DbmsReportZipProvider getDbmsReport(String reportShortName,  ProfilerDataSource profilerDataSource) {
    // A null name yields null, not an exception.
    if (reportShortName == null) {
      return null;
    }
    return profilerDataSource.getDbmsCounterZipProvider(reportShortName);
  }
}
