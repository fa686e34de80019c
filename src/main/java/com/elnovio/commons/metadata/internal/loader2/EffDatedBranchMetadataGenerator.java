package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;
import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;

import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Supplies extra child nodes for effdated-branch entities: a Period foreign key stored in PeriodID
 * and four indexes over PeriodID, model-number, Locked and Retired columns. The foreign key and
 * index nodes are built fresh on each call through the dm2 builders, and index names come from
 * MetadataLoaderUtil.generateIndexName with a running suffix character. Any parent that is not an
 * EntityNode gets no children.
 */
public class EffDatedBranchMetadataGenerator implements IDynamicMetadataGenerator {

  @Override
  public Iterable<? extends IXMLNode> generateChildren(IXMLNode parent) {
    Collection<IXMLNode> result;

    // Only entity nodes get generated children; the entity's own name is used as the foreign key
    // target, so Period points back at the same entity type, is not nullable and gets a backing
    // index but no database constraint.
    if(parent instanceof EntityNode) {
      EntityNode entity = (EntityNode)parent;
      result = new ArrayList<IXMLNode>();
      // Post-incremented once per index, so the four indexes below get suffixes '3', '4', '5' and
      // '6' in the order they are added; inserting or reordering an index shifts the name of every
      // index after it.
      char startIndexNum = '3'; //first index we generate is index .3

      //permanently fixed column names for effdatedbranch fields
      result.add(
        new ForeignKeyNodeBuilder()
          .withSetterScriptability(ScriptabilityType.doesNotExist)
          .withCreateConstraint(false)
          .withIgnoreForEvents(true)
          .withExportable(false)
          .withCreateBackingIndex(true)
          .withName("Period")
          .withColumnName("PeriodID")
          .withDesc("Branches with the same PeriodID are in the same period")
        .withFKEntity(entity.getEntityName())
        .withNullOK(false)
        .withGetterScriptability(ScriptabilityType.doesNotExist)
          .create()
      );

      // Non-unique index with Locked leading and Retired second, named with suffix '3'.
      result.add(new IndexNodeBuilder().withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(false).withDesc("Perf index to track effdated branches which are locked.")
        .withTrackUsage(false)
          .withIndexCol(new IndexColNodeBuilder().withName("Locked").withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder().withName("Retired").withKeyPosition(2))
        .create()
      );

      // Unique on PeriodID, ModelNumberIndex and Retired, so two rows in one period may share a
      // ModelNumberIndex only if their Retired values differ.
      result.add(new IndexNodeBuilder().withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true).withDesc("Model numbers must be unique for a period")
        .withTrackUsage(false)
          .withIndexCol(new IndexColNodeBuilder().withName("PeriodID").withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder().withName("ModelNumberIndex").withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder().withName("Retired").withKeyPosition(3))
        .create()
      );

      //Create an index for common queries that look up the ID of an entity in a
      //particular period based on the model number.  Order is chosen
      //to work for other periods than this one by adjusting just the period value.
      result.add(new IndexNodeBuilder().withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true).withDesc("Perf index for common query getting id on periods other than this.")
        .withTrackUsage(false)
          .withIndexCol(new IndexColNodeBuilder().withName("PeriodID").withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder().withName("ModelNumber").withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder().withName("ID").withKeyPosition(3))
        .withIndexCol(new IndexColNodeBuilder().withName("Retired").withKeyPosition(4))
        .withExpectedToBeCovering(true)
        .create()
      );

      // Unique on PeriodID, MostRecentModelIndex and Retired, marked as supporting value swapping,
      // and named with suffix '6'.
      result.add(new IndexNodeBuilder().withName(MetadataLoaderUtil.generateIndexName(entity, startIndexNum++))
        .withUnique(true).withDesc("Most recent can only be true for a single branch in a period")
        .withTrackUsage(false)
          .withSupportsValueSwapping(true)
          .withIndexCol(new IndexColNodeBuilder().withName("PeriodID").withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder().withName("MostRecentModelIndex").withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder().withName("Retired").withKeyPosition(3))
        .create()
      );

    } else {
      // An immutable empty list, so callers must not add to the returned collection.
      result = Collections.emptyList();
    }
    return result;
  }
  
  
}
