/*
 * Lists what any link property can report: effective dating, event, validation, index and
 * lazy-load flags, whether a backing constraint is created, and which arrays are associated with
 * it. It also lets callers test whether the link is a foreign key, an edge link or a one-to-one
 * link, and then obtain the matching typed view.
 */
package com.elnovio.commons.entity.type2;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IForeignKeyPropertyInfo;
import gw.entity.IOneToOnePropertyInfo;
import gw.lang.reflect.IType;

import java.util.List;

public interface ILinkPropertyInfoDataInternal extends IEntityPropertyInfoDataInternal, ILinkPropertyInfoData
{
  boolean isEffDated();

  boolean hasAssociatedArrays();

  boolean isExportAsId();

  boolean triggersValidation();

  boolean isCreateBackingConstraint();

  boolean isAnyAssociatedPropertyOwnedArray();

  boolean isIgnoreForEvents();

  boolean isIncludeIdInIndex();

  boolean isLazyLoad();

  IEntityPropertyInfo getAssociatedPropertyForType( IType type );

  List<? extends IArrayPropInfoInternal> getAssociatedArrays();

  /**
   * Each is/as pair lets callers check the link kind before asking for that narrower view.
   */
  boolean isForeignKey();

  IForeignKeyPropertyInfo asForeignKey();

  boolean isEdgeLink();

  IEdgeLinkPropertyInfo asEdgeLink();

  boolean isOneToOneLink();

  IOneToOnePropertyInfo asOneToOne();

  boolean isVirtual();

}
