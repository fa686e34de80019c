package com.elnovio.pl.system.archive;

import com.elnovio.pl.domain.archiving.ArchiveBatchProcessAction;
import com.elnovio.pl.domain.archiving.CrossGraphLinks;
import com.elnovio.pl.domain.archiving.DomainGraphSupport;
import com.elnovio.pl.domain.extract.impl.ExtractableImpl;
import com.elnovio.pl.system.database.query.UpdateBuilder;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Extractable;
import entity.KeyableBean;

import gw.api.archiving.ArchivingLogger;
import gw.api.database.ISimpleQueryBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.InOperation;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.profiler.ProfilerTag;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.List;
import java.util.Map;

/**
 *
 * This archiving operation severs the cross graph links between tables. Cross graph links are link properties that
 * may not be deleted during the archive. (1) When the table that holds the link field is part of the archived graph,
 * the public ID of the linked object is saved and the link field value is set to null. (2) When the cross graph link
 * points to a row in a to be archived table, the public ID of the linked object is saved and the link field value is
 * set to null.
 *
 *
 */
public class SeverCrossGraphLinkAction implements ArchiveBatchProcessAction
{
  protected static final ProfilerTag SEVER_CROSS_GRAPH_LINK = new ProfilerTag( "SeverCrossGraphLink" );

  @Override
  public void act()
  {
    // All updates below are limited to rows in this partition, or to links that point into it.
    Long archivePartition = ExtractableImpl.getPartition();

    DomainGraphSupport graphSupport = PLDependencies.getDomainGraphSupport();
    // Each link field is paired with the field that receives the public ID of the row it points
    // to.
    Map<ILinkPropertyInfo, IEntityPropertyInfo> crossGraphLinkMap = CrossGraphLinks.getInstance().getCrossGraphLinkMap();
    for (Map.Entry<ILinkPropertyInfo, IEntityPropertyInfo> entry : crossGraphLinkMap.entrySet() )
    {
      ILinkPropertyInfo linkField = entry.getKey();
      IEntityPropertyInfo publicIDField = entry.getValue();

      IEntityType ownersType = linkField.getOwnersType_Entity();
      IEntityType targetType = (IEntityType) linkField.getFeatureType();

      ArchivingLogger.debug("SeverCrossGraphLinkAction: sever link {} from {} to {}.", linkField.getName(), ownersType.getName(), targetType.getName());

      //sever the links held by rows of the owning type (or its subtypes in the graph) that are being archived
      if (graphSupport.getDomainGraph().isTypeInGraph(ownersType))
      {
        updateCrossGraphLinkInToBeArchivedType(archivePartition, linkField, publicIDField, ownersType, targetType);
      }
      else
      {
        // When the owning type itself is not in the graph, only its subtypes that are in the graph
        // are updated. If there are none, the owner side is skipped.
        List<IEntityType> subtypesInGraph = graphSupport.getDomainGraph().getSubtypesInGraph(ownersType);
        if (!subtypesInGraph.isEmpty())
        {
          for (IEntityType subtype : subtypesInGraph)
          {
            updateCrossGraphLinkInToBeArchivedType(archivePartition, linkField, publicIDField, subtype, targetType);
          }
        }
      }

      // This runs regardless of the owner-side branch, because a link can be severed both when its
      // owner is archived and when its target is archived.
      if (graphSupport.getDomainGraph().isTypeInGraph(targetType))
      {
        updateCrossGraphLinkPointsToToBeArchivedType(archivePartition, linkField, publicIDField, ownersType, targetType);
      }
      else
      {
        List<IEntityType> subtypesInGraph = graphSupport.getDomainGraph().getSubtypesInGraph(targetType);
        if (!subtypesInGraph.isEmpty())
        {
          for (IEntityType subtype : subtypesInGraph)
          {
            //sever the links that point to rows of this subtype being archived
            updateCrossGraphLinkPointsToToBeArchivedType(archivePartition, linkField, publicIDField, ownersType, subtype);
          }
        }
      }
    }
  }

  private void updateCrossGraphLinkPointsToToBeArchivedType(Long archivePartition, ILinkPropertyInfo linkField, IEntityPropertyInfo publicIDField, IEntityType ownersType, IEntityType targetType)
  {
    //update the cross graph links that point to an archived object
    IUpdateBuilder updateBuilder = new UpdateBuilder(ownersType);
    ISimpleQueryBuilder q = updateBuilder.getQuery();
    // Retired rows are included so their links are severed too.
    q.withFindRetired( true );
    Query qT = Queries.createQuery( targetType );
    // match the target row referenced by the link
    qT.compare( KeyableBean.ID_DYNPROP.get(targetType), Relop.Equals, q.getColumnRef(linkField) );
    updateBuilder.set( publicIDField, qT, qT.getColumnRef( KeyableBean.PUBLICID_DYNPROP.get(targetType) ) );
    // Both assignments are in the same update, so the public ID subquery reads the link value
    // before it is set to null.
    updateBuilder.set( linkField, null );

    Query querySubselect = Queries.createQuery( targetType );
    querySubselect.compare( Extractable.ARCHIVEPARTITION_DYNPROP.get(targetType), Relop.Equals, archivePartition );
    // Only owner rows whose link points to a target row in the archive partition are updated. Null
    // links never match IN.
    q.subselect( linkField, InOperation.CompareIn, querySubselect, KeyableBean.ID_DYNPROP.get(targetType) );
    // perform the conversion
    int count = updateBuilder.execute();

    ArchivingLogger.debug("SeverCrossGraphLinkAction: {} cross graph links in table for linked with {} (in archived graph) updated.", count, ownersType.getName(), targetType.getName());

  }

  private void updateCrossGraphLinkInToBeArchivedType(Long archivePartition, ILinkPropertyInfo linkField, IEntityPropertyInfo publicIDField, IEntityType ownersType, IEntityType targetType)
  {
    //convert the cross graph link to a public id string
    IUpdateBuilder updateBuilder = new UpdateBuilder(ownersType).withEvictFromGlobalCache(false);
    ISimpleQueryBuilder q = updateBuilder.getQuery();
    q.withFindRetired( true );

    // restrict to rows in the archive partition that hold a link
    q.compare( Extractable.ARCHIVEPARTITION_DYNPROP.get(ownersType), Relop.Equals, archivePartition );
    // Rows with a null link have nothing to convert, so their public ID field is left unchanged.
    q.compare( linkField, Relop.NotEquals, null );
    Query qT = Queries.createQuery( targetType );
    // match the target row referenced by the link
    qT.compare( KeyableBean.ID_DYNPROP.get(targetType), Relop.Equals, q.getColumnRef(linkField) );
    updateBuilder.set( publicIDField, qT, qT.getColumnRef( KeyableBean.PUBLICID_DYNPROP.get(targetType) ) );
    updateBuilder.set( linkField, null );
    // perform the conversion
    int count = updateBuilder.execute();

    ArchivingLogger.debug("SeverCrossGraphLinkAction: {} cross graph links in table for {} (in archived graph) updated.", count, ownersType.getName());
  }

  @Override
  public ProfilerTag getProfilerTag()
  {
    return SEVER_CROSS_GRAPH_LINK;
  }
}
