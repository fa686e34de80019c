package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The FieldValidation entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface FieldValidation extends Editable {
  EntityTypeReference<FieldValidation> TYPE = new EntityIntrinsicTypeReference<FieldValidation>("entity.FieldValidation");

  String getBadValue();

  String getFieldName();

  String getFlowStepId();

  typekey.ValidationLevel getLevel();

  String getReason();

  typekey.ValidationIssueType getType();

  void setBadValue(String value);

  void setFieldName(String value);

  void setFlowStepId(String value);

  void setLevel(typekey.ValidationLevel value);

  void setReason(String value);

  void setType(typekey.ValidationIssueType value);
}
