/*
 * Moves an entity graph between the database and the archive store. exportGraph has createArchive
 * load the root's graph into an XML exporter and stamp the schema version, the root reference and
 * the archive date on it, then hands the document stream to the IArchiveSource plugin. archive
 * builds the same kind of document, but from every table's rows in one archive partition. restore
 * runs the reverse path: it checks that the root is ARCHIVED, marks it RETRIEVING, fetches and
 * upgrades the document, imports it into the given bundle and returns the bean stored under
 * "root". Each phase runs inside a profiler frame that is popped in a finally block.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgrader;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.RootInfoImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Extractable;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.archiving.XmlExporterXmlWriterForArchiving;
import gw.api.archiving.upgrade.Issue;
import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.importing.ImportingUtil;
import gw.api.importing.XmlExporter;
import gw.api.importing.graph.Graph;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.api.util.DateUtil;
import gw.entity.IEntityType;
import gw.internal.xml.XmlSchemaTypeToJavaTypeMappings;
import gw.internal.xml.simplevaluefactory.XmlSimpleValueFactory;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.plugin.Plugins;
import gw.plugin.archiving.IArchiveSource;
import gw.xml.TypeRef;
import gw.xml.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.namespace.QName;

import typekey.ArchiveFinalStatus;
import typekey.ArchiveState;

public class ArchivingUtil {

  public static final String DISPLAY_NAME_PROPERTY_NAME  = "display-name",
                             PUBLIC_ID_PROPERTY_NAME    = "public-id",
                             DATABASE_ID_PROPERTY_NAME  = "db-id";

  public static final ProfilerTag CREATE_XML_TAG = new ProfilerTag("ArchiveExportCreateXML");

  public static final String ARCHIVE_DATE_ATTRIB = "archive-date";
  public static final String ROOT_REF_ATTRIB = "root-ref";
  public static final String ARCHIVING_VER_ATTRIB = "archiving-schema-version";

  public static final ProfilerTag VALIDATE_LINKS_TAG = new ProfilerTag("ArchiveValidateLinks");

  public static final String UPGRADER_ISSUES = "ArchivedDocumentUpgrader.issues";

  /**
   * Caches one creation tag per entity and is shared across threads; LOCK is passed along with it
   * to the shared tag helper.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<String, ProfilerTag>();
  private static final Lock LOCK = new ReentrantLock();
  private static final ProfilerTag RETRIEVE_XML_TAG = new ProfilerTag("ArchiveRetrieveXML");
  private static final ProfilerTag IMPORT_XML_TAG = new ProfilerTag("ArchiveImportXML");
  private static final String ARCHIVE_PARTITION = Extractable.ARCHIVEPARTITION_DYNPROP.getName();

  private ArchivingUtil() {}

  /**
   * Builds or reuses a tag keyed by the table's entity relative name, with the prefix "Create_".
   */
  public static ProfilerTag getProfilerTag(TableInfo table) {
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(
        table.getEntityType().getRelativeName(),
        PROFILER_TAGS,
        LOCK,
        "Create_",
        "Create domain graph for archive: ");
  }

  /**
   * Exports a graph and stores it using the archive source plugin. The xml is generated
   * when this method is called.
   * @param ri The RootInfo that is to be exported.
   */
  public static void exportGraph(RootInfo ri) {
    // IOException from building or storing the document is rethrown unchecked.
    try {
      ProfilerFrame pf = Profiler.push(CREATE_XML_TAG);
      XmlExporter exporter;
      try {
        exporter = new XmlExporterXmlWriterForArchiving();
        createArchive(ri, exporter);
      }  finally {
        // Popping in finally keeps the profiler stack balanced when createArchive throws.
        Profiler.pop(pf);
      }

      pf = Profiler.push(gw.api.archiving.ArchivingUtil.STORE_XML_TAG);
      try {
        IArchiveSource plugin = Plugins.get(IArchiveSource.class);
        plugin.store(exporter.getInputStream(), ri);
      } finally {
        Profiler.pop(pf);
      }
      exporter.releaseResources();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
 }

  public static void archive(XmlExporter exporter, RootInfo ri, long archivePartition)  {
    ProfilerFrame pf = Profiler.push(CREATE_XML_TAG);
    try {
      createArchive(ri, archivePartition, exporter);
    } finally {
      Profiler.pop(pf);
    }
  }

  /**
   * Gives the root's ID the XML id "root" and points ROOT_REF_ATTRIB at it; restore later looks
   * the root bean up by that same key. The archive date written here is the current date, not the
   * RootInfo's own archive date.
   */
  private static void createArchive(RootInfo ri, long archivePartition, XmlExporter exporter) {
    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, gw.api.archiving.ArchivingUtil.getArchivingSchemaVersion());
    KeyableBean root = (KeyableBean)InternalMethods.asRootInfoInternal(ri).getRoot();
    exporter.addId(root.getID(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");

    // Looks up the XML schema simple-value factory for dates, so the attribute holds the schema's
    // text form of the date.
    final Pair<QName,? extends XmlSimpleValueFactory> pair =
      XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.DATE);

    final XmlSimpleValueFactory factory = pair.getSecond();
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB,
      factory.makeSimpleValue(DateUtil.currentDate()).getStringValue());

    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
    for (TableInfo table: dgs.getDomainGraph().getAllTables()) {
      final ProfilerFrame frame = Profiler.push(getProfilerTag(table));
      try {
        int count = createElements(archivePartition, exporter, table);
        setCounterValueIfInstrumented(table, count);
      } finally {
        Profiler.pop(frame);
      }
    }

    // Finishes only after every table in the domain graph has been written.
    exporter.finishExport(ri.getBundle());
  }

  /**
   * Returns the number of rows written for all entity types of the table. The count carries across
   * types, so with 3 rows for the first type and 2 for the next, the debug lines report 3 and then
   * 5.
   */
  private static int createElements(long archivePartition, XmlExporter exporter, TableInfo table) {
    int count = 0;
    for (IEntityType entityType: table.getTypesInGraph()) {
      Query q = Queries.createQuery(entityType);
      // Retired rows are included so that the archived document holds every row of the partition.
      q.withFindRetired(true);
      q.compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType), Relop.Equals, archivePartition);
      q.addHint(new SQLServerQueryPre2014CEHint());
      IQueryBeanResult result = q.select();
      // Bypassing the global cache keeps this bulk read from filling the shared bean cache.
      result.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
      for (Object aResult: result) {
        count++;
        KeyableBean bean = (KeyableBean) aResult;
        exporter.createElement(bean);
      }
      if (count > 0) {
        ArchivingLogger.debug("CreateElements: element generated for entity {} ({} in total)", entityType.getName(), count);
      }
    }
    return count;
  }

  /**
   * Only records anything when the commons profiler is enabled for the current thread; it sets a
   * "<entity> Row Count" counter on that profiler's top frame.
   */
  private static void setCounterValueIfInstrumented(TableInfo table, int count) {
    if (com.elnovio.commons.profiler.Profiler.isProfilerEnabledForThisThread()) {
      com.elnovio.commons.profiler.Profiler.peek().setCounterValue(table.getEntityName() + " Row Count", count);
    }
  }

  public static void createArchive(RootInfo ri, XmlExporter exporter)
  {
    // Stamps the archive date first, so the attribute written below and the RootInfo hold the same
    // date.
    if (ri.getArchiveDate() == null) {
      InternalMethods.asRootInfoInternal(ri).setArchiveDate(DateUtil.currentDate());
    }

    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, gw.api.archiving.ArchivingUtil.getArchivingSchemaVersion());

    TableGraph dg = PLDependencies.getDomainGraphSupport().getDomainGraph();
    KeyableBean root = (KeyableBean)InternalMethods.asRootInfoInternal(ri).getRoot();
    EntityGraphInstance graphInstance = dg.loadGraphInstance(root);
    // Loads every bean reachable from the root through the domain graph and queues them in the
    // exporter before execute writes them.
    exporter.addAll(graphInstance.getAllBeans());
    exporter.addId(root.getID(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");

    final Pair<QName,? extends XmlSimpleValueFactory> pair =
      XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.DATE);

    final XmlSimpleValueFactory factory = pair.getSecond();
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB,
      factory.makeSimpleValue(ri.getArchiveDate()).getStringValue());

    exporter.execute();
    exporter.finishExport(ri.getBundle());
  }

  /**
   * Only the plugin call is timed; the stream is returned open, and the upgrader reads it later.
   */
  private static InputStream retrieveDocument(RootInfo rootInfo) {
    ProfilerFrame profilerFrame = Profiler.push(RETRIEVE_XML_TAG);
    try {
      return Plugins.get(IArchiveSource.class).retrieve(rootInfo);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  public static KeyableBean restore(RootInfo rootInfo, EntityBundleImpl bundle) {
    Throwable thrown = null;
    // Remains null through the state check and the retrieval, so failures there skip
    // restoreFinally; it then moves to FAILEDUPGRADE and on to FAILEDIMPORT, naming the phase that
    // was running when an error occurred.
    ArchiveFinalStatus finalStatus = null;
    try {
      if (!ArchiveState.TC_ARCHIVED.equals(rootInfo.getArchiveState())) {
        throw new IllegalStateException(PLDependencies.getDomainGraphSupport()
            .getInformationalString(rootInfo) + ": Root is not archived.");
      }

      // The state is set before the document is fetched; on a later failure restoreFinally
      // receives the status of the failed phase.
      InternalMethods.asRootInfoInternal(rootInfo).setArchiveState(ArchiveState.TC_RETRIEVING);

      InputStream documentInputStream = retrieveDocument(rootInfo);

      finalStatus = ArchiveFinalStatus.TC_FAILEDUPGRADE;
      final ArchivedDocumentUpgrader upgrader = new ArchivedDocumentUpgrader();
      gw.util.Pair<Graph, List<Issue>> upgradeData = upgrader.upgrade(rootInfo, documentInputStream);

      // Publishes the upgrade issues in the archiving context under UPGRADER_ISSUES for later
      // steps.
      gw.api.archiving.ArchivingUtil.addArchivingContext(UPGRADER_ISSUES, upgradeData.getSecond());

      finalStatus = ArchiveFinalStatus.TC_FAILEDIMPORT;

      ProfilerFrame pf = Profiler.push(IMPORT_XML_TAG);
      try {
        Map<String, KeyableBean> map = ImportingUtil.processImport(upgradeData.getFirst(),
            PLDependencies.getDomainGraphSupport().getImportingUtilHelper(rootInfo), true, bundle);
        // "root" matches the id assigned by createArchive through addId(root.getID(), "root").
        KeyableBean rootBean = map.get("root");
        // The plugin is consulted only when the upgrade reported issues.
        handleGracefulFailure(rootInfo, rootBean, upgradeData.getSecond());
        handleReferenceTracking(bundle, rootInfo);
        return rootBean;
      } finally {
        Profiler.pop(pf);
      }
    } catch (Throwable e) {
      thrown = e;
      ArchivingLogger.debug("On {}", rootInfo.getPublicIDOfRoot(), e);
      // Any Throwable is logged against the root's public ID, then rethrown unchecked; the
      // trailing return null is reached only if that call returns normally.
      ExceptionUtil.throwUnchecked(e);
    } finally {
      // On success thrown stays null, so restoreFinally runs only for a failure after retrieval.
      if (finalStatus != null && thrown != null) {
        RootInfoImpl.restoreFinally(rootInfo, finalStatus, thrown);
      }
    }
    return null;
  }

  private static void handleReferenceTracking(
      final Bundle safeBundle, final RootInfo rootInfo)
  {
    new ArchiveDocumentReferencesRemovalHandler(safeBundle, rootInfo).onRestore();
  }

  private static void handleGracefulFailure(final RootInfo rootInfo, final KeyableBean rootBean, List<Issue> issues) {
    if (!issues.isEmpty()) {
      final IArchiveSource plugin = Plugins.get(IArchiveSource.class);
      plugin.handleUpgradeIssues(rootInfo, rootBean, issues);
    }
  }

}
