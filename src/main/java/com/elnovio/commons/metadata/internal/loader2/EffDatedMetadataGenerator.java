/*
 * Adds the identity and branch links every effdated entity node needs. For an EntityNodeBase,
 * generateChildren returns four nodes in order: a FixedID foreign key to the entity's own type, a
 * BranchID key to the entity's effdated branch type, a unique index over BranchID, FixedID,
 * optionally Subtype, and ID, and a non-unique index over BranchID, EffectiveDate and
 * ExpirationDate. Other nodes get an empty list. Both keys start from the shared settings on
 * fkBuilder, and each then sets its own name, column, target and getter scriptability.
 */
package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.EntityNode;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.ForeignKeyNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexColNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.IndexNodeBuilder;

import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This will create a FixedId and a BranchValue fk (on the given entity which must be effdateable)
 * using the DynamicMetadata architecture.
 */
public class EffDatedMetadataGenerator implements IDynamicMetadataGenerator
{
  public EffDatedMetadataGenerator()
  {
  }

  public Iterable<? extends IXMLNode> generateChildren(IXMLNode parentNode)
  {
    final List<IXMLNode> result;
    if (parentNode instanceof EntityNodeBase)
    {
      EntityNodeBase entity = (EntityNodeBase) parentNode;

      result = new ArrayList<IXMLNode>();
      char startIndexNum = '3';

      //Fixed, BranchValue
      ForeignKeyNodeBuilder fkBuilder = new ForeignKeyNodeBuilder()
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withCreateConstraint(false)
        .withCreateBackingIndex(true)
        .withIgnoreForEvents(true)
        .withExportable(false)
        .withGenerateCode(false);

      IXMLNode fixed = fkBuilder
        .withName("Fixed")
        .withColumnName("FixedID")
        .withDesc("Unique ID for this 'object' across all branches and periods")
        .withFKEntity(entity.getEntityName())
        .withNullOK(false)
        .withGetterScriptability(ScriptabilityType.doesNotExist)
        .withNonEffDated(true)
        .create();

      // BranchValue points at the effdated branch type rather than the entity itself. Its getter
      // is scriptable, while the Fixed getter is hidden.
      IXMLNode bv = fkBuilder
        .withName("BranchValue")
        .withColumnName("BranchID")
        .withDesc("Link to root of effdated tree")
        .withFKEntity(entity.getEffDatedBranchType())
        .withNullOK(false)
        .withGetterScriptability(ScriptabilityType.all)
        .create();

      result.add(fixed);
      result.add(bv);

      // The cast requires the node to be an EntityNode. The two indexes take the counter values
      // '3' and '4'.
      IndexNodeBuilder indexBuilder = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName((EntityNode) entity, startIndexNum++))
        .withUnique(true)
        .withDesc("Perf covering index for query to get id on effdated rows by their branchId and fixedId.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("BranchID")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("FixedID")
          .withKeyPosition(2));

      // For a subtype root the key positions are BranchID 1, FixedID 2, Subtype 3 and ID 4.
      // Otherwise ID takes position 3, so positions stay contiguous.
      int nextKey = 3;
      if(entity.isSubtypeRoot()) {
        indexBuilder.withIndexCol(new IndexColNodeBuilder()
          .withName("Subtype")
          .withKeyPosition(nextKey++));
      }

      // ID always comes last so the index covers the id lookup by branch and fixed id.
      indexBuilder.withIndexCol(new IndexColNodeBuilder()
        .withName("ID")
        .withKeyPosition(nextKey));

      result.add(indexBuilder.create());

      IXMLNode index = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(((EntityNode) entity), startIndexNum++))
        .withUnique(false)
        .withDesc("Perf index for query to get effdateds on a branch with particular effective or expiration dates.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("BranchID")
          .withKeyPosition(1))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("EffectiveDate")
          .withKeyPosition(2))
        .withIndexCol(new IndexColNodeBuilder()
          .withName("ExpirationDate")
          .withKeyPosition(3))
        .create();

      result.add(index);
    }
    else
    {
      // Immutable shared empty list; callers must not modify it.
      result = Collections.emptyList();
    }

    return result;
  }
}
