/*
 * Adds a BasedOnID link to effdated entity nodes. generateChildren builds a foreign key from the
 * entity to its own type in column BasedOnID, plus one non-unique index led by that column.
 * Retired becomes the index's second key when the entity is retireable. Any node that is not an
 * EntityNodeBase gets an empty list. The foreign key comes first in the result, then the index.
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
 * This will create a BasedOnID foreign key and index on the given entity(which must be effdateable)
 * using the DynamicMetadata architecture.
 */
public class EffDatedBaseMetadataGenerator implements IDynamicMetadataGenerator
{
  public EffDatedBaseMetadataGenerator()
  {
  }

  public Iterable<? extends IXMLNode> generateChildren(IXMLNode parentNode)
  {
    final List<IXMLNode> result;
    if (parentNode instanceof EntityNodeBase)
    {
      EntityNodeBase entity = (EntityNodeBase) parentNode;

      result = new ArrayList<IXMLNode>();
      char startIndexNum = '2';

      //BasedOn fk
      IXMLNode fk = new ForeignKeyNodeBuilder()
        .withName("BasedOnValue")
        .withColumnName("BasedOnID")
        .withDesc("Link to the row on which this row is based; or null if new to branch")
        .withFKEntity(entity.getEntityName())
        .withGetterScriptability(ScriptabilityType.doesNotExist)
        .withSetterScriptability(ScriptabilityType.doesNotExist)
        .withCreateConstraint(false)
        .withIgnoreForEvents(true)
        .withExportable(false)
        .withGenerateCode(false)
        .withNonEffDated(true)
        .withCreateBackingIndex(true)
        .create();

      result.add(fk);

      // Index naming takes an EntityNode, so the node passed in must be one. The single index uses
      // the counter value '2' with no increment.
      IndexNodeBuilder index = new IndexNodeBuilder()
        .withName(MetadataLoaderUtil.generateIndexName(((EntityNode) entity), startIndexNum))
        .withUnique(false)
        .withDesc("Perf index to track effdated rows by their basedOn row.")
        .withTrackUsage(false)
        .withIndexCol(new IndexColNodeBuilder()
          .withName("BasedOnID")
          .withKeyPosition(1));

      // The keys become (BasedOnID, Retired) for a retireable entity, and just (BasedOnID)
      // otherwise.
      if(entity.isRetireable()) {
        index.withIndexCol(new IndexColNodeBuilder()
          .withName("Retired")
          .withKeyPosition(2));
      }

      result.add(index.create());

    }
    else
    {
      // The shared immutable empty list is returned, so callers must not add to it.
      result = Collections.emptyList();
    }

    return result;
  }
}
