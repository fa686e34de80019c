package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ExtContactSrchResult entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ExtContactSrchResult extends Editable, com.elnovio.pl.domain.contact.ExtContactSrchResultPublicMethods {
  EntityTypeReference<ExtContactSrchResult> TYPE = new EntityIntrinsicTypeReference<ExtContactSrchResult>("entity.ExtContactSrchResult");

  int getUncappedResultCount();

  Boolean isResultsCapped();

  void setResultsCapped(Boolean value);

  void setUncappedResultCount(int value);
}
