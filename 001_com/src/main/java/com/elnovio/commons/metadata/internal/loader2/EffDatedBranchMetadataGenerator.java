/*
 * Adds period-tracking metadata to an effdated branch entity. For an EntityNode, generateChildren
 * builds one foreign key from the entity to its own type in column PeriodID, with nulls not
 * allowed, and five indexes. It returns them in a new list in that order. Any other node gets an
 * empty list. Index names come from MetadataLoaderUtil.generateIndexName, fed by a character
 * counter that advances once per index. The generator keeps no state, so one instance can serve
 * any number of nodes.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;

import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * This will create a periodId foreign key on the given entity (which must be effdated branch)
 * using the DynamicMetadata architecture.
 */
public class EffDatedBranchMetadataGenerator implements IDynamicMetadataGenerator
{
  public EffDatedBranchMetadataGenerator()
  {
  }

  @Override
  public Iterable<? extends IXMLNode> generateChildren(IXMLNode parentNode) {
    final Collection<IXMLNode> result;
    // Only entity nodes get children; extensions or other node kinds fall through to the empty
    // result.
    if (parentNode instanceof EntityNode) {
      EntityNode entity = (EntityNode) parentNode;
      result = new ArrayList<IXMLNode>();
      // The counter starts at '3', and each post-increment passes the current value before
      // advancing. The five indexes are therefore named with '3', '4', '5', '6' and '7' in
      // creation order.
      char startIndexNum = '3';

      // Period foreign key
      final IXMLNode fk = new ForeignKeyNodeBuilder()
        .withName("Period")
        .withColumnName("PeriodID")
        .withDesc("Branches with the same PeriodID are in the same period")
        .withFKEntity(entity.getEntityName())
        .withNullOK(false)
        .withGetterScriptability(ScriptabilityType.doesNotExist)
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withCreateBackingIndex(true)
        .withCreateConstraint(false)
        .withIgnoreForEvents(true)
        .withExportable(false)
        .withGenerateCode(false)
        .create();

      result.add(fk);

      // Indexes
      final IXMLNode index1 = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(false)
        .withDesc("Perf index to track effdated branches which are locked.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Locked")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(2))
        .create();

      result.add(index1);

      // Unique across PeriodID, ModelNumberIndex and Retired. Within one period, two non-retired
      // branches cannot share a model number index.
      final IXMLNode index2 = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true)
        .withDesc("Model numbers must be unique for a period")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("PeriodID")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("ModelNumberIndex")
          .withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(3))
        .create();

      result.add(index2);

      // PeriodID, ModelNumber, ID and Retired are all key columns and the index is marked as
      // covering. A query filtering on period and model number can therefore read ID from the
      // index alone.
      final IXMLNode index3 = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true)
        .withDesc("Perf index for common query getting id on periods other than this.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("PeriodID")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("ModelNumber")
          .withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("ID")
          .withKeyPosition(3))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(4))
        .withExpectedToBeCovering(true)
        .create();

      result.add(index3);

      final IXMLNode index4 = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(false)
        .withDesc("Perf index to track effdated branches which are most recent.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("MostRecentModel")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(2))
        .create();

      result.add(index4);

      // Unique on PeriodID, MostRecentModelIndex and Retired. This enforces at most one
      // most-recent branch per period among rows with the same Retired value.
      final IXMLNode index5 = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true)
        .withDesc("Most recent can only be true for a single branch in a period")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("PeriodID")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("MostRecentModelIndex")
          .withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(3))
        .create();

      result.add(index5);
    }
    else {
      // Collections.emptyList is immutable and shared, so callers must not add to the returned
      // collection.
      result = Collections.emptyList();
    }
    return result;
  }
}
