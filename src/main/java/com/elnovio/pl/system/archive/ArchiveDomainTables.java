/*
 * Builds the archive batch actions for one root: row-tagging actions from a walk of the domain
 * table graph, root-table tagging, marking the root info as archived, XML generation,
 * document-reference recording, deletion of archived rows, and clearing the partition on retained
 * tables. Each method only creates an ArchiveBatchProcessAction; the database work happens later,
 * when the caller invokes act(). Several actions read the current partition from
 * ExtractableImpl.getPartition() inside act(), so they use whatever partition is current when they
 * run. Most methods take the table graph and the retention rules from the DomainGraphSupport given
 * to the constructor.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.GraphVisitor;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TypeInfo;
import com.elnovio.pl.domain.archiving.TypeLinkInfo;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Extractable;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
import gw.api.database.IUpdateBuilder;
import gw.api.database.Relop;
import gw.api.importing.XmlExporter;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to handle the domain tables for Archive batch actions.
 */
public class ArchiveDomainTables {

    /**
     * Profiler tags that the actions below return from getProfilerTag; the public ones can also be
     * referenced from outside this class.
     */
    private static final ProfilerTag TAG_ROOT_TABLE_TAG = new ProfilerTag("TagRootTable");
    private static final ProfilerTag MARK_ROOT_INFO_AS_ARCHIVED_TAG = new ProfilerTag("MarkRootInfoAsArchived");
    public static final ProfilerTag GENERATE_XML_ACTION_TAG = new ProfilerTag("ArchiveGenerateXMLAction");
    public static final ProfilerTag EXPORT_XML_ACTION_TAG = new ProfilerTag("ArchiveExportXMLAction");
    public static final ProfilerTag RESET_ARCHIVE_PARTITION_TAG = new ProfilerTag("ResetArchivePartition");

    private final DomainGraphSupport _controllerDomain;

    public ArchiveDomainTables(DomainGraphSupport graphSupport) {
        _controllerDomain = graphSupport;
    }

    /**
     * The list order mirrors the order of the visitor's callbacks. Each followed link adds a
     * TagAction that tags child rows from their parent for this root. Each type adds a
     * TagTypeAction once the visitor reports its links as done.
     */
    public List<ArchiveBatchProcessAction> actionsToTagDomainRows(final KeyableBean root) {
        TableGraph graph = _controllerDomain.getDomainGraph();
        final List<ArchiveBatchProcessAction> actions = new ArrayList<ArchiveBatchProcessAction>();

        ArchivingLogger.trace("ArchiveDomainTables: visit tables through table graph visitor");
        graph.visit(new GraphVisitor() {

            public void followLink(TypeLinkInfo link) {
                actions.add(actionToTagChildFromParent(link, root));
                ArchivingLogger.trace("ArchiveDomainTables: follow link {}", link.toString());
            }

            public void visitTypeAfterLinks(TypeInfo typeInfo) {
                actions.add(actionToTagType(typeInfo));
                ArchivingLogger.trace("ArchiveDomainTables: visit type {}", typeInfo.getEntityType().getName());
            }
        });

        return actions;
    }

    /**
     * The returned action updates the root info row directly in the database, nulling its link to
     * the root, and then brings the in-memory bean in line with that row.
     */
    public ArchiveBatchProcessAction actionToMarkRootInfoAsArchived(final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                IEntityType rootInfoType = rootInfo.getIntrinsicType();

                Query query = new QueryImpl(rootInfoType);
                Map<IEntityPropertyInfo, Object> columnToUpdate = new HashMap<IEntityPropertyInfo, Object>();
                ILinkPropertyInfo linkFromRootInfoToRoot = _controllerDomain.getLinkFromRootInfoToRoot();
                // When the domain has no root-info-to-root link, the update runs with an empty
                // column map.
                if (linkFromRootInfoToRoot != null) {
                    columnToUpdate.put(linkFromRootInfoToRoot, null);
                }
                // Retired rows must also match, and the row is selected only by its ID.
                query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
                query.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.ID_DYNPROP.get(rootInfoType), rootInfo.getID(), true);
                DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query);

                // Version conflicts are ignored for this session's commit, because the row was
                // already changed by the direct update above rather than through the bean.
                ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().setIgnoreVersionConflicts(true);
                InternalMethods.asRootInfoInternal(rootInfo).markArchived();
                // The root reference is cleared only when the root info is not its own root. If
                // rootInfo and getRoot() are the same object, the reference is kept.
                if (rootInfo != InternalMethods.asRootInfoInternal(rootInfo).getRoot()) {
                    InternalMethods.asRootInfoInternal(rootInfo).setRoot(null);
                }
                _controllerDomain.updateRootInfoObjectOnArchive(rootInfo);
            }

            public ProfilerTag getProfilerTag() {
                return MARK_ROOT_INFO_AS_ARCHIVED_TAG;
            }
        };
    }

    /**
     * Tables are visited in the graph's delete order, and their delete actions are appended in
     * that order. A table whose types are all retained adds no actions.
     */
    public List<ArchiveBatchProcessAction> actionsToDeleteArchivedData(KeyableBean root) {
        List<ArchiveBatchProcessAction> deleteActions = new ArrayList<ArchiveBatchProcessAction>();
        for (TableInfo tableInfo : _controllerDomain.getDomainGraph().getTablesInDeleteOrder()) {
            deleteActions.addAll(actionToDeleteArchivedData(tableInfo, root));
        }
        return deleteActions;
    }

    /**
     * Adds one DeleteAction for each type in the table that the domain does not retain. The types
     * are taken in the order that getTypesInGraph returns them.
     */
    private List<DeleteAction> actionToDeleteArchivedData(TableInfo tableInfo, KeyableBean root) {
        List<DeleteAction> actions = new ArrayList<DeleteAction>();
        List<IEntityType> typesInGraph = tableInfo.getTypesInGraph();
        for ( IEntityType entityType : typesInGraph ) {
            if ( !_controllerDomain.retainEntity(entityType) ) {
                actions.add(new DeleteAction(entityType, root));
            }
        }
        return actions;
    }

    /**
     * At run time the action sets the root row's archive partition to the current partition,
     * matching that row by ID and including it even if retired. It updates without evicting from
     * the global cache and then raises the tag count for the root's root type by one.
     */
    public ArchiveBatchProcessAction tagRootTable(final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                Extractable root = InternalMethods.asRootInfoInternal(rootInfo).getRoot();
                IUpdateBuilder update = new UpdateBuilder(root.getIntrinsicType()).withEvictFromGlobalCache(false);
                update.set(Extractable.ARCHIVEPARTITION_DYNPROP.get(root.getIntrinsicType()), ExtractableImpl.getPartition());
                update.getQuery().compare(KeyableBean.ID_DYNPROP.get(root.getIntrinsicType()), Relop.Equals, ((KeyableBean) root).getID());
                update.getQuery().withFindRetired(true);
                update.execute();
                TagAction.incrementTagCount(root.getIntrinsicType().getRootType(), 1);
                ArchivingLogger.trace("ArchiveDomainTables.tagRootTable: {} id = {}", root.getIntrinsicType(), ((KeyableBean) root).getID());
            }

            public ProfilerTag getProfilerTag() {
                return TAG_ROOT_TABLE_TAG;
            }
        };
    }

    /**
     * The partition is read when act() runs, not when this action is built.
     */
    public ArchiveBatchProcessAction actionToGenerateXml(final XmlExporter archiveXml, final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                Long partition = ExtractableImpl.getPartition();
                ArchivingUtil.archive(archiveXml, rootInfo, partition);
            }

            public ProfilerTag getProfilerTag() {
                return GENERATE_XML_ACTION_TAG;
            }
        };
    }

    public ArchiveBatchProcessAction actionToRecordArchiveDocumentReferences(final RootInfo rootInfo, final XmlExporter xmlExporter) {
        return new ArchiveDocumentReferencesAddAction(rootInfo, xmlExporter);
    }

    /**
     * At run time, for every table in the graph, each retained type has its partition column set
     * to null on rows whose partition equals the current one. This uses the DomainGraphSupport
     * from PLDependencies, not the one passed to the constructor.
     */
    public ArchiveBatchProcessAction actionToResetArchivePartitionOnRetainedTables() {
        return new ArchiveBatchProcessAction() {
            public void act() {
                final Long partition = ExtractableImpl.getPartition();
                // The frame is popped in the finally block, so it comes off the profiler stack
                // even when an update throws.
                ProfilerFrame frame = Profiler.push(RESET_ARCHIVE_PARTITION_TAG);
                try {
                    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
                    for (TableInfo table : dgs.getDomainGraph().getAllTables()) {
                        for (IEntityType entityType : table.getTypesInGraph()) {
                            if (dgs.retainEntity(entityType)) {
                                IColumnPropertyInfo partitionProp = Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType);
                                Query query = new QueryImpl(entityType);
                                Map<IEntityPropertyInfo, Long> columnToUpdate = new HashMap<IEntityPropertyInfo, Long>();
                                columnToUpdate.put(partitionProp, null);
                                query.getPrimaryTableObject().getRestriction().compareEquals(partitionProp, partition, true);
                                query.addUpdateHint(new SQLServerQueryPre2014CEHint());
                                DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query);
                            }
                        }
                    }
                } finally {
                    Profiler.pop(frame);
                }
            }

            public ProfilerTag getProfilerTag() {
                return RESET_ARCHIVE_PARTITION_TAG;
            }
        };
    }

    /**
     * TagAction and TagTypeAction do the actual tagging work; these factories only wrap their
     * construction.
     */
    private ArchiveBatchProcessAction actionToTagChildFromParent(TypeLinkInfo link, KeyableBean root) {
        return new TagAction(link, root);
    }

    private ArchiveBatchProcessAction actionToTagType(TypeInfo typeInfo) {
        return new TagTypeAction(typeInfo);
    }
}
