/*
 * Declares the internal view of group search criteria as an Editable bean, with read access to
 * five criteria values and the group search method interfaces.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.domain.persistence.core.impl.BeanInternal;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

import entity.*;

/**
 * Internal view of the GroupSearchCriteria entity, reached through GroupSearchCriteriaInternalAccess.
 */
public interface GroupSearchCriteriaInternal extends BeanInternal, Editable, com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods, com.elnovio.pl.domain.community.impl.GroupSearchCriteriaInternalMethods {
  /**
   * Only getters are declared, so these five values cannot be set through this view.
   */
  String getGroupName();
  typekey.GroupType getGroupType();
  Organization getOrganization();
  Group getParentGroup();
  /**
   * This returns a boxed Boolean, so a null value must be handled before unboxing.
   */
  Boolean isExcludeRootGroup();
}
