package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The AttributeCriteriaElement entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface AttributeCriteriaElement extends Editable {
  EntityTypeReference<AttributeCriteriaElement> TYPE = new EntityIntrinsicTypeReference<AttributeCriteriaElement>("entity.AttributeCriteriaElement");

  Attribute getAttribute();

  String getAttributeField();

  typekey.UserAttributeType getAttributeType();

  String getAttributeValue();

  String getOperator();

  typekey.State getState();

  String getUserField();

  Integer getValue();

  void setAttribute(Attribute value);

  void setAttributeField(String value);

  void setAttributeType(typekey.UserAttributeType value);

  void setAttributeValue(String value);

  void setState(typekey.State value);

  void setValue(Integer value);
}
