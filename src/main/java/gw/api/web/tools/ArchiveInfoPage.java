/*
 * Backs an archiving tools page: it reports whether archiving is on, reads or refreshes the
 * archive source's as-of date, zips archive information for download, and moves the list of
 * upgrade datamodel versions between servers. Download writes every stored UpgradeDatamodelInfo
 * row, in version order, as a line of five comma-separated integers. Upload reads such lines into
 * new entities in a fresh bundle and checks their order and the server version. It then queries
 * which rows already exist and rejects histories that disagree. Rows already present are evicted
 * and the rest committed. The upload steps share an index-aligned existence array and must run in
 * the order uploadUpgradeDatamodelInfo calls them.
 */
package gw.api.web.tools;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.io.CheckedPrintWriter;

import entity.RootInfo;
import entity.UpgradeDatamodelInfo;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.web.WebFile;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.StringUtil;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

public class ArchiveInfoPage {

  /**
   * Name handed to ZipFileDownloadAction when the archive info zip is built in
   * downloadArchiveInfo.
   */
  public static final String ARCHIVE_INFO = "ArchiveInfo";
  public static final String ARCHIVE_INFO_BY_DATE = "ArchiveInfoByDate";

  public static boolean isArchivingAvailable() {
    return PLDependencies.getArchiveOverlord().isArchivingEnabled();
  }

  public static boolean isDevMode() {
    return PLDependencies.getServerMode().isDev();
  }

  /**
   * Returns null when archiving is disabled. Otherwise it returns the source's as-of date,
   * refreshing once first if there is no date yet or if olderThan is later than it. For example,
   * an as-of of 10:00 with olderThan 10:05 triggers a refresh; a null olderThan refreshes only
   * when the as-of date is null.
   */
  public static Date getAsOfDateMayRefresh(Date olderThan) {
    Date work = null;
    if (PLDependencies.getArchiveOverlord().isArchivingEnabled()) {
      IArchiveSource source = Plugins.get(IArchiveSource.class);
      work = source.getStatus().getAsOf();
      if (work == null || olderThan != null && olderThan.after(work)) {
        source.refresh();
        work = source.getStatus().getAsOf();
      }
    }
    return work;
  }

  public static void goToPage(RootInfo rootInfo) {
    PLDependencies.getDomainGraphSupport().goToPage(rootInfo);
  }

  /**
   * The whole file is built in memory first, so its exact length (baos.size()) can be passed to
   * the client along with the stream.
   */
  public static void downloadUpgradeDatamodelInfo() throws IOException {
    ByteArrayOutputStream baos = writeInfo();
    InputStream is = new ByteArrayInputStream(baos.toByteArray());
    try {
      WebFileUtil.copyStreamToClient("application/octet-stream", "ArchiveUpgradeInfo.dat", is, baos.size());
    } finally {
      if (is != null) {
        is.close();
      }
    }
  }

  public static boolean uploadUpgradeDatamodelInfo(WebFile file) throws IOException {
    return uploadUpgradeDatamodelInfo(file.getInputStream());
  }

  /**
   * Each step below depends on the previous one: parsing guarantees a non-empty, strictly ordered
   * list, the existence array is indexed like that list, and eviction shrinks the list only after
   * both verifications have used it. Returns whether the bundle still reports beans after the
   * commit.
   */
  static boolean uploadUpgradeDatamodelInfo(InputStream is) throws IOException {
    final BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(is));
    Bundle bundle = new EntityBundleImpl();
    ArrayList<UpgradeDatamodelInfo> inputInfos = optimisticallyCreateInfos(reader, bundle);
    verifyAgainstCurrentDatamodel(inputInfos);
    // existence[i] describes inputInfos.get(i); this alignment holds only until
    // removeAlreadyExistsAndEvictFromBundle edits the list.
    boolean[] existence = checkForExistence(inputInfos);
    verifyLegalityOfUpload(inputInfos, existence);
    removeAlreadyExistsAndEvictFromBundle(inputInfos, existence);
    bundle.commit();
    return !InternalMethods.asBundleInternal(bundle).getBeansInBundle().isEmpty();
  }

  /**
   * Rejects an upload whose version history disagrees with the database, but only when the
   * database has rows and its first version is before the last uploaded one. For example, database
   * [v1,v2,v3] and input [v1,v2,v3,v4] throws with v4 as source-only. Database [v5] and input
   * [v1,v2] passes because v5 is not before v2.
   */
  private static void verifyLegalityOfUpload(ArrayList<UpgradeDatamodelInfo> inputInfos, boolean[] existence) {
    List<String> inSourceButNotInTarget = new ArrayList<String>();
    boolean doAllExist = true;
    for (int i = 0; i < existence.length; i++) {
      boolean exists = existence[i];
      doAllExist &= exists;
      if (!exists) {
        inSourceButNotInTarget.add(inputInfos.get(i).getVersionString());
      }
    }

    List<String> inTargetButNotInSource = new ArrayList<String>();
    List<UpgradeDatamodelInfo> dbInfos = getAllUpgradeDatamodeInfosInOrder();
    Set<String> inputVersions = new HashSet<String>(inputInfos.size());
    // Besides detecting a positional mismatch, this call fills inputVersions, which the loop below
    // needs to find database-only versions, so it must come first.
    boolean hasGap = hasGap(inputInfos, dbInfos, inputVersions);
    // find all database UpgradeDatamodelInfos that aren't in the input
    for (UpgradeDatamodelInfo dbInfo : dbInfos) {
      String dbVersion = dbInfo.getVersionString();
      if (!inputVersions.contains(dbVersion)) {
        inTargetButNotInSource.add(dbVersion);
      }
    }

    // An empty database, or one whose earliest version is not before the last input version, skips
    // every check below.
    if (!dbInfos.isEmpty() && isBefore(dbInfos.get(0), inputInfos.get(inputInfos.size() - 1)) &&
        (!inSourceButNotInTarget.isEmpty() || !inTargetButNotInSource.isEmpty())) {
      // Versions found on only one side, or a gap between the two lists, make the upload illegal
      if (!inSourceButNotInTarget.isEmpty()) {
        // Versions exist only in the upload; the database has nothing extra.
        if (inTargetButNotInSource.isEmpty()) {
          throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.DatamodelVersionOnlyInSourceServer"),
              StringUtil.join(",", inSourceButNotInTarget));
        } else {
          // Both sides hold versions the other lacks, so both lists are reported.
          throw new UserDisplayableException(gw.api.locale.DisplayKey.get("Java.Archive.Upload.DatamodelVersionOnlyInThisServer", StringUtil.join(",", inTargetButNotInSource)),
              gw.api.locale.DisplayKey.get("Java.Archive.Upload.DatamodelVersionOnlyInSourceServer", StringUtil.join(",", inSourceButNotInTarget)));
        }
      } else if (hasGap || !doAllExist) {
        // Reached when only the database has extra versions; it throws if the lists also mismatch
        // position by position.
        throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.DatamodelVersionOnlyInThisServer"),
            StringUtil.join(",", inTargetButNotInSource));
      }
    }
  }

  /**
   * Walks both ordered lists in step and flags a gap when any paired position holds different
   * version strings. For example, input [v1,v3] against database [v1,v2,v3] pairs v3 with v2 and
   * returns true. Every input version is added to inputVersions, including those past the end of
   * the database list.
   */
  private static boolean hasGap(ArrayList<UpgradeDatamodelInfo> inputInfos,
      List<UpgradeDatamodelInfo> dbInfos, Set<String> inputVersions) {
    Iterator<UpgradeDatamodelInfo> inputInfosIter = inputInfos.iterator();
    Iterator<UpgradeDatamodelInfo> dbInfosIter = dbInfos.iterator();
    boolean hasGap = false;
    while (inputInfosIter.hasNext()) {
      UpgradeDatamodelInfo inputInfo = inputInfosIter.next();
      inputVersions.add(inputInfo.getVersionString());
      if (dbInfosIter.hasNext()) {
        UpgradeDatamodelInfo dbInfo = dbInfosIter.next();
        if (!inputInfo.getVersionString().equals(dbInfo.getVersionString())) {
          hasGap = true;
        }
      }
    }
    return hasGap;
  }

  /**
   * The counter i tracks the position in the original list and advances for every element,
   * including removed ones, because existence was built against that original order. Matching rows
   * are evicted from their bundle so the commit does not insert them again.
   */
  private static void removeAlreadyExistsAndEvictFromBundle(ArrayList<UpgradeDatamodelInfo> inputInfos,
      boolean[] existence) {
    Iterator<UpgradeDatamodelInfo> iterator = inputInfos.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      UpgradeDatamodelInfo inputInfo = iterator.next();
      if (existence[i]) {
        InternalMethods.asBundleInternal(inputInfo.getBundle()).evict(inputInfo.getID());
        iterator.remove();
      }
      i++;
    }
  }

  /**
   * Runs one query per input row, matching all five version fields; an entry is true when at least
   * one database row matches.
   */
  private static boolean[] checkForExistence(ArrayList<UpgradeDatamodelInfo> inputInfos) {
    boolean[] existence = new boolean[inputInfos.size()];
    int i = 0;
    for (UpgradeDatamodelInfo inputInfo : inputInfos) {
      Query<UpgradeDatamodelInfo> q = Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());
      q.compare(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get(), Relop.Equals, inputInfo.getPlatformMajorVers());
      q.compare(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get(), Relop.Equals, inputInfo.getPlatformMinorVers());
      q.compare(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get(), Relop.Equals, inputInfo.getApplicationMajorVers());
      q.compare(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get(), Relop.Equals, inputInfo.getApplicationMinorVers());
      q.compare(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get(), Relop.Equals, inputInfo.getExtensionsVers());
      existence[i++] = !q.select().isEmpty();
    }
    return existence;
  }

  /**
   * Because the input is strictly ascending, its last row is the newest version. The upload is
   * rejected when the running server's metadata version is before that row. For example, server
   * (10,0,2,0,5) against last input (10,0,2,1,0) fails at application minor, 0 < 1.
   */
  private static void verifyAgainstCurrentDatamodel(ArrayList<UpgradeDatamodelInfo> inputInfos) {
    UpgradeDatamodelInfo last = inputInfos.get(inputInfos.size() - 1);

    int lastPlatformMajorVersion = last.getPlatformMajorVersion();
    int lastPlatformMinorVersion = last.getPlatformMinorVersion();
    int lastApplicationMajorVersion = last.getApplicationMajorVersion();
    int lastApplicationMinorVersion = last.getApplicationMinorVersion();
    int lastExtensionsVersion = last.getExtensionsVersion();

    int currentPlatformMajorVersion = MetadataDependencies.getMetadataProperties().getPlatformMajorVersion();
    int currentPlatformMinorVersion = MetadataDependencies.getMetadataProperties().getPlatformMinorVersion();
    int currentApplicationMajorVersion = MetadataDependencies.getMetadataProperties().getApplicationMajorVersion();
    int currentApplicationMinorVersion = MetadataDependencies.getMetadataProperties().getApplicationMinorVersion();
    int currentExtensionsVersion = MetadataDependencies.getMetadataProperties().getExtensionsVersion();

    if (isBefore(
        currentPlatformMajorVersion, currentPlatformMinorVersion, currentApplicationMajorVersion,
        currentApplicationMinorVersion, currentExtensionsVersion,
        lastPlatformMajorVersion, lastPlatformMinorVersion, lastApplicationMajorVersion,
        lastApplicationMinorVersion, lastExtensionsVersion)) {
      throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.TargetTooOld"),
          "(" + currentPlatformMajorVersion + "," + currentPlatformMinorVersion + "," +
              currentApplicationMajorVersion + "," + currentApplicationMinorVersion
              + "," + currentExtensionsVersion + ")",
          last.getVersionString());
    }
  }

  private static boolean isBefore(UpgradeDatamodelInfo info1, UpgradeDatamodelInfo info2) {
    return isBefore(
        info1.getPlatformMajorVersion(), info1.getPlatformMinorVersion(), info1.getApplicationMajorVersion(),
        info1.getApplicationMinorVersion(), info1.getExtensionsVersion(),
        info2.getPlatformMajorVersion(), info2.getPlatformMinorVersion(), info2.getApplicationMajorVersion(),
        info2.getApplicationMinorVersion(), info2.getExtensionsVersion());

  }

  /**
   * Lexicographic strict less-than over the five fields, from platform major down to extensions;
   * equal tuples return false. For example, (1,2,3,4,5) against (1,2,4,0,0) is true, since
   * platform matches and application major 3 < 4.
   */
  static boolean isBefore(
      int firstPlatformMajorVersion, int firstPlatformMinorVersion, int firstApplicationMajorVersion,
      int firstApplicationMinorVersion, int firstExtensionsVersion,
      int secondPlatformMajorVersion, int secondPlatformMinorVersion, int secondApplicationMajorVersion,
      int secondApplicationMinorVersion, int secondExtensionsVersion) {
    return firstPlatformMajorVersion < secondPlatformMajorVersion ||
        (firstPlatformMajorVersion == secondPlatformMajorVersion
            && firstPlatformMinorVersion < secondPlatformMinorVersion) ||
        (firstPlatformMajorVersion == secondPlatformMajorVersion
            && firstPlatformMinorVersion == secondPlatformMinorVersion
            && firstApplicationMajorVersion < secondApplicationMajorVersion) ||
        (firstPlatformMajorVersion == secondPlatformMajorVersion
            && firstPlatformMinorVersion == secondPlatformMinorVersion
            && firstApplicationMajorVersion == secondApplicationMajorVersion
            && firstApplicationMinorVersion < secondApplicationMinorVersion) ||
        (firstPlatformMajorVersion == secondPlatformMajorVersion
            && firstPlatformMinorVersion == secondPlatformMinorVersion
            && firstApplicationMajorVersion == secondApplicationMajorVersion
            && firstApplicationMinorVersion == secondApplicationMinorVersion
            && firstExtensionsVersion < secondExtensionsVersion);
  }

  /**
   * Each line is split on commas and its first five fields are parsed as integers; extra fields
   * are ignored. A line with fewer fields throws ArrayIndexOutOfBoundsException, and a blank or
   * non-numeric field throws NumberFormatException. Entities are created in the bundle before the
   * order checks, so a rejected file leaves them in an uncommitted bundle.
   */
  private static ArrayList<UpgradeDatamodelInfo> optimisticallyCreateInfos(final BufferedReader reader, Bundle bundle)
      throws IOException {
    String line;
    ArrayList<UpgradeDatamodelInfo> infos = new ArrayList<UpgradeDatamodelInfo>();
    UpgradeDatamodelInfo previous = null;
    while ((line = reader.readLine()) != null) {
      String[] data = line.split(",");
      UpgradeDatamodelInfo info = new UpgradeDatamodelInfo(bundle);
      info.setPlatformMajorVers(Integer.parseInt(data[0]));
      info.setPlatformMinorVers(Integer.parseInt(data[1]));
      info.setApplicationMajorVers(Integer.parseInt(data[2]));
      info.setApplicationMinorVers(Integer.parseInt(data[3]));
      info.setExtensionsVers(Integer.parseInt(data[4]));
      infos.add(info);
      if (previous != null) {
        // Any line earlier than its predecessor is reported as out of order; a line with the same
        // version string as its predecessor is reported as a duplicate. Together they force
        // strictly ascending input.
        if (isBefore(info, previous)) {
          throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.InputNotOrdered"),
              info.getVersionString(), previous.getVersionString());
        } else if (previous.getVersionString().equals(info.getVersionString())) {
          throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.DuplicateInput"),
              info.getVersionString());
        }
      }
      previous = info;
    }

    // Rejecting empty input here lets later steps read get(size - 1) without a size check.
    if (infos.isEmpty()) {
      throw new UserDisplayableException(new DisplayKey("Java.Archive.Upload.EmptyInput"));
    }
    return infos;
  }

  /**
   * Produces exactly the format optimisticallyCreateInfos parses: five integers joined by commas,
   * one row per line, in database version order. The writer is closed before the buffer is
   * returned, and IOException is rethrown unchecked so callers need no handler.
   */
  static ByteArrayOutputStream writeInfo() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      CheckedPrintWriter writer = new CheckedPrintWriter(StreamUtil.getOutputStreamWriter(baos));
      try {
        for (UpgradeDatamodelInfo info : getAllUpgradeDatamodeInfosInOrder()) {
          writer.print(info.getPlatformMajorVers());
          writer.print(",");
          writer.print(info.getPlatformMinorVers());
          writer.print(",");
          writer.print(info.getApplicationMajorVers());
          writer.print(",");
          writer.print(info.getApplicationMinorVers());
          writer.print(",");
          writer.print(info.getExtensionsVers());
          writer.println();
        }
      } finally {
        if (writer != null) {
          writer.close();
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return baos;
  }

  /**
   * @return a list of {@link UpgradeDatamodelInfo}s from the database in order
   */
  static List<UpgradeDatamodelInfo> getAllUpgradeDatamodeInfosInOrder() {
    Query<UpgradeDatamodelInfo> q = Queries.createQuery(UpgradeDatamodelInfo.TYPE.get());
    IQueryBeanResult<UpgradeDatamodelInfo> results = q.select();
    // The ordering is set on the result before it is iterated below; the field sequence matches
    // isBefore, so the list is ascending in the same sense the upload checks use.
    results.orderBy(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get()).
        thenBy(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get()).
        thenBy(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get()).
        thenBy(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get()).
        thenBy(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get());
    // Copying into a list lets callers index it (dbInfos.get(0)) and iterate it more than once.
    ArrayList<UpgradeDatamodelInfo> dbInfos = new ArrayList<UpgradeDatamodelInfo>();
    for (UpgradeDatamodelInfo info : results) {
      dbInfos.add(info);
    }
    return dbInfos;
  }


  public static void downloadArchiveInfo() throws IOException {
    // The populator fills a directory through ArchiveInfoWriter, and ZipFileDownloadAction
    // packages that directory as a zip under the ARCHIVE_INFO name.
    new ZipFileDownloadAction(ARCHIVE_INFO).perform(new DirectoryPopulator() {
      public void populate(TDirectory directory) throws IOException {
        new ArchiveInfoWriter(directory).print();
      }
    });
  }
}
