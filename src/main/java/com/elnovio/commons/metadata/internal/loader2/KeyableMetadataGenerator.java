package com.elnovio.commons.metadata.internal.loader2;

import com.elnovio.commons.metadata.schema.dm.ScriptabilityType;
import com.elnovio.commons.metadata.schema.dm2.ColumnNodeBuilder;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;

import gw.xml.IXMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This will create the non-null ID and PublicID columns that every keyable entity needs, using the
 * DynamicMetadata architecture.
 */
public class KeyableMetadataGenerator implements IDynamicMetadataGenerator
{
  public KeyableMetadataGenerator()
  {
  }

  public Iterable<? extends IXMLNode> generateChildren(IXMLNode parentNode)
  {
    final List<IXMLNode> result;
    if (parentNode instanceof EntityNodeBase)
    {
      result = new ArrayList<IXMLNode>();

      // Scripts can read ID but not set it.
      result.add(new ColumnNodeBuilder()
        .withName("ID")
        .withType("key")
        .withDesc("Internally managed primary key")
        .withNullOK(false)
        .withLoadable(false)
        .withGetterScriptability(ScriptabilityType.all)
        .withSetterScriptability(ScriptabilityType.hidden)
        .create());

      // PublicID is settable as well as readable.
      result.add(new ColumnNodeBuilder()
        .withName("PublicID")
        .withType("publicid")
        .withDesc("ID or primary key of the row in the external system to which this row is mapped")
        .withNullOK(false)
        .withGetterScriptability(ScriptabilityType.all)
        .withSetterScriptability(ScriptabilityType.all)
        .create());
    }
    else
    {
      result = Collections.emptyList();
    }

    return result;
  }
}
