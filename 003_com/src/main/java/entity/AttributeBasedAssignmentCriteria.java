package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AttributeBasedAssignmentCriteria entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AttributeBasedAssignmentCriteria extends Editable, com.elnovio.pl.domain.assignment.AttributeBasedAssignmentCriteriaPublicMethods {
  EntityTypeReference<AttributeBasedAssignmentCriteria> TYPE = new EntityIntrinsicTypeReference<AttributeBasedAssignmentCriteria>("entity.AttributeBasedAssignmentCriteria");

  void addToAttributeCriteria(AttributeCriteriaElement value);

  gw.api.database.IQueryBeanResult getAttributeCriteria();
}
