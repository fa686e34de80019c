/*
 * Builds archive XML documents for a root entity and restores a root from such a document. There
 * are two build paths. One loads the root's entity graph and adds all its beans to the exporter.
 * The other queries every table of the domain graph for rows in one archive partition and creates
 * one element per row. Both paths stamp the document with the schema version, a reference to the
 * root and an archive date, then finish the export against the root's bundle. Restore retrieves
 * the stored document, upgrades it, imports it into the caller's bundle and records which stage
 * failed.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.upgrade.ArchivedDocumentUpgrader;
import com.elnovio.pl.domain.extract.impl.EntityGraphInstance;
import com.elnovio.pl.domain.extract.impl.RootInfoImpl;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryLevelTableIndexQueryHint;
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

/**
 * Utility class for extraction, providing various helpful methods.
 */
public class ArchivingUtil {
  public static final String DISPLAY_NAME_PROPERTY_NAME = "display-name";
  public static final String PUBLIC_ID_PROPERTY_NAME = "public-id";
  public static final String DATABASE_ID_PROPERTY_NAME = "db-id";
  public static final ProfilerTag CREATE_XML_TAG = new ProfilerTag("ArchiveExportCreateXML");
  public static final String ARCHIVE_DATE_ATTRIB = "archive-date";
  public static final String ROOT_REF_ATTRIB = "root-ref";
  public static final String ARCHIVING_VER_ATTRIB = "archiving-schema-version";
  public static final ProfilerTag VALIDATE_LINKS_TAG = new ProfilerTag("ArchiveValidateLinks");

  public static final String UPGRADER_ISSUES = "ArchivedDocumentUpgrader.issues";

  /**
   * Cache of per-table profiler tags keyed by entity relative name, shared across threads; it and
   * LOCK are only handed to ArchiveBatchProcessActionProfilerTagUtil.
   */
  private static final Map<String, ProfilerTag> PROFILER_TAGS = new ConcurrentHashMap<>();

  private static final Lock LOCK = new ReentrantLock();


  private static final ProfilerTag RETRIEVE_XML_TAG = new ProfilerTag("ArchiveRetrieveXML");

  private static final ProfilerTag IMPORT_XML_TAG = new ProfilerTag("ArchiveImportXML");

  private ArchivingUtil() {
  }

  /**
   * Returns the appropriate profiler tag for the given table node
   */
  public static ProfilerTag getProfilerTag(TableInfo table) {
    // Uses the "Create_" prefix and this class's own cache; DeleteAction calls the same helper
    // with its own cache and a "Delete_" prefix.
    return ArchiveBatchProcessActionProfilerTagUtil.getProfilerTag(table.getEntityType().getRelativeName(), PROFILER_TAGS, LOCK, "Create_", "Create domain graph for archive: ");
  }

  /**
   * @param ri The RootInfo to export.
   */
  public static void exportGraph(RootInfo ri) {
    // The graph-loading createArchive builds and finishes the whole document first; only then is
    // the exporter's stream given to the archive source plugin to store against the root info.
    try {
      ProfilerFrame pf1 = Profiler.push(CREATE_XML_TAG);
      XmlExporter exporter;
      try {
        exporter = new XmlExporterXmlWriterForArchiving();
        createArchive(ri, exporter);
      } finally {
        Profiler.pop(pf1);
      }
      // Storing is profiled under its own tag so the time spent writing to the archive store is
      // kept apart from the XML creation time.
      ProfilerFrame pf2 = Profiler.push(gw.api.archiving.ArchivingUtil.STORE_XML_TAG);
      try {
        IArchiveSource plugin = (IArchiveSource) Plugins.get(IArchiveSource.class);
        plugin.store(exporter.getInputStream(), ri);
      } finally {
        Profiler.pop(pf2);
      }
      // Runs after store has consumed the exporter's input stream, so the stream is still
      // available while the plugin reads it.
      exporter.releaseResources();
    } catch (IOException e) {
      // IOException from building or storing the document is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  /**
   * Create the archiving document.
   *
   * @param ri The RootInfo to export.
   */
  public static void archive(final XmlExporter exporter, RootInfo ri, long archivePartition) {
    // Partition-based path; the caller owns the exporter and decides what happens with its stream
    // after the export is finished.
    final ProfilerFrame pf1 = Profiler.push(CREATE_XML_TAG);
    try {
      createArchive(ri, archivePartition, exporter);
    } finally {
      Profiler.pop(pf1);
    }
  }

  private static void createArchive(RootInfo ri, long archivePartition, XmlExporter exporter) {
    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, gw.api.archiving.ArchivingUtil.getArchivingSchemaVersion());

    final KeyableBean root = (KeyableBean) InternalMethods.asRootInfoInternal(ri).getRoot();
    // Registers the root under the id "root" so ROOT_REF_ATTRIB can point at it; restore later
    // looks up the same "root" key in the import result.
    exporter.addId(root.getID(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");

    // The value factory for the XML schema date type formats the current date into the
    // archive-date attribute string.
    Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.DATE);
    XmlSimpleValueFactory factory = pair.getSecond();
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB, factory.makeSimpleValue(DateUtil.currentDate()).getStringValue());

    final DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();

    // Each table of the domain graph gets its own profiler frame, and its row count is recorded on
    // the profiler while that frame is pushed.
    for (TableInfo table : dgs.getDomainGraph().getAllTables()) {
      final ProfilerFrame frame = Profiler.push(getProfilerTag(table));
      try {
        int count = createElements(archivePartition, exporter, table);
        setCounterValueIfInstrumented(table, count);
      } finally {
        Profiler.pop(frame);
      }
    }
    // Called once, after elements for every table exist, with the root's bundle.
    exporter.finishExport(ri.getBundle());
  }

  /**
   * Generates the elements for the XML document. This code selects all instances of all types reachable from the given
   * table then creates elements from them.
   */
  private static int createElements(long archivePartition, XmlExporter exporter, TableInfo table) {
    // The count is not reset per type, so the returned value is the total for the table and each
    // debug line shows a running total. Example: type A with 3 rows, then B with 0 rows, logs 3
    // twice and returns 3.
    int count = 0;
    for (IEntityType entityType : table.getTypesInGraph()) {
      Query q = Queries.createQuery(entityType);
      // Retired rows are included so they are archived along with active ones.
      q.withFindRetired(true);
      // Rows are selected by their archive partition value, not by following links from the root.
      q.compare(Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType), Relop.Equals, archivePartition);
      maybeAddSQLServerIndexHint(table, q);
      IQueryBeanResult result = q.select();
      result.setCacheControl(BeanCacheControl.BYPASS_GLOBAL_CACHE);
      for (Object aResult : result) {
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
   * Column name used to recognise indexes whose leading key column is the archive partition.
   */
  private static final String ARCHIVE_PARTITION = Extractable.ARCHIVEPARTITION_DYNPROP.getName();

  /**
   * On SQL Server only, picks an index of the table's entity type whose first key column matches
   * ARCHIVE_PARTITION case-insensitively and has the fewest key columns. The strict comparison
   * keeps the first such index on a tie. Example: (ArchivePartition, ID) with 2 columns beats
   * (ArchivePartition, Retired, ID). If none match, no hint is added.
   */
  private static void maybeAddSQLServerIndexHint(TableInfo table, Query q) {
    if (DBType.getCurrentType().isSQLServer()) {
      DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable(table.getEntityType());
      final DBColumnBasedIndex[] columnBasedIndexes = dbTable.getColumnBasedIndexes();
      DBColumnBasedIndex indexWithFewestColumns = null;
      // MAX_VALUE makes the first matching index always win the first comparison.
      int numColumnsOfShortestIndex = Integer.MAX_VALUE;
      for (DBColumnBasedIndex columnBasedIndex : columnBasedIndexes) {
        String[] keyColumnNames = columnBasedIndex.getKeyColumnNames();
        if (keyColumnNames[0].equalsIgnoreCase(ARCHIVE_PARTITION)) {
          int numKeys = keyColumnNames.length;
          if (numColumnsOfShortestIndex > numKeys) {
            numColumnsOfShortestIndex = numKeys;
            indexWithFewestColumns = columnBasedIndex;
          }
        }
      }

      if (indexWithFewestColumns != null) {
        q.addHint(new SQLServerQueryLevelTableIndexQueryHint(q.getOldTableObjectObject(), indexWithFewestColumns.getKeyColumnNames(), indexWithFewestColumns.getKeyColumnSortDirections()));
      }
    }
  }

  private static void setCounterValueIfInstrumented(TableInfo table, int count) {
    // Only when the commons profiler is enabled for this thread; the counter "<entity> Row Count"
    // is set on its current frame.
    if (com.elnovio.commons.profiler.Profiler.isProfilerEnabledForThisThread()) {
      com.elnovio.commons.profiler.Profiler.peek().setCounterValue(table.getEntityName() + " Row Count", count);
    }
  }

  /**
   * Create the archiving document and finish the export.
   *
   * @param ri The RootInfo to export.
   */
  public static void createArchive(RootInfo ri, XmlExporter exporter) {
    // The archive date is stored on the root info only when absent, so the date written into the
    // document equals the stored one and repeated exports reuse it.
    if (ri.getArchiveDate() == null) {
      InternalMethods.asRootInfoInternal(ri).setArchiveDate(DateUtil.currentDate());
    }

    exporter.setAttributeValue(ARCHIVING_VER_ATTRIB, gw.api.archiving.ArchivingUtil.getArchivingSchemaVersion());

    final TableGraph dg = PLDependencies.getDomainGraphSupport().getDomainGraph();
    final KeyableBean root = (KeyableBean) InternalMethods.asRootInfoInternal(ri).getRoot();
    // Loads every bean reachable from the root through the domain graph; all of them are added
    // before ids and attributes are set.
    final EntityGraphInstance graphInstance = dg.loadGraphInstance(root);

    exporter.addAll(graphInstance.getAllBeans());

    exporter.addId(root.getID(), "root");
    exporter.setAttributeValue(ROOT_REF_ATTRIB, "root");

    Pair<QName, ? extends XmlSimpleValueFactory> pair = XmlSchemaTypeToJavaTypeMappings.javaToSchemaIfValid(TypeRef.DATE);
    XmlSimpleValueFactory factory = pair.getSecond();
    exporter.setAttributeValue(ARCHIVE_DATE_ATTRIB, factory.makeSimpleValue(ri.getArchiveDate()).getStringValue());

    // execute generates the document from the added beans and must come before finishExport.
    exporter.execute();
    exporter.finishExport(ri.getBundle());
  }

  private static InputStream retrieveDocument(RootInfo rootInfo) {
    final ProfilerFrame profilerFrame = Profiler.push(RETRIEVE_XML_TAG);
    try {
      // The document stream comes from the archive source plugin for this root info and is
      // profiled under RETRIEVE_XML_TAG.
      return ((IArchiveSource) Plugins.get(IArchiveSource.class)).retrieve(rootInfo);
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  /**
   * Restore a previously archived object.
   *
   * @param rootInfo The RootInfo to restore.
   * @return the restored root entity
   */
  public static KeyableBean restore(RootInfo rootInfo, EntityBundleImpl bundle) {
    Throwable thrown = null;
    ArchiveFinalStatus finalStatus = null;
    try {
      // Only roots in the ARCHIVED state can be restored; any other state fails with the root's
      // informational string.
      if (!((Object) ArchiveState.TC_ARCHIVED).equals(rootInfo.getArchiveState())) {
        throw new IllegalStateException(PLDependencies.getDomainGraphSupport().getInformationalString(rootInfo) + ": Root is not archived.");
      }
      // The root is marked RETRIEVING before the document is fetched.
      InternalMethods.asRootInfoInternal(rootInfo).setArchiveState(ArchiveState.TC_RETRIEVING);

      InputStream documentInputStream = retrieveDocument(rootInfo);

      // finalStatus tracks the current stage. A failure during retrieval leaves it null, a failure
      // during upgrade records FAILEDUPGRADE, and any later failure records FAILEDIMPORT.
      finalStatus = ArchiveFinalStatus.TC_FAILEDUPGRADE;

      final ArchivedDocumentUpgrader upgrader = new ArchivedDocumentUpgrader();
      gw.util.Pair<Graph, List<Issue>> upgradeData = upgrader.upgrade(rootInfo, documentInputStream);

      // Upgrade issues are published in the archiving context under UPGRADER_ISSUES before the
      // import runs.
      gw.api.archiving.ArchivingUtil.addArchivingContext(ArchivingUtil.UPGRADER_ISSUES, upgradeData.getSecond());

      finalStatus = ArchiveFinalStatus.TC_FAILEDIMPORT;

      ProfilerFrame pf = Profiler.push(IMPORT_XML_TAG);
      try {
        final Map<String, KeyableBean> map = ImportingUtil.processImport(upgradeData.getFirst(), PLDependencies.getDomainGraphSupport().getImportingUtilHelper(rootInfo), true, bundle);
        // The "root" key matches the id assigned to the root bean at export time.
        final KeyableBean rootBean = map.get("root");
        handleGracefulFailure(rootInfo, rootBean, upgradeData.getSecond());
        handleReferenceTracking(bundle, rootInfo);
        return rootBean;
      } finally {
        Profiler.pop(pf);
      }
    } catch (Throwable e) {
      // Keeps the throwable for the finally block and logs it with the root's public ID before
      // handing it to ExceptionUtil.throwUnchecked.
      thrown = e;
      ArchivingLogger.debug("On {}", rootInfo.getPublicIDOfRoot(), e);
      ExceptionUtil.throwUnchecked(e);
      return null;
    } finally {
      // restoreFinally runs only on failure after a stage is known. Example: an exception from
      // retrieveDocument leaves finalStatus null and is skipped, while one from upgrade passes
      // FAILEDUPGRADE.
      if (finalStatus != null && thrown != null) {
        RootInfoImpl.restoreFinally(rootInfo, finalStatus, thrown);
      }
    }
  }

  private static void handleReferenceTracking(Bundle safeBundle, RootInfo rootInfo) {
    // Runs the archive-document reference removal for this root within the bundle the restore
    // imported into.
    new ArchiveDocumentReferencesRemovalHandler(safeBundle, rootInfo).onRestore();
  }

  private static void handleGracefulFailure(RootInfo rootInfo, KeyableBean rootBean, List<Issue> issues) {
    // The plugin is consulted only when the upgrader reported at least one issue.
    if (!issues.isEmpty()) {
      IArchiveSource plugin = (IArchiveSource) Plugins.get(IArchiveSource.class);
      plugin.handleUpgradeIssues(rootInfo, rootBean, issues);
    }
  }
}
