package com.elnovio.commons.entity.type2;

import gw.entity.IEntityPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import gw.lang.reflect.IType;

/**
 * Internal interface for link properties.
 */
public interface ILinkPropInfoInternal extends IEntityPropInfoInternal, ILinkPropertyInfo {
  
  /** @return true if this link is effective-dated */
  boolean isEffDated();

  /** @return true if any arrays point to this link via this link's columnName metadata attribute. */
  boolean hasAssociatedArrays();

  /**
   * @return whenever we're exporting the link we want to export it as an Id
   * in addition to special exporting capabilities, it is a flag to differentiate derived keys which can return an id from real keys which cannot
   */  
  boolean isExportAsId();

  /**
   * @return when a link sets validation it triggers checking if the field is bound
   */  
  boolean triggersValidation();

  /**
   * @return true if a backing constraint would be created. I.e. it is not null defined.
   */  
  boolean isCreateBackingConstraint();

  /**
   * @return true if any of the arrays that point to this link via this link's columnName metadata attribute.
   *         is an owned array.  
   */
  boolean isAnyAssociatedPropertyOwnedArray();

  /**
   * @return Return true if assignment of this link should not register dirtiness with events.
   */
  boolean isIgnoreForEvents();

  /**
   * @return Return true if we should include the current link's foreign key column in all unique indexes.
   */
  boolean isIncludeIdInIndex();
  
  /**
   * @return true if lazy loading of one to one foreign link subtypes is requested.
   */
  boolean isLazyLoad();

  /**
   * @return the associated property whose owner type is assignable from the given type, or null
   */
  IEntityPropertyInfo getAssociatedPropertyForType(IType parentType);

}
