/*
 * Builds the archiving steps for one domain graph as ArchiveBatchProcessAction objects. Each step
 * does its database or export work only when its act() is called, and each one reports a profiler
 * tag. Tagging steps come from walking the table graph, and delete steps follow the graph's delete
 * order. The other steps mark the root info archived, stamp the root row, export XML, record
 * document references and clear the partition on retained rows. Several steps call
 * ExtractableImpl.getPartition() inside act(), so they use the partition that is current when they
 * run, not when they were built.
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
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Extractable;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.archiving.ArchivingLogger;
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
 * An archive tool that can move an archived domain graph into a XML document
 */
public class ArchiveDomainTables {
    private static final ProfilerTag TAG_ROOT_TABLE_TAG = new ProfilerTag("TagRootTable");
    private static final ProfilerTag MARK_ROOT_INFO_AS_ARCHIVED_TAG = new ProfilerTag("MarkRootInfoAsArchived");
    /**
     * These tags are public, unlike the two above, so code outside this class can use the same
     * tags.
     */
    public static final ProfilerTag GENERATE_XML_ACTION_TAG = new ProfilerTag("ArchiveGenerateXMLAction");
    public static final ProfilerTag EXPORT_XML_ACTION_TAG = new ProfilerTag("ArchiveExportXMLAction");
    public static final ProfilerTag RESET_ARCHIVE_PARTITION_TAG = new ProfilerTag("ResetArchivePartition");

    /**
     * Supplies the domain graph, the retain rule, the root-info link and the root-info update hook
     * used by the tagging, delete and mark-archived actions.
     */
    private final DomainGraphSupport _controllerDomain;

    public ArchiveDomainTables(DomainGraphSupport graphSupport) {
        _controllerDomain = graphSupport;
    }

    /**
     * Parent->Child tagging, followed by Child top entity->Child sub-entity tagging. This exactly implements the graph we want to visit.
     */
    public List<ArchiveBatchProcessAction> actionsToTagDomainRows(final KeyableBean root) {
        final TableGraph graph = _controllerDomain.getDomainGraph();
        final List<ArchiveBatchProcessAction> actions = new ArrayList<>();
        ArchivingLogger.trace("ArchiveDomainTables: visit tables through table graph visitor");
        // Actions are appended in the order the visitor calls back, so the returned list follows
        // the traversal order. There is one TagAction for each followed link and one TagTypeAction
        // for each type visited after its links.
        graph.visit(new GraphVisitor() {
            @Override
            public void followLink(TypeLinkInfo link) {
                // Every TagAction built by this walk shares the same root bean.
                actions.add(actionToTagChildFromParent(link, root));
                ArchivingLogger.trace("ArchiveDomainTables: follow link {}", link.toString());
            }

            @Override
            public void visitTypeAfterLinks(TypeInfo typeInfo) {
                actions.add(actionToTagType(typeInfo));
                ArchivingLogger.trace("ArchiveDomainTables: visit type {}", typeInfo.getEntityType().getName());
            }
        });

        return actions;
    }

    /**
    *  Mark the rootInfo table as archived
    */
    public ArchiveBatchProcessAction actionToMarkRootInfoAsArchived(final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                IEntityType rootInfoType = rootInfo.getIntrinsicType();
                // The query covers the root info's own entity type and is narrowed below to this
                // one row.
                Query query = new QueryImpl<KeyableBean>(rootInfoType);

                // The map stays empty when the domain has no root-info-to-root link, and the
                // update below still runs with it.
                Map<IEntityPropertyInfo, Object> columnToUpdate = new HashMap<IEntityPropertyInfo, Object>();

                ILinkPropertyInfo linkFromRootInfoToRoot = _controllerDomain.getLinkFromRootInfoToRoot();

                if (linkFromRootInfoToRoot != null) {
                    // Nulls the root-info-to-root link column directly in the database for this
                    // row.
                    columnToUpdate.put(linkFromRootInfoToRoot, null);
                }

                // Retired rows are included so the update still matches a retired root info row.
                query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
                query.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.ID_DYNPROP.get(rootInfoType), rootInfo.getID(), true);

                DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query);

                // Version conflicts are ignored when the current session's bundle commits, because
                // the same row was just updated directly in the database while the bean is also
                // changed below.
                ServerDependencies.getTransactionManager().getSession().getBundle().getCommitOptions().setIgnoreVersionConflicts(true);
                
                InternalMethods.asRootInfoInternal(rootInfo).markArchived();
                // clear the link to the root unless the root info is its own root
                if (rootInfo != InternalMethods.asRootInfoInternal(rootInfo).getRoot()) {
                    InternalMethods.asRootInfoInternal(rootInfo).setRoot(null);
                }
                // Gives the domain graph support its hook to adjust the root info once it is
                // marked archived.
                _controllerDomain.updateRootInfoObjectOnArchive(rootInfo);
            }

            public ProfilerTag getProfilerTag() {
                return MARK_ROOT_INFO_AS_ARCHIVED_TAG ;
            }
        };
    }

    /**
     * Delete tagged rows belonging to this root row.
     */
    public List<ArchiveBatchProcessAction> actionsToDeleteArchivedData(KeyableBean root) {
        List<ArchiveBatchProcessAction> deleteActions = new ArrayList<>();
        // Produces one DeleteAction per non-retained entity type, with tables in delete order and
        // types in getTypesInGraph order within each table. For example, a table with types A and
        // B where B is retained yields one action, for A.
        for (final TableInfo tableInfo : _controllerDomain.getDomainGraph().getTablesInDeleteOrder()) {
            deleteActions.addAll(actionToDeleteArchivedData(tableInfo, root));
        }
        return deleteActions;
    }

    private List<DeleteAction> actionToDeleteArchivedData(TableInfo tableInfo, KeyableBean root) {
        List<DeleteAction> actions = new ArrayList<>();
        final List<IEntityType> typesInGraph = tableInfo.getTypesInGraph();
        for (IEntityType entityType : typesInGraph) {
            // Retained types get no delete action, so their rows stay in the database.
            if (!_controllerDomain.retainEntity(entityType)) {
                actions.add(new DeleteAction(entityType, root));
            }
        }

        return actions;
    }

    /**
     * Stamps the current partition on the root row itself, found by ID with retired rows included,
     * then counts one tagged row for the root's root type.
     */
    public ArchiveBatchProcessAction tagRootTable(final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                Extractable root = InternalMethods.asRootInfoInternal(rootInfo).getRoot();

                UpdateBuilder update = new UpdateBuilder(root.getIntrinsicType());
                // The partition is read when act() runs.
                update.set(Extractable.ARCHIVEPARTITION_DYNPROP.get(root.getIntrinsicType()), ExtractableImpl.getPartition());
                update.getQuery().compare(KeyableBean.ID_DYNPROP.get(root.getIntrinsicType()), Relop.Equals, ((KeyableBean)root).getID());
                update.getQuery().withFindRetired(true);
                update.execute();
                // The count goes up by exactly one because the update targets a single ID.
                TagAction.incrementTagCount(((KeyableBean) root).getIntrinsicType().getRootType(), 1);

                ArchivingLogger.trace("ArchiveDomainTables.tagRootTable: {} id = {}", ((KeyableBean) root).getIntrinsicType(), ((KeyableBean) root).getID());
            }

            public ProfilerTag getProfilerTag() {
                return TAG_ROOT_TABLE_TAG;
            }
        };
    }

    public ArchiveBatchProcessAction actionToGenerateXml(final XmlExporter archiveXml, final RootInfo rootInfo) {
        return new ArchiveBatchProcessAction() {
            public void act() {
                // Uses the partition current when act() runs, so this export covers the rows
                // stamped with that partition.
                final Long partition = ExtractableImpl.getPartition();
                ArchivingUtil.archive(archiveXml,rootInfo,partition);
            }
            public ProfilerTag getProfilerTag() {
                return GENERATE_XML_ACTION_TAG;
            }
        };
    }

    public ArchiveBatchProcessAction actionToRecordArchiveDocumentReferences(final RootInfo rootInfo, final XmlExporter xmlExporter) {
        // Delegates to a separate action that reads the exporter's output when it runs.
        return new ArchiveDocumentReferencesAddAction(rootInfo, xmlExporter);
    }

    /**
     * Clears the current archive partition from the rows of retained entity types.
     */
    public ArchiveBatchProcessAction actionToResetArchivePartitionOnRetainedTables() {
        return new ArchiveBatchProcessAction() {
            @Override
            public void act()
            {
                final Long partition = ExtractableImpl.getPartition();

                // The frame is popped in finally so the profiler stack stays balanced even if an
                // update throws.
                ProfilerFrame frame = Profiler.push(RESET_ARCHIVE_PARTITION_TAG);
                try {
                    // The graph support comes from PLDependencies here, not from
                    // _controllerDomain.
                    DomainGraphSupport dgs = PLDependencies.getDomainGraphSupport();
                    // remove the value from any Retain tables
                    for (TableInfo table : dgs.getDomainGraph().getAllTables()) {
                        for (IEntityType entityType : table.getTypesInGraph()) {
                            if (dgs.retainEntity(entityType)) {
                                IColumnPropertyInfo partitionProp = Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType);
                                UpdateBuilder update = new UpdateBuilder(entityType);
                                update.set(partitionProp, null);
                                // Only rows carrying this run's partition are cleared. For
                                // example, with a current partition of 7, a retained row holding 7
                                // becomes null and a row holding 8 is left alone.
                                update.getQuery().compare(partitionProp, Relop.Equals, partition);
                                // Retired rows are included so their partition is cleared too.
                                update.getQuery().withFindRetired(true);
                                update.execute();
                            }
                        }
                    }

                }
                finally {
                    Profiler.pop(frame);
                }
            }

            @Override
            public ProfilerTag getProfilerTag() {
                return RESET_ARCHIVE_PARTITION_TAG;
            }
        };
    }

    private ArchiveBatchProcessAction actionToTagChildFromParent(TypeLinkInfo link, KeyableBean root) {
        return new TagAction(link, root);
    }

    private ArchiveBatchProcessAction actionToTagType(TypeInfo typeInfo) {
        return new TagTypeAction(typeInfo);
    }

}
