/*
 * Archives and restores entity graphs as XML, and drives the distributed workers of the archive
 * work queue. exportGraph builds XML for the graph instance loaded from a root using
 * createArchive, then passes the stream to the IArchiveSource plugin to store. archive instead
 * writes every row tagged with one archive partition into an exporter owned by the caller. restore
 * gets the stored document back through the plugin, runs it through ArchivedDocumentUpgrader,
 * imports the upgraded graph into the given bundle and attaches any upgrade issues to the root. A
 * per-thread context map carries the upgrader's issue list, and profiler frames time each stage.
 */
package gw.api.archiving;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.archive.tl.ArchiveFinalStatus;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgrader;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.RootInfoImpl;
import com.elnovio.pl.system.archive.ArchiveBatchProcessActionProfilerTagUtil;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;
import com.elnovio.pl.system.workqueue.DistributedWorkerManager;
import com.elnovio.pl.system.workqueue.WorkQueue;
import com.elnovio.pl.web.controller.UserDisplayableException;
import com.elnovio.util.ExceptionUtil;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.api.importing.XmlExporter;
import gw.api.importing.graph.Graph;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.DateUtil;
import gw.api.util.Logger;
import gw.api.webservice.maintenanceTools.WorkQueueConfig;
import gw.entity.IEntityType;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.java.IJavaType;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.xml.xsd.XSDSchemaIndex;
import gw.xml.xsd.info.XSDNodeTypeInfo;
import gw.xml.xsd.typeloader.XSDBuiltInTypeFactory;
import gw.xml.xsd.typeloader.XSDTypeLoaderBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;

public class ArchivingUtil {

  /**
   * Shared across threads and passed with LOCK to
   * ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag, which receives them as the cache and
   * lock for per-table tags.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();

  private static final ProfilerTag CREATE_XML_TAG = new ProfilerTag("ArchiveExportCreateXML", "archive export create xml");
  public static final ProfilerTag STORE_XML_TAG = new ProfilerTag("ArchiveStoreXML", "archive export store xml, in plugin");
  private static final ProfilerTag RETRIEVE_XML_TAG = new ProfilerTag("ArchiveRetrieveXML", "archive import restore xml, in plugin");
  private static final ProfilerTag IMPORT_XML_TAG = new ProfilerTag("ArchiveImportXML", "archive importer creating and populating entities");
  public static final String GW_ARCHIVING_NS = "http://elnovio.com/archiving";
  public static final QName ARCHIVE_EL = new QName(GW_ARCHIVING_NS, "archive", "ar");
  /**
   * Envelope attribute names written by both createArchive overloads; exported documents carry
   * these exact strings.
   */
  private static String ARCHIVE_DATE_ATTRIB = "archive-date";
  private static String ROOT_REF_ATTRIB = "root-ref";
  private static String ARCHIVING_VER_ATTRIB = "archving-schema-version";

  /**
   * Per-thread context map; it is null until getArchivingContext or createArchivingContext runs on
   * the thread, and clearArchivingContext sets it back to null so the next get starts an empty
   * map.
   */
  private static ThreadLocal<Map<String, Object>> context = new ThreadLocal<Map<String, Object>>();

  private ArchivingUtil() {
    // Static utility class; not instantiable
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static ProfilerTag getProfilerTag(TableInfo table) {
    // The tag is keyed by the entity's relative name and built with the "Create_" name prefix and
    // a description prefix.
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(table.getEntityType().getRelativeName(),
        PROFILER_TAGS, LOCK, "Create_", "Create domain graph for archive: ");
  }

  /**
   * Stop the workers for the BatchProcessType.TC_ARCHIVE queue
   */
  public static void stopWorkers() {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    String workQueueName = BatchProcessType.TC_ARCHIVE.get().getCode();
    WorkQueue workQueue = distributedWorkerManager.getWorkQueue(workQueueName);
    // No queue may be registered under the archive code, and in that case stopping is skipped.
    // startWorkers follows the same rule.
    if (workQueue != null) {
      distributedWorkerManager.stopQueue(workQueue);
    }
  }
  /**
   * Start the workers for the BatchProcessType.TC_ARCHIVE queue
   */
  public static void startWorkers() {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    String workQueueName = BatchProcessType.TC_ARCHIVE.get().getCode();
    WorkQueue workQueue = distributedWorkerManager.getWorkQueue(workQueueName);
    if (workQueue != null) {
      distributedWorkerManager.startQueue(workQueue);
    }
  }

  /**
   * Reconfigure and start the workers for the BatchProcessType.TC_ARCHIVE queue
   */
  public static void reconfigureAndStartWorkers(WorkQueueConfig config) {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    String workQueueName = BatchProcessType.TC_ARCHIVE.get().getCode();
    // Unlike start and stop, this passes the queue name straight to the manager without looking up
    // the queue first.
    distributedWorkerManager.setAndStartCurrentConfig(workQueueName, config);
  }

  /**
   * Notify the workers for the BatchProcessType.TC_ARCHIVE queue
   */
  public static void notifyWorkers() {
    DistributedWorkerManager distributedWorkerManager = PLDependencies.getDistributedWorkerManager();
    String workQueueName = BatchProcessType.TC_ARCHIVE.get().getCode();
    distributedWorkerManager.notifyWorkers(workQueueName);
  }

  /**
   * Get the archive schema
   * @return InputStream for the archive schema
   */
  public static InputStream getArchivingSchema() {
    // Reads the schema from the XSD type loader registered as "gw.api.xsd.archiving"; each call
    // wraps the bytes in a new stream.
    byte[] bytes = XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders("gw.api.xsd.archiving").getXSDSource().getXSDBytes();
    return new ByteArrayInputStream(bytes);
  }

  /**
   * Get the archive schema version
   * @return String the archive schema version
   */
  public static String getArchivingSchemaVersion() {
    XSDSchemaIndex<?> si = XSDTypeLoaderBase.getSchemaFromXSDTypeLoaders("gw.api.xsd.archiving");
    // The version attribute of the schema element; createArchive stamps this value onto every
    // archive it writes.
    return si.getXSDSource().getXSDSchema().getAttributeValue("version");
  }

  /**
   * Get the archiving context. If the current context is not defined then create one.
   * @return Map<String, Object> the archiving context
   */
  public static Map<String, Object> getArchivingContext() {
    Map<String, Object> map = context.get();
    if (map == null) {
      // Lazily makes the map on first use in this thread.
      map = createArchivingContext();
    }
    return map;
  }

  /**
   * Create an archiving context. If one already exists clear it.
   * @return Map<String, Object> the archiving context
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static Map<String, Object> createArchivingContext() {
    // Replaces any existing map, so entries left by earlier work on this thread are dropped.
    context.set(new HashMap<String, Object>());
    return context.get();
  }

  /**
   * Clear the archiving context.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void clearArchivingContext() {
    context.set(null);
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void exportGraph(RootInfo rootInfo) {
    try {
      ProfilerFrame frame = Profiler.push(CREATE_XML_TAG);
      // Declared outside the first try so the store step can read the exporter's stream after the
      // create frame is popped.
      XmlExporter exporter;
      try {
        exporter = new XmlExporterXmlWriterForArchiving(ARCHIVE_EL);
        createArchive(rootInfo, exporter);
      } finally {
        Profiler.pop(frame);
      }

      frame = Profiler.push(STORE_XML_TAG);
      try {
        IArchiveSource plugin = Plugins.get(IArchiveSource.class);
        // The plugin consumes the exporter's stream; resources are released only after store
        // returns.
        plugin.store(exporter.getInputStream(), rootInfo);
      } finally {
        Profiler.pop(frame);
      }

      exporter.releaseResources();
    } catch (IOException e) {
      // IOException from building the exporter or from storing is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public static void checkAndScheduleForArchive(RootInfo rootInfo) {
    try {
      // Any failure of the eligibility check becomes a user-visible error with its localized
      // message, and scheduling happens only when the check passes.
      rootInfo.checkArchiveEligibility();
    } catch (Exception e) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Archiving_Schedule_Failed.localize(e.getLocalizedMessage()), e);
    }
    rootInfo.scheduleForArchive();
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void archive(XmlExporter exporter, RootInfo rootInfo, int archivePartition) {
    ProfilerFrame frame = Profiler.push(CREATE_XML_TAG);
    try {
      createArchive(rootInfo, archivePartition, exporter);
    } finally {
      Profiler.pop(frame);
    }
  }

  /**
   * Add the root's entity graph to the exporter
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static void createArchive(RootInfo rootInfo, XmlExporter exporter) {
    // The current date is used only when no archive date is set, so a date already set on rootInfo
    // is kept and exported.
    if (rootInfo.getArchiveDate() == null) {
      rootInfo.setArchiveDate(DateUtil.currentDate());
    }
    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, getArchivingSchemaVersion());
    TableGraph graph = PLDependencies.getDomainGraphSupport().getDomainGraph();
    KeyableBean root = (KeyableBean) rootInfo.getRoot();
    // Loads the beans reachable from the root through the domain table graph, and all of them go
    // into the export.
    EntityGraphInstance instance = graph.loadGraphInstance(root);
    exporter.addAll(instance.getAllBeans());
    // The root's id is registered under the alias "root", and root-ref names that alias; restore
    // later reads the same key from the import result map.
    exporter.addId(root.getId(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");

    XSDNodeTypeInfo typeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(IJavaType.DATE.getName());
    // Turns the date into its XSD date storage string through the built-in wrapper type for Java
    // dates.
    String dateString = (String) typeInfo.getValueInfo().getTypeWrapper().toStorage(rootInfo.getArchiveDate());
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB, dateString);

    // execute runs before finishExport, which is given the root's safe bundle.
    exporter.execute();
    exporter.finishExport(rootInfo.getSafeBundle());
  }

  /**
   * Add records to elements for the given archive partition to the exporter
   */
  private static void createArchive(RootInfo rootInfo, int archivePartition, XmlExporter exporter) {
    // Unlike the public overload, the archive date is always the current date and is not stored on
    // rootInfo. Beans come from per-table partition queries rather than a loaded graph instance,
    // and execute is not called.
    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, getArchivingSchemaVersion());
    KeyableBean root = (KeyableBean) rootInfo.getRoot();
    exporter.addId(root.getId(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");
    XSDNodeTypeInfo typeInfo = XSDBuiltInTypeFactory.getWrapperTypeByXSDIntrinsicTypeName(IJavaType.DATE.getName());
    String dateString = (String) typeInfo.getValueInfo().getTypeWrapper().toStorage(DateUtil.currentDate());
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB, dateString);
    DomainGraphSupport dgSupport = PLDependencies.getDomainGraphSupport();
    for (TableInfo table : dgSupport.getDomainGraph().getAllTables()) {
      // Each table gets its own profiler frame, and its row count is recorded as a counter inside
      // that frame.
      ProfilerFrame frame = Profiler.push(getProfilerTag(table));
      try {
        int numElements = createElements(archivePartition, exporter, table);
        setCounterValueIfInstrumented(table, numElements);
      } finally {
        Profiler.pop(frame);
      }
    }
    exporter.finishExport(rootInfo.getSafeBundle());
  }

  /**
   * Add records to elements for the give table to exporter
   */
  private static int createElements(int archivePartition, XmlExporter exporter, TableInfo table) {
    IEntityType entityType = table.getEntityType();
    Query<?> query = new Query(entityType);
    // Retired rows are included, and only rows whose archive partition property equals the
    // requested partition are selected.
    query.withFindRetired(true);
    query.compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType), Relop.Equals, Integer.valueOf(archivePartition));
    IQueryBeanResult<?> result = query.select();
    // Results are read with the global bean cache bypassed.
    result.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
    int count = 0;
    for (Object obj : result) {
      count++;
      KeyableBean bean = (KeyableBean) obj;
      exporter.createElement(bean);
    }
    // Tables with no matching rows return 0 and log nothing.
    if (count > 0) {
      Logger.ARCHIVING.debug("element generated for entity " + table.getEntityName() + " (" + count + " in total)");
    }
    return count;
  }

  /**
   * Set the counter value for table count.
   */
  private static void setCounterValueIfInstrumented(TableInfo table, int count) {
    if (com.elnovio.commons.profiler.Profiler.isProfilerEnabledForThisThread()) {
      // Runs only when profiling is on for this thread; for a table named ABC with 12 rows, the
      // counter "ABC Row Count" is set to 12.
      com.elnovio.commons.profiler.Profiler.peek().setCounterValue(table.getMetadata().getTableName() + " Row Count", count);
    }
  }

  /**
   * Retrieve XML document
   */
  private static InputStream retrieveDocument(RootInfo rootInfo) {
    // Times only the plugin's retrieve call; the returned stream is read later by the upgrader.
    ProfilerFrame frame = Profiler.push(RETRIEVE_XML_TAG);
    try {
      IArchiveSource plugin = Plugins.get(IArchiveSource.class);
      return plugin.retrieve(rootInfo);
    } finally {
      Profiler.pop(frame);
    }
  }

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public static KeyableBean restore(RootInfo rootInfo, final EntityBundleImpl bundle) {
    Throwable throwable = null;
    // finalStatus records the stage reached: FAILEDUPGRADE before the upgrade, then FAILEDIMPORT
    // before the import. If retrieval throws, it is still null.
    ArchiveFinalStatus finalStatus = null;
    KeyableBean root;
    try {
      InputStream stream = retrieveDocument(rootInfo);

      //FailedUpgrade is used in case an exception is thrown during the upgrade
      finalStatus = ArchiveFinalStatus.TC_FAILEDUPGRADE.get();
      ArchivedDocumentUpgrader upgrader;
      Pair<Graph, List<String>> upgradeResults = null;
      upgrader = new ArchivedDocumentUpgrader();
      upgradeResults = upgrader.upgrade(rootInfo, stream);
      // The upgrader's issue list is kept in this thread's archiving context under this key, so
      // later code on the same thread can read it.
      getArchivingContext().put("ArchivedDocumentUpgrader.issues", upgradeResults.getSecond());

      //FailedImport is used in case an exception is thrown during the import
      finalStatus = ArchiveFinalStatus.TC_FAILEDIMPORT.get();

      ProfilerFrame frame = Profiler.push(IMPORT_XML_TAG);
      try {
        // Imports the upgraded graph into the caller's bundle; the "root" entry matches the alias
        // set by createArchive.
        Map imports = ImportingUtil.processImport(upgradeResults.getFirst(), true, true, bundle);
        root = (KeyableBean) imports.get("root");
        handleGracefulFailure(root, upgradeResults.getSecond());
      } finally {
        Profiler.pop(frame);
      }
    } catch (Throwable t) {
      throwable = t;
      Logger.ARCHIVING.debug("On " + rootInfo.getRootPublicID(), t);
      // Logs at debug level with the root's public id, then rethrows the original throwable as
      // unchecked.
      ExceptionUtil.throwUnchecked(t);
      return null;
    } finally {
      // restoreFinally is called only for a failure after retrieval succeeded, with the status of
      // the stage that failed; a successful restore skips it.
      if (finalStatus != null && throwable != null) {
        RootInfoImpl.restoreFinally(rootInfo, finalStatus, throwable);
      }
    }
    return root;
  }

  /**
   *
   * When there are issues with the restored archives, attach them to the 'root' entity.
   * Without issues do nothing.
   *
   * @param root : the imported root entity.
   * @param issues : 0 or more strings detailing restore issues
   */
  private static void handleGracefulFailure(KeyableBean root, List<String> issues) {
    // An empty list leaves the root untouched. Otherwise each issue is followed by a newline, so
    // ["a", "b"] becomes "a\nb\n".
    if (!issues.isEmpty()) {
      StringBuilder issuesText = new StringBuilder();
      for (String issue : issues) {
        issuesText.append(issue).append("\n");
      }
      PLDependencies.getDomainGraphSupport().attachUpgradeIssuesToRoot(root,  issuesText);
    }
  }
}
