/*
 * Maps an entity property to a Link according to its kind and leaves the construction of each kind
 * to subclasses through three factory methods; createChain starts a Chain bound to this factory.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

/**
 * Factory for constructing Link or Link subclass instances.
 */
public abstract class AbstractLinkFactory implements LinkFactory
{
  public Link createLink(IEntityPropertyInfo linkData)
  {
    Link link;
    if (linkData.isLink())
    {
      ILinkPropInfoInternal fkData = (ILinkPropInfoInternal) linkData.asLink();
      // Virtual foreign keys are accepted only when they are one-to-one links.
      if (fkData.isVirtual() && !fkData.isOneToOneLink())
      {
        throw new IllegalArgumentException("createLink cannot be called on virtual FK: \"" + fkData + "\"");
      }

      IEntityType fkDataType = fkData.getOwnersType();
      if (fkData.isOneToOneLink())
      {
        // A one-to-one link is modelled as a virtual array link over its backing array property.
        link = createVirtualArrayLink(((IOneToOnePropInfoInternal) fkData.asOneToOne()).getArrayProperty());
      }
      else if (!fkDataType.isKeyable())
      {
        boolean hasArrayReferences = (TableMetadata.getTableMetadata(fkDataType).hasArrayReferencesToThis());
        // With a non-keyable owner a join-array link is made only when table metadata reports
        // array references to that type; otherwise the result is null, so callers must allow a
        // null link.
        link = !hasArrayReferences ? null : createJoinArrayLink(fkData);
      }
      else
      {
        link = createForeignKeyLink(fkData);
      }
    }
    else if (linkData.isArray())
    {
      IArrayPropertyInfo arrayData = linkData.asArray();
      link = createVirtualArrayLink(arrayData);
    }
    else
    {
      // Properties that are neither links nor arrays are rejected.
      throw new IllegalArgumentException("createLink called on unknown link data: \"" + linkData + "\"");
    }
    return link;
  }

  public Chain createChain(Link first)
  {
    return new Chain(this, first);
  }

  protected abstract Link createVirtualArrayLink(IArrayPropertyInfo arrayData);

  protected abstract Link createForeignKeyLink(ILinkPropertyInfo fkData);

  protected abstract Link createJoinArrayLink(ILinkPropertyInfo fkData);
}
