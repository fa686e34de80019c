/*
 * Builds the downloadable cache report. It gathers per-entity statistics from the global cache,
 * skipping blank ones, plus per-user cache statistics, and renders both as HTML tables into a
 * directory. Entities with recorded hit or miss traces also get a detail page, and their name in
 * the main table becomes a link to it. Total rows come from TotalsRecord for entities and from
 * summing two user-cache entries.
 */
package gw.api.tools;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.DatabaseParameterSet;

import java.util.ArrayList;

public class CacheInfoPageHelper extends DownloadFilesHelper {

  public CacheStatistics[] getCacheStatistics() {
    // Blank statistics, with all counters zero, are dropped so the report lists only entities that
    // saw cache activity.
    ArrayList<CacheStatistics> nonEmptyStats = Lists.newArrayList(
        (Iterables.filter(PLDependencies.getGlobalCache().getRowCacheStatistics(),
            new Predicate<CacheStatistics>() {
              @Override
              public boolean apply(CacheStatistics o) {
                return !o.isBlank();
              }
            }))
    );
    return nonEmptyStats.toArray(new CacheStatistics[nonEmptyStats.size()]);
  }

  public void downloadCacheStats() {
    // "CacheInfo" names the download; the files themselves are written by the
    // createDownloadFilesInDirectory override below.
    downloadFiles("CacheInfo");
  }

  @Override
  protected void createDownloadFilesInDirectory(String cacheInfoDir) {
    // Both sources are read at this moment, so the report is a snapshot of that instant.
    CacheStatistics[] cacheStatistics = getCacheStatistics();
    CacheByUserStatistics[] allUserStatistics = CacheByUserStatistics.getAllStatistics();
    renderCacheInfo(cacheInfoDir, cacheStatistics, allUserStatistics);
  }

  /**
   * Renders the caching statistics information in the given directory.
   */
  private void renderCacheInfo(String cacheInfoDir,
      CacheStatistics[] cacheStatistics,
      CacheByUserStatistics[] allUserStatistics) {
    DatabaseParameterSet cacheDetailsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Entity.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Requests.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Hits.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_HitPercentage.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Misses.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_MissPercentage.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Evictions.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_InCache.localize()
    });

    cacheDetailsSet.setName("Global Cache Details By Entity Entities of " + cacheStatistics.length + " unique types currently in cache");
    // The first column stays unescaped because it may hold the anchor tag built below; the other
    // seven flags cover the count and percentage columns.
    cacheDetailsSet.setEscapeContents(new boolean[]{false, true, true, true, true, true, true, true});

    for (int i = 0; i < cacheStatistics.length; i++) {
      CacheStatistics cacheStatistic = cacheStatistics[i];
      String entityName = cacheStatistic.getEntityName();
      // Returns null when the entity has no recorded traces, as happens whenever extended stats
      // are off; the name then stays plain text.
      String fileName = renderEntityCacheHits(cacheStatistic, cacheInfoDir);
      if (fileName != null) {
        // The link target is the encoded file name with ".html" appended, relative to the report
        // page.
        entityName = "<a href=\"" + fileName + ".html\">" + entityName + "</a>";
      }
      cacheDetailsSet.add(new Object[]{entityName,
          new Long(cacheStatistic.getNumRequests()),
          new Long(cacheStatistic.getNumHits()),
          cacheStatistic.getNumHitsAsPercentage(),
          new Long(cacheStatistic.getNumMisses()),
          cacheStatistic.getNumMissesAsPercentage(),
          new Long(cacheStatistic.getNumEjections()),
          new Long(cacheStatistic.getNumInCache())
      });
    }
    // Entity totals come from TotalsRecord, not from summing the rows above.
    TotalsRecord totalsRecord = new TotalsRecord();
    cacheDetailsSet.add(new Object[]{PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Totals.localize(),
        new Long(totalsRecord.getTotalRequests()),
        new Long(totalsRecord.getTotalHits()),
        totalsRecord.getTotalHitsAsPercentage(),
        new Long(totalsRecord.getTotalMisses()),
        totalsRecord.getTotalMissesAsPercentage(),
        new Long(totalsRecord.getTotalEvictions()),
        new Long(totalsRecord.getTotalInCache())
    });
    // A second totals row for arrays, in the same column order as the entity rows.
    cacheDetailsSet.add(new Object[]{PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_ArrayTotals.localize(),
        new Long(totalsRecord.getTotalArrayRequests()),
        new Long(totalsRecord.getTotalArrayHits()),
        totalsRecord.getTotalArrayHitsAsPercentage(),
        new Long(totalsRecord.getTotalArrayMisses()),
        totalsRecord.getTotalArrayMissesAsPercentage(),
        new Long(totalsRecord.getTotalArrayEvictions()),
        new Long(totalsRecord.getTotalArraysInCache())
    });
    DatabaseParameterSet userCacheDetailsSet = new DatabaseParameterSet(new String[]{
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_UserCacheRowLabel.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Requests.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Hits.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_HitPercentage.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Misses.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_MissPercentage.localize(),
        PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_InCache.localize()});

    userCacheDetailsSet.setName("User Caches");
    // Entry 0 is labelled as the user group cache and entry 1 as the user visible queue cache, so
    // getAllStatistics must return them in that order.
    userCacheDetailsSet.add(new Object[]{PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_UserGroupCache.localize(),
        new Long(allUserStatistics[0].getAccesses()),
        new Long(allUserStatistics[0].getHits()),
        allUserStatistics[0].getHitsAsPercentage(),
        new Long(allUserStatistics[0].getMisses()),
        allUserStatistics[0].getMissesAsPercentage(),
        new Long(allUserStatistics[0].getSize())
    });
    userCacheDetailsSet.add(new Object[]{PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_UserVisibleQueueCache.localize(),
        new Long(allUserStatistics[1].getAccesses()),
        new Long(allUserStatistics[1].getHits()),
        allUserStatistics[1].getHitsAsPercentage(),
        new Long(allUserStatistics[1].getMisses()),
        allUserStatistics[1].getMissesAsPercentage(),
        new Long(allUserStatistics[1].getSize())
    });

    // The totals read entries 0 and 1, so getAllStatistics must return at least two entries. Each
    // entry gets its own row above.
    int totalAccesses = allUserStatistics[0].getAccesses() + allUserStatistics[1].getAccesses();
    int totalHits = allUserStatistics[0].getHits() + allUserStatistics[1].getHits();
    int totalMisses = allUserStatistics[0].getMisses() + allUserStatistics[1].getMisses();
    int totalSize = allUserStatistics[0].getSize() + allUserStatistics[1].getSize();

    // The percentages divide the summed counts rather than averaging the two rows: 100 and 50
    // accesses give 150, and hits are shown as a share of 150.
    userCacheDetailsSet.add(new Object[]{PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Totals.localize(),
        new Long(totalAccesses),
        new Long(totalHits),
        CacheByUserStatistics.formatAsPercentage(totalHits, totalAccesses),
        new Long(totalMisses),
        CacheByUserStatistics.formatAsPercentage(totalMisses, totalAccesses),
        new Long(totalSize)
    });

    DatabaseParameterSet[] cacheSets = new DatabaseParameterSet[]{cacheDetailsSet, userCacheDetailsSet};
    String reportTitle = PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo.localize();
    // Both tables go into one report in the given directory under the localized title.
    DatabaseHTMLSupport.renderDatabaseInfo(cacheSets, cacheInfoDir, reportTitle, false);
  }

  private String renderEntityCacheHits(CacheStatistics cacheStatistic, String cacheInfoDir) {
    String encodedFileName = null;
    // Traces come back least frequent first, so each detail table lists the rarest callers at the
    // top.
    CacheStatistics.StackTraceFrequencyEntry[] sortedHitTraces = cacheStatistic.getSortedHitTraces();
    CacheStatistics.StackTraceFrequencyEntry[] sortedMissTraces = cacheStatistic.getSortedMissTraces();

    // A detail page is written only if at least one trace exists; otherwise the null return tells
    // the caller not to link.
    if (sortedHitTraces.length > 0 || sortedMissTraces.length > 0) {
      // The entity name is encoded before use as a file name, and the same value is returned to
      // build the link.
      encodedFileName = ZipUtil.encodeFileName(cacheStatistic.getEntityName());
      DatabaseParameterSet entityHits = new DatabaseParameterSet(new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Trace.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Frequency.localize()
      });

      for (int i = 0; i < sortedHitTraces.length; i++) {
        CacheStatistics.StackTraceFrequencyEntry sortedHitTrace = sortedHitTraces [i];
        entityHits.add(new Object[]{
            sortedHitTrace .getTrace(),
            new Long(sortedHitTrace .getFrequency())
        });
      }

      entityHits.setName("Hits");
      DatabaseParameterSet entityMisses = new DatabaseParameterSet(new String[]{
          PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Trace.localize(),
          PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfo_Frequency.localize()
      });

      for (int i = 0; i < sortedMissTraces.length; i++) {
        CacheStatistics.StackTraceFrequencyEntry sortedMissTrace = sortedMissTraces [i];
        entityMisses.add(new Object[]{
            sortedMissTrace .getTrace(),
            new Long(sortedMissTrace .getFrequency())
        });
      }

      entityMisses.setName("Misses");

      // The hit and miss tables share one page, which is given the encoded entity name and a title
      // localized with the entity name.
      DatabaseHTMLSupport.renderMultipleTablesOnOnePage(
          new DatabaseParameterSet[]{entityHits, entityMisses},
          cacheInfoDir,
          "index.html",
          PLDisplayKeys.Web_InternalTools_InfoPages_CacheInfoDetail.localize(cacheStatistic.getEntityName()),
          encodedFileName);
    }

    return encodedFileName;
  }
}
