/*
 * Chooses which kind of Link to build for an entity property, leaving construction of each kind to
 * subclasses. A non-virtual link property becomes a foreign-key link when its owner is keyable.
 * When the owner is not keyable but other tables have arrays pointing at it, the property becomes
 * a join-array link; otherwise the result is null. One-to-one links and array properties become
 * virtual array links. Any other property throws.
 */
package com.elnovio.pl.system.graph;

import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

abstract public class AbstractLinkFactory implements LinkFactory {
  public Link createLink(IEntityPropertyInfo linkData) {
    Link link;
    if (InternalMethods.asIQueryablePropertyInfoInternal(linkData).isLink()) {
      ILinkPropInfoInternal fkData = InternalMethods.asILinkPropInfoInternal(InternalMethods.asIEntityPropInfoInternal(linkData).asLink());
      // Virtual FKs are allowed only as one-to-one links, which are handled through their array
      // property below.
      if (fkData.isVirtual() && !fkData.isOneToOneLink()) {
        throw new IllegalArgumentException("createLink cannot be called on virtual FK: \"" + fkData + "\"");
      }


      IEntityType fkDataType = ((IQueryablePropertyInfoDataInternal) fkData).getOwnersType_Entity();
      if (fkData.isOneToOneLink()) {
        // A one-to-one link becomes the virtual array link of its paired array property.
        link = createVirtualArrayLink(InternalMethods.asIOneToOnePropInfoInternal(fkData.asOneToOne()).getArrayProperty());
      } else {
        if (!InternalMethods.asIEntityTypeInternal(fkDataType).isKeyable()) {
          // The owner's table metadata tells whether arrays on other tables point at this type.
          boolean hasArrayReferences = TableMetadata.getTableMetadata(fkDataType).hasArrayReferencesToThis();

          //Non-keyable types can't actually have real FK's, unless they are one to one, or a 'fake' non-keyable type
          if (!hasArrayReferences) {
            // Callers must handle null: no link is made for such a property.
            link = null;
          } else {
            link = createJoinArrayLink(fkData);
          }
        } else {
          link = createForeignKeyLink(fkData);
        }
      }
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(linkData).isArray()) {
      IArrayPropertyInfo arrayData = InternalMethods.asIEntityPropInfoInternal(linkData).asArray();
      link = createVirtualArrayLink(arrayData);
    } else {
      throw new IllegalArgumentException("createLink called on unknown link data: \"" + linkData + "\"");
    }
    return link;
  }


  @Override
  public Chain createChain(Link first) {
    // Builds a plain Chain, not a DBLinkChain; subclasses that need another chain type override
    // this.
    return new Chain(this, first);
  }

  abstract protected Link createJoinArrayLink(ILinkPropertyInfo fkData);

  abstract protected Link createForeignKeyLink(ILinkPropertyInfo fkData);

  abstract protected Link createVirtualArrayLink(IArrayPropertyInfo arrayData);
}
