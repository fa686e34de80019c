package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The CommonContact entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface CommonContact extends Editable, com.elnovio.pl.domain.contact.CommonContactPublicMethods {
  EntityTypeReference<CommonContact> TYPE = new EntityIntrinsicTypeReference<CommonContact>("entity.CommonContact");

}
