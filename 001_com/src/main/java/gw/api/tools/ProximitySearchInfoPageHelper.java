/*
 * Serves proximity-search statistics held by ProximitySearchQueryProcessor to Gosu pages in three
 * forms. These are a preformatted HTML text report, CSV text inside an HTML pre block, and a zip
 * download containing both as index.csv and index.html. Each form fetches two maps from the
 * processor, one for ordinal counts and one for radii; each map is keyed by Integer and holds
 * ProximitySearchStatistics values. Rows are printed in ascending key order because the keys are
 * copied into a TreeSet. The class keeps no state of its own: output reflects whatever the
 * processor holds at call time, and resetProximitySearchStatsMap clears it.
 */
package gw.api.tools;

import com.elnovio.commons.product.GWProduct;
import com.elnovio.pl.domain.geodata.proximitysearch.ProximitySearchQueryProcessor;
import com.elnovio.pl.domain.geodata.proximitysearch.statistics.MinMaxCounter;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.GwOutputProcessor;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

/**
 * This helper class exposes proximity-search statistics as HTML and CSV text,
 * and as a downloadable zip file.
 */
@PublishInGosu
public class ProximitySearchInfoPageHelper {

  @Scriptable(ScriptabilityModifier.ALL)
  public static Map getProximitySearchStatsMap(Boolean ordinal) {
    // True selects the ordinal-count statistics and false the radius statistics; the assert only
    // runs with assertions enabled, and without them a null argument fails at booleanValue.
    assert ordinal != null;

    return ProximitySearchQueryProcessor.getStatisticsMap(ordinal.booleanValue());
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static void resetProximitySearchStatsMap() {
    ProximitySearchQueryProcessor.resetStatistics();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static Boolean productSupportsGeocoding() {
    // Returns true only when the enabled product is one of the four listed; every other product
    // gets false.
    if (!GWProduct.getEnabledProduct().equals(GWProduct.CC)
            && !GWProduct.getEnabledProduct().equals(GWProduct.AB)
            && !GWProduct.getEnabledProduct().equals(GWProduct.PX)
            && !GWProduct.getEnabledProduct().equals(GWProduct.PC)) {
      return Boolean.FALSE;
    }
    return Boolean.TRUE;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getProximitySearchStatsAsBigString() {
    Map ordinalstats = getProximitySearchStatsMap(Boolean.TRUE);
    Map radiusStats = getProximitySearchStatsMap(Boolean.FALSE);
    StringBuffer output = new StringBuffer("<b>Proximity Search Statistics</b><br/><pre>\n");
    output.append("--------\n\n");
    // The radius section is printed before the ordinal section, and each section is framed by
    // dashed lines.
    output.append(getStringFromMap(radiusStats, "Radius", false));
    output.append("--------\n\n");
    output.append(getStringFromMap(ordinalstats, "Ordinal Count", true));
    output.append("--------\n\n</pre>");
    return output.toString();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static String getProximitySearchStatsAsCSV() {
    Map ordinalstats = getProximitySearchStatsMap(Boolean.TRUE);
    Map radiusStats = getProximitySearchStatsMap(Boolean.FALSE);
    StringBuffer output = new StringBuffer();
    // Even the CSV text is wrapped in an HTML heading and a pre block, so the index.csv written by
    // download contains these tags too.
    output.append("<b>CSV Results</b><br/><pre>\n\n");
    output.append("TYPE, NUMBER, EXECUTIONS, ");
    // The header groups follow the same counter order as ProximitySearchStatistics.getCSVString:
    // filtered counts, counts returned to the UI, unfiltered rows, radii, then expansions.
    output.append(getAllCSVHeaders()).append("\n");
    output.append(getCSVFromMap(radiusStats, "Radius", false));
    // Ordinal rows follow the radius rows and are labelled "Ordinal", while the text report uses
    // "Ordinal Count".
    output.append(getCSVFromMap(ordinalstats, "Ordinal", true));
    output.append("\n\n</pre>\n\n");
    return output.toString();
  }

  private static String getAllCSVHeaders() {
    StringBuffer sb = new StringBuffer();
    sb.append(MinMaxCounter.getAllCSVHeaders("Filtered Row Count"));
    sb.append(MinMaxCounter.getAllCSVHeaders("Count Returned to UI"));
    sb.append(MinMaxCounter.getAllCSVHeaders("Unfiltered Row Count"));
    sb.append(MinMaxCounter.getAllCSVHeaders("Radii"));
    sb.append(MinMaxCounter.getAllCSVHeaders("Expansions"));
    return sb.toString();
  }

  private static String getStringFromMap(Map map, String s, boolean isOrdinal) {
    StringBuffer sb = new StringBuffer("Statistics by ").append(s).append("\n");
    // A TreeSet sorts the Integer keys numerically; the casts below expect every key to be an
    // Integer and every value to be a ProximitySearchStatistics.
    Set set = new TreeSet(map.keySet());
    for (Iterator it = set.iterator(); it.hasNext();) {
      Integer num = (Integer) it.next();
      ProximitySearchStatistics ps = (ProximitySearchStatistics) map.get(num);
      sb.append("  ").append(s).append("#").append(num).append("\n");
      sb.append("    Total Executions: ").append(ps.getExecutions()).append("\n");
      sb.append(getStringFromCounter(ps.getResultCountsReturned(), "Result Counts Returned after Filtering"));
      sb.append(getStringFromCounter(ps.getResultsReturned(), "Results Actually Returned to UI"));
      sb.append(getStringFromCounter(ps.getRowsReturned(), "Rows Returned Before Filtering"));
      // Ordinal radii and expansions are printed only in the ordinal section.
      if (isOrdinal) {
        sb.append(getStringFromCounter(ps.getOrdinalRadii(), "Ordinal Radii"));
        sb.append(getStringFromCounter(ps.getExpansions(), "Expansions"));
      }
      sb.append("\n");
    }
    return sb.toString();
  }

  private static String getCSVFromMap(Map map, String s, boolean isOrdinal) {
    StringBuffer sb = new StringBuffer();
    Set set = new TreeSet(map.keySet());
    for (Iterator it = set.iterator(); it.hasNext();) {
      Integer num = (Integer) it.next();
      ProximitySearchStatistics ps = (ProximitySearchStatistics) map.get(num);
      // Example row: key 10 with 42 executions starts as "Radius, 10, 42, ", followed by the
      // counters' CSV values.
      sb.append(s).append(", ").append(num).append(", ");
      sb.append(ps.getExecutions()).append(", ");
      sb.append(ps.getCSVString());
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * Prints three lines under the heading, in order: the counter's totals, maximum and minimum
   * debug strings.
   */
  private static String getStringFromCounter(MinMaxCounter ctr, String type) {
    StringBuffer sb = new StringBuffer("  Counts for ").append(type).append("\n");
    sb.append("      ").append(ctr.getTotalsDebugString()).append("\n");
    sb.append("      ").append(ctr.getMaximumDebugString()).append("\n");
    sb.append("      ").append(ctr.getMinimumDebugString()).append("\n");
    sb.append("\n");
    return sb.toString();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void download() {
    new ZipFileDownloadAction("ProximitySearchInfo").perform(
            new DirectoryPopulator() {
              @Override
              public void populate(TDirectory directory) throws IOException {
                printHtmlFile(directory);
              }
            });
  }

  /**
   * Each output processor builds its string when the file is written, and each build fetches the
   * statistics again, so the CSV and HTML files can differ if searches run between the two writes.
   */
  private void printHtmlFile(TDirectory directory) throws TIoException {
    directory.file("index.csv").write(
            new GwOutputProcessor() {
              public void write(Writer writer) throws IOException {
                writer.write(getProximitySearchStatsAsCSV());
              }
            });
    directory.file("index.html").write(
            new GwOutputProcessor() {
              public void write(Writer writer) throws IOException {
                writer.write(getProximitySearchStatsAsBigString());
              }
            });

  }

}
