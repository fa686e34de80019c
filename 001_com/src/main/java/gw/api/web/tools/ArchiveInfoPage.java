/*
 * Supports an archive information page: it reports whether archiving is enabled, reads the archive
 * source's as-of date, and moves lists of upgrade datamodel versions between servers. A download
 * writes every stored version, sorted, as one comma-separated line of five integers: platform
 * major, platform minor, application major, application minor and extensions. An upload parses
 * such a file into new entities in a fresh bundle, then runs four checks in order: the file is
 * sorted, this server is not older than the newest uploaded version, which entries already exist
 * here, and whether the two histories agree. It evicts the entries that already exist and commits
 * the rest. A second download zips archive information into a directory.
 */
package gw.api.web.tools;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.WebFileUtil;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.util.StringUtil;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.api.web.WebFile;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

@SuppressWarnings("UnusedDeclaration")
public class ArchiveInfoPage
{
  public final static String ARCHIVE_INFO = "ArchiveInfo";
  public final static String ARCHIVE_INFO_BY_DATE = "ArchiveInfoByDate";
  public static boolean isArchivingAvailable() {
    return PLDependencies.getArchiveOverlord().isArchivingEnabled();
  }

  public static boolean isDevMode()
  {
    return	PLDependencies.getServerMode().isDev();
  }

  /**
   * Returns null when archiving is disabled. Otherwise it reads the source's as-of date and
   * refreshes the source at most once, when that date is missing or olderThan is later than it.
   * The value read after the refresh is returned unchecked, so it may still be null or older than
   * olderThan.
   */
  public static Date getAsOfDateMayRefresh(Date olderThan) {
    Date work = null;
    if (PLDependencies.getArchiveOverlord().isArchivingEnabled())
    {
      IArchiveSource source = Plugins.get(IArchiveSource.class);
      work = source.getStatus().getAsOf();
      if (work == null || (olderThan != null && olderThan.after(work)))
      {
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
   * The whole file is built in memory first, so the exact byte count from baos.size() can be
   * passed as the content length.
   */
  public static void downloadUpgradeDatamodelInfo() throws IOException {
    ByteArrayOutputStream baos = writeInfo();
    ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
    try {
      WebFileUtil.copyStreamToClient("application/octet-stream", "ArchiveUpgradeInfo.dat", is, baos.size());
    } finally {
      is.close();
    }
  }

  public static boolean uploadUpgradeDatamodelInfo(WebFile file) throws IOException {
    return uploadUpgradeDatamodelInfo(file.getInputStream());
  }

  /**
   * @param is the InputStream of the file that contains the upgrade datamodel information
   * @return true if some information is uploaded; false if the uploaded info already exists
   * @throws IOException if the file cannot be read
   */
  static boolean uploadUpgradeDatamodelInfo(InputStream is) throws IOException {
    // Each step below throws a UserDisplayableException on bad input before bundle.commit is
    // reached, so a rejected upload stores nothing even though entities were already created in
    // the bundle.
    BufferedReader reader = new BufferedReader(StreamUtil.getInputStreamReader(is));
    EntityBundle bundle = new EntityBundleImpl();
    ArrayList<UpgradeDatamodelInfo> inputInfos = optimisticallyCreateInfos(reader, bundle);
    verifyAgainstCurrentDatamodel(inputInfos);
    // existence[i] belongs to inputInfos.get(i), so this array must be computed before
    // removeAlreadyExistsAndEvictFromBundle shrinks the list.
    boolean[] existence = checkForExistence(inputInfos);
    verifyLegalityOfUpload(inputInfos, existence);    
    removeAlreadyExistsAndEvictFromBundle(inputInfos, existence);
    bundle.commit();
    // Only entries that were not already stored remain in the bundle, so this returns false when
    // every uploaded version already existed.
    return !bundle.getBeansInBundle().isEmpty();
  }

 /**
  * Accepts the upload silently when this server has no versions, or when its oldest version is not
  * before the newest uploaded one. If the upload holds versions missing here, it throws, listing
  * both sides when this server also has extra versions. If only this server has extra versions, it
  * throws only when the positional comparison finds a gap. Example: stored [A,B,C] with upload
  * [A,B] passes. Stored [A,B,C] with upload [A,C] fails because position 1 compares B with C.
  */
 private static void verifyLegalityOfUpload(ArrayList<UpgradeDatamodelInfo> inputInfos, boolean[] existence ) {
    // collect the uploaded versions that this server does not have yet
    List<String> inSourceButNotInTarget = new ArrayList<String>();
    boolean doAllExist = true;
    for (int i = 0; i < existence.length; i++) {
      boolean exists = existence[i];
      doAllExist &= exists;
      if (!exists) {
        inSourceButNotInTarget.add(inputInfos.get(i).getVersionString());
      }
    }
    
    // Versions stored here that the upload lacks; these appear in the error messages.
    List<String> inTargetButNotInSource = new ArrayList<String>();
    List<UpgradeDatamodelInfo> dbInfos = getAllUpgradeDatamodeInfosInOrder();
    // This set is filled as a side effect of hasGap, so hasGap must run before the loop below
    // reads it.
    Set<String> inputVersions = new HashSet<String>(inputInfos.size());   
    boolean hasGap = hasGap(inputInfos, dbInfos, inputVersions);  
    
    for (UpgradeDatamodelInfo dbInfo : dbInfos) {
      String dbVersion = dbInfo.getVersionString();
      if (!inputVersions.contains(dbVersion)) {
        inTargetButNotInSource.add(dbVersion);
      }
    }
    
    // mismatching versions only matter when this server's oldest version precedes the newest uploaded version
    if (dbInfos.isEmpty() || !isBefore(dbInfos.get(0), inputInfos.get(inputInfos.size() - 1))) {
      return;
    }
    if (inSourceButNotInTarget.isEmpty() && inTargetButNotInSource.isEmpty()) {
      return;
    }
    if (!inSourceButNotInTarget.isEmpty()) {
      if (inTargetButNotInSource.isEmpty()) {
        throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_DatamodelVersionOnlyInSourceServer, StringUtil.join(",", inSourceButNotInTarget));
      } else {
        throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_DatamodelVersionOnlyInThisServer.localize(StringUtil.join(",", inTargetButNotInSource)), PLDisplayKeys.Java_Archive_Upload_DatamodelVersionOnlyInSourceServer.localize(StringUtil.join(",", inSourceButNotInTarget))); 
      }
    }
    if (hasGap || !doAllExist) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_DatamodelVersionOnlyInThisServer, StringUtil.join(",", inTargetButNotInSource));
    }
  }

  /**
   * Walks both sorted lists in step and reports a gap when any pair at the same position has
   * different version strings. Uploaded entries beyond the end of the stored list are not
   * compared. Example: upload [A,B,D] with stored [A,B] gives no gap. It also adds every uploaded
   * version string to inputVersions.
   */
  private static boolean hasGap(ArrayList<UpgradeDatamodelInfo> inputInfos, List<UpgradeDatamodelInfo> dbInfos, Set<String> inputVersions) {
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
   * Existing entries are evicted so that the commit does not insert them again. The index i counts
   * original positions, and iterator.remove keeps it aligned with the existence array while the
   * list shrinks.
   */
  private static void removeAlreadyExistsAndEvictFromBundle(ArrayList<UpgradeDatamodelInfo> inputInfos, boolean[] existence) {
    Iterator<UpgradeDatamodelInfo> iterator = inputInfos.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      UpgradeDatamodelInfo inputInfo = iterator.next();
      if (existence[i]) {
        inputInfo.getBundle().evict(inputInfo.getId());
        iterator.remove();
      }
      i++;
    }
  }

  /**
   * Runs one query per uploaded entry, matching all five version fields. An entry counts as
   * existing when at least one row matches.
   */
  private static boolean[] checkForExistence(ArrayList<UpgradeDatamodelInfo> inputInfos) {
    boolean[] existence = new boolean[inputInfos.size()];
    int i = 0;
    for (UpgradeDatamodelInfo inputInfo : inputInfos) {
      Query<UpgradeDatamodelInfo> q = new Query<UpgradeDatamodelInfo>(UpgradeDatamodelInfo.TYPE.get());
      q.compare(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get(), Relop.Equals, inputInfo.getPlatformMajorVers())
          .compare(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get(), Relop.Equals, inputInfo.getPlatformMinorVers())
          .compare(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get(), Relop.Equals, inputInfo.getApplicationMajorVers())
          .compare(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get(), Relop.Equals, inputInfo.getApplicationMinorVers())
          .compare(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get(), Relop.Equals, inputInfo.getExtensionsVers());
      existence[i] = !q.select().isEmpty();
      i++;
    }
    return existence;
  }

  /**
   * Compares only the last uploaded entry, which is the newest because optimisticallyCreateInfos
   * enforces ascending order and a non-empty list. The upload is rejected when this server's
   * current datamodel is before that entry. The message shows the current version as
   * "(a,b,c,d,e)".
   */
  private static void verifyAgainstCurrentDatamodel(ArrayList<UpgradeDatamodelInfo> inputInfos) {    
    UpgradeDatamodelInfo last = inputInfos.get(inputInfos.size() - 1);
    int lastPlatformMajorVersion = last.getPlatformMajorVersion();
    int lastPlatformMinorVersion = last.getPlatformMinorVersion();
    int lastApplicationMajorVersion = last.getApplicationMajorVersion();
    int lastApplicationMinorVersion = last.getApplicationMinorVersion();
    int lastExtensionsVersion = last.getExtensionsVersion();

    int currentPlatformMajorVersion = ImportingUtil.getPlatformMajorVersion();
    int currentPlatformMinorVersion = MetadataDependencies.getMetadataProperties().getPlatformVersion();

    int currentApplicationMajorVersion = MetadataDependencies.getMetadataProperties().getMajorVersion();
    int currentApplicationMinorVersion = MetadataDependencies.getMetadataProperties().getMinorVersion();

    int currentExtensionsVersion = MetadataDependencies.getMetadataProperties().getExtensionsVersion();

    if (isBefore(currentPlatformMajorVersion, currentPlatformMinorVersion,
            currentApplicationMajorVersion, currentApplicationMinorVersion, currentExtensionsVersion,
            lastPlatformMajorVersion, lastPlatformMinorVersion,
            lastApplicationMajorVersion, lastApplicationMinorVersion, lastExtensionsVersion)) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_TargetTooOld, "(" +  currentPlatformMajorVersion + "," + currentPlatformMinorVersion
              + "," + currentApplicationMajorVersion + "," + currentApplicationMinorVersion + "," + currentExtensionsVersion + ")", last.getVersionString());
    }
  }

  /**
   * Compares two entries by their five version numbers; see the overload below for the ordering.
   */
  private static boolean isBefore(UpgradeDatamodelInfo info1, UpgradeDatamodelInfo info2) {
    return isBefore(info1.getPlatformMajorVersion(), info1.getPlatformMinorVersion(),
              info1.getApplicationMajorVersion(), info1.getApplicationMinorVersion(), info1.getExtensionsVersion(),
              info2.getPlatformMajorVersion(), info2.getPlatformMinorVersion(),
              info2.getApplicationMajorVersion(), info2.getApplicationMinorVersion(), info2.getExtensionsVersion());
  }

  /**
   * @return true if the datamodel version indicated by the first five parameters is before the datamodel version indicated
   * by the second five parameters; otherwise false.
   */
  static boolean isBefore(int firstPlatformMajorVersion, int firstPlatformMinorVersion,
                          int firstApplicationMajorVersion, int firstApplicationMinorVersion, int firstExtensionsVersion,
                          int secondPlatformMajorVersion, int secondPlatformMinorVersion,
                          int secondApplicationMajorVersion, int secondApplicationMinorVersion, int secondExtensionsVersion) {
    // Lexicographic comparison, checked field by field in the order of the parameters. Example:
    // (1,2,3,4,5) against (1,2,4,0,0) has equal platform fields and application major 3 < 4, so
    // the result is true. Equal tuples give false.
    return (firstPlatformMajorVersion < secondPlatformMajorVersion) ||
                  (firstPlatformMajorVersion == secondPlatformMajorVersion && firstPlatformMinorVersion < secondPlatformMinorVersion) ||
                  (firstPlatformMajorVersion == secondPlatformMajorVersion && firstPlatformMinorVersion == secondPlatformMinorVersion &&
                        firstApplicationMajorVersion < secondApplicationMajorVersion) ||
                  (firstPlatformMajorVersion == secondPlatformMajorVersion && firstPlatformMinorVersion == secondPlatformMinorVersion &&
                          firstApplicationMajorVersion == secondApplicationMajorVersion &&
                          firstApplicationMinorVersion < secondApplicationMinorVersion) ||
                  (firstPlatformMajorVersion == secondPlatformMajorVersion && firstPlatformMinorVersion == secondPlatformMinorVersion &&
                          firstApplicationMajorVersion == secondApplicationMajorVersion && firstApplicationMinorVersion == secondApplicationMinorVersion &&
                               firstExtensionsVersion < secondExtensionsVersion);

  }

  /**
   * Each line is split on commas, and its first five fields are parsed as integers; any further
   * fields are ignored. A line with fewer than five fields, or with a blank or non-numeric field,
   * fails with a runtime exception rather than a UserDisplayableException. Every parsed line
   * becomes a new entity in the given bundle.
   */
  private static ArrayList<UpgradeDatamodelInfo> optimisticallyCreateInfos(BufferedReader reader, EntityBundle bundle) throws IOException {
    ArrayList<UpgradeDatamodelInfo> infos = new ArrayList<UpgradeDatamodelInfo>();

    String line;
    UpgradeDatamodelInfo previous = null;
    while ((line = reader.readLine()) != null) {
      String[] data = line.split(",");
      UpgradeDatamodelInfo info = UpgradeDatamodelInfo.TYPE.newInstance(bundle);
      info.setPlatformMajorVers(Integer.parseInt(data[0]));
      info.setPlatformMinorVers(Integer.parseInt(data[1]));
      info.setApplicationMajorVers(Integer.parseInt(data[2]));
      info.setApplicationMinorVers(Integer.parseInt(data[3]));
      info.setExtensionsVers(Integer.parseInt(data[4]));

      infos.add(info);
      // Lines must be strictly ascending. A line before its predecessor is reported as out of
      // order, and a line with the same version string is reported as a duplicate.
      if (previous != null) {
        if (isBefore(info, previous)) {
          throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_InputNotOrdered, info.getVersionString(), previous.getVersionString());
        } else if (previous.getVersionString().equals(info.getVersionString())) {
          throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_DuplicateInput, info.getVersionString());
        }
      }
      previous = info;
    }
    // A file with no lines is rejected, so later steps can rely on at least one entry.
    if (infos.isEmpty()) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Archive_Upload_EmptyInput);
    }
    return infos;
  }

  /**
   * Writes the same format that optimisticallyCreateInfos reads, in ascending order, so a download
   * from one server can be uploaded to another. The returned stream's reference is taken before
   * the finally block runs. Closing the writer flushes the buffered text into baos, so the caller
   * sees the full content.
   */
  static ByteArrayOutputStream writeInfo() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(StreamUtil.getOutputStreamWriter(baos));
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
      return baos;
    } finally {
      writer.close();
    }
  }

  /**
   * Loads every stored version and sorts it by the same five fields, in the same order that
   * isBefore uses. The result is copied into a list so that callers can index it and iterate it
   * more than once.
   */
  static List<UpgradeDatamodelInfo> getAllUpgradeDatamodeInfosInOrder() {
    Query<UpgradeDatamodelInfo> q = new Query<UpgradeDatamodelInfo>(UpgradeDatamodelInfo.TYPE.get());
    IQueryBeanResult<UpgradeDatamodelInfo> results = q.select();
    results.orderBy(UpgradeDatamodelInfo.PLATFORMMAJORVERS_PROP.get())
        .thenBy(UpgradeDatamodelInfo.PLATFORMMINORVERS_PROP.get())
        .thenBy(UpgradeDatamodelInfo.APPLICATIONMAJORVERS_PROP.get())
        .thenBy(UpgradeDatamodelInfo.APPLICATIONMINORVERS_PROP.get())
        .thenBy(UpgradeDatamodelInfo.EXTENSIONSVERS_PROP.get());
    ArrayList<UpgradeDatamodelInfo> dbInfos = new ArrayList<UpgradeDatamodelInfo>();
    for (UpgradeDatamodelInfo result: results) {
      dbInfos.add(result);
    }
    return dbInfos;
  }

  /**
   * Builds a zip named by ARCHIVE_INFO, whose directory content is printed by ArchiveInfoWriter.
   */
  public static void downloadArchiveInfo() throws IOException {
    new ZipFileDownloadAction(ARCHIVE_INFO).perform(new DirectoryPopulator() {
      @Override
      public void populate(TDirectory directory) throws IOException {
        new ArchiveInfoWriter(directory).print();
      }
    });
  }
}
