package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The DocumentSecurityTypeSearchWrapper entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface DocumentSecurityTypeSearchWrapper extends Editable {
  EntityTypeReference<DocumentSecurityTypeSearchWrapper> TYPE = new EntityIntrinsicTypeReference<DocumentSecurityTypeSearchWrapper>("entity.DocumentSecurityTypeSearchWrapper");

  void setDocumentSecurityType(Object value);
}
