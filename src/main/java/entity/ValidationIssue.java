package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ValidationIssue entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ValidationIssue extends Editable {
  EntityTypeReference<ValidationIssue> TYPE = new EntityIntrinsicTypeReference<ValidationIssue>("entity.ValidationIssue");
}
