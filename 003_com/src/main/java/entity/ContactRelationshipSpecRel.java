package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactRelationshipSpecRel entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactRelationshipSpecRel extends Editable {
  EntityTypeReference<ContactRelationshipSpecRel> TYPE = new EntityIntrinsicTypeReference<ContactRelationshipSpecRel>("entity.ContactRelationshipSpecRel");

  typekey.ContactRel getRelationship();

  void setRelationship(typekey.ContactRel value);
}
