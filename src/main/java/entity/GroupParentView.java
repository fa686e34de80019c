/*
 * Declares the GroupParentView type handle, a shared finder and key getters for a group and its
 * parent.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupParentView entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupParentView extends Editable, com.elnovio.pl.domain.community.GroupParentViewPublicMethods {
  EntityTypeReference<GroupParentView> TYPE = new EntityIntrinsicTypeReference<GroupParentView>("entity.GroupParentView");
  /**
   * Interface fields are implicitly static and final, so this finder is fetched once, when the
   * interface is initialised.
   */
  com.elnovio.pl.domain.community.PublicGroupParentViewFinder finder = com.elnovio.pl.domain.community.impl.GroupParentViewFinderImpl.getInstance();

  gw.pl.persistence.core.Key getGroupID();

  gw.pl.persistence.core.Key getParentID();
}
