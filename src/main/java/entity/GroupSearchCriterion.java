/*
 * Declares the typed view of a group search criterion entity: a type reference plus read-only
 * accessors for whether subgroups are included and for the key of the assigned-to group.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupSearchCriterion entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupSearchCriterion extends Editable, com.elnovio.pl.domain.custom.GroupSearchCriterionPublicMethods {
  EntityTypeReference<GroupSearchCriterion> TYPE = new EntityIntrinsicTypeReference<GroupSearchCriterion>("entity.GroupSearchCriterion");

  /**
   * Boxed Boolean, so callers may get null and should not unbox it blindly.
   */
  Boolean isIncludeSubGroups();

  gw.pl.persistence.core.Key getAssignedToGroupID();
}
