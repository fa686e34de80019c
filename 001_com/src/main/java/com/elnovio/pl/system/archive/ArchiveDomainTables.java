/*
 * Builds the batch actions that archive one domain graph rooted at a bean: tagging rows with the
 * current archive partition, generating XML, marking the root info archived and deleting the
 * tagged rows. The table graph, root info type and root link all come from the DomainGraphSupport
 * given to the constructor. Each method only returns action objects; the database work happens
 * later when act() is called, so values such as the partition are read at run time, not when the
 * action is built.
 */
package com.elnovio.pl.system.archive;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.archiving.GraphVisitor;
import com.elnovio.pl.domain.archiving.TableGraph;
import com.elnovio.pl.domain.archiving.TableInfo;
import com.elnovio.pl.domain.archiving.TableLinkInfo;
import com.elnovio.pl.domain.extract.Extractable;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.ServerDependencies;

import gw.api.archiving.ArchivingUtil;
import gw.api.importing.XmlExporter;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveDomainTables
{
  private static final ProfilerTag TAG_ROOT_TABLE_TAG = new ProfilerTag("TagRootTable",
          "Tag root table");
  private static final ProfilerTag MARK_ROOT_INFO_AS_ARCHIVED_TAG = new ProfilerTag("MarkRootInfoAsArchived",
          "Mark RootInfo as Archived");

  public static final ProfilerTag GENERATE_XML_ACTION_TAG = new ProfilerTag("ArchiveGenerateXMLAction",
          "Perform the XML generation task");
  public static final ProfilerTag EXPORT_XML_ACTION_TAG = new ProfilerTag("ArchiveExportXMLAction",
          "Perform the XML export task");

  private final DomainGraphSupport _controllerDomain;

  public ArchiveDomainTables(DomainGraphSupport controllerDomain)
  {
    _controllerDomain = controllerDomain;
  }

  /**
   * Walks the domain graph once. Each followed link adds a TagAction, except links leaving the
   * root info table, and each table adds a TagTableAction after its links, so the list order
   * matches the visitor's traversal order.
   */
  public List<ArchiveBatchProcessAction> actionsToTagDomainRows(final KeyableBean root)
  {
    TableGraph domainGraph = _controllerDomain.getDomainGraph();
    final TableInfo rootInfoTable = domainGraph.getTableByType(_controllerDomain.getRootInfoType());
    final List<ArchiveBatchProcessAction> actions = new ArrayList<ArchiveBatchProcessAction>();
    domainGraph.visit(new GraphVisitor()
    {
      public void followLink(TableLinkInfo link)
      {
        if (!isCrossDomainLink(link, rootInfoTable))
        {
          actions.add(actionToTagChildFromParent(link, root));
        }
      }

      public void visitTableAfterLinks(TableInfo tableInfo)
      {
        actions.add(actionToTagTable(tableInfo));
      }
    });
    return actions;
  }

  private static boolean isCrossDomainLink(TableLinkInfo link, TableInfo infoTable)
  {
    // A link counts as cross-domain only when it starts at the root info table; links pointing
    // into that table are still tagged.
    return link.getFrom().equals(infoTable);
  }

  public ArchiveBatchProcessAction actionToMarkRootInfoAsArchived(final RootInfo rootInfo)
  {
    return new ArchiveBatchProcessAction()
    {
      public void act()
      {
        // Clear the link from the root info row to its root
        IEntityType rootInfoType = rootInfo.getEntityIntrinsicType();
        // The root info row is updated with a direct query that includes retired rows, matched by
        // id, setting its link to the root to null.
        Query query = new QueryImpl(rootInfoType);
        Map<IEntityPropertyInfo, Object> columnToUpdate = new HashMap<IEntityPropertyInfo, Object>();
        columnToUpdate.put(_controllerDomain.getLinkFromRootInfoToRoot(), null);
        query.getPrimaryTableObject().getRestriction().setFindRetiredBeans(true);
        query.getPrimaryTableObject().getRestriction().compareEquals(KeyableBean.ID_DYNPROP.get(rootInfoType),
            ((KeyableBean)rootInfo).getId(), true);
        DatabaseDependencies.getDatabaseEntityWriter().update(columnToUpdate, query);
        // Because that row was just written outside the bundle, the bundle is told to ignore
        // version conflicts when it commits its own changes to rootInfo below.
        ServerDependencies.getTransactionManager().getSession().getBundle()
          .getCommitOptions().setIgnoreVersionConflicts(true);
        rootInfo.markArchived();
        rootInfo.setRoot(null);
        _controllerDomain.updateRootInfoObjectOnArchive(rootInfo);
      }

      public ProfilerTag getProfilerTag() {
        return MARK_ROOT_INFO_AS_ARCHIVED_TAG;
      }
    };
  }

  /**
   * One DeleteAction per table, in the graph's delete order; building fails with
   * EntityNotExtractableException at the first table whose type is not Extractable.
   */
  public List<ArchiveBatchProcessAction> actionsToDeleteArchivedData(KeyableBean root)
  {
    final List<ArchiveBatchProcessAction> deleteActions = new ArrayList<ArchiveBatchProcessAction>();
    for (TableInfo tableInfo : _controllerDomain.getDomainGraph().getTablesInDeleteOrder())
    {
      deleteActions.add(actionToDeleteArchivedData(tableInfo, root));
    }
    return deleteActions;
  }

  private DeleteAction actionToDeleteArchivedData(TableInfo tableInfo, KeyableBean root)
  {
    return new DeleteAction(tableInfo.getEntityType(), root);
  }

  public ArchiveBatchProcessAction tagRootTable(final RootInfo rootInfo)
  {
    return new ArchiveBatchProcessAction()
    {
      public void act()
      {
        Extractable root = rootInfo.getRoot();
        // Sets the archive partition column on the single root row matched by id, then counts one
        // tagged row for the root's type.
        UpdateBuilder update = new UpdateBuilder(root.getEntityIntrinsicType());
        update.setObject(Extractable.ARCHIVEPARTITION_DYNPROP, ExtractableImpl.getPartition());
        update.where().addEqualsExpression(KeyableBean.ID_DYNPROP.get(root.getEntityIntrinsicType()),
            ((KeyableBean)root).getId());
        update.execute();
        TagAction.incrementTagCount(root.getEntityIntrinsicType(), 1);
      }

      public ProfilerTag getProfilerTag() {
        return TAG_ROOT_TABLE_TAG;
      }
    };
  }

    public ArchiveBatchProcessAction actionToGenerateXml(final XmlExporter archiveXml, final RootInfo rootInfo)
    {
      return new ArchiveBatchProcessAction() {
        public void act()
        {
          // The partition is read when the action runs, so it is the one current at that time.
          Integer partition = ExtractableImpl.getPartition();
          ArchivingUtil.archive(archiveXml, rootInfo, partition);
        }

        public ProfilerTag getProfilerTag() {
          return GENERATE_XML_ACTION_TAG;
        }
      };
    }

  private ArchiveBatchProcessAction actionToTagChildFromParent(final TableLinkInfo link, final KeyableBean root)
  {
    return new TagAction(link, root);
  }

  private ArchiveBatchProcessAction actionToTagTable(final TableInfo tableInfo)
  {
    return new TagTableAction(tableInfo);
  }
}
