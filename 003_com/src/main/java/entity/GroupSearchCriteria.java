package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The GroupSearchCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface GroupSearchCriteria extends Editable, com.elnovio.pl.domain.community.GroupSearchCriteriaPublicMethods {
  EntityTypeReference<GroupSearchCriteria> TYPE = new EntityIntrinsicTypeReference<GroupSearchCriteria>("entity.GroupSearchCriteria");

  String getGroupName();

  typekey.GroupType getGroupType();

  Organization getOrganization();

  Group getParentGroup();

  boolean isExcludeRootGroup();
}
