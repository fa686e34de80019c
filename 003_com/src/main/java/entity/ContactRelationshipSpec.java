package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactRelationshipSpec entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactRelationshipSpec extends Editable {
  EntityTypeReference<ContactRelationshipSpec> TYPE = new EntityIntrinsicTypeReference<ContactRelationshipSpec>("entity.ContactRelationshipSpec");

  void addToSourceRelationships(ContactRelationshipSpecRel value);

  void addToTargetRelationships(ContactRelationshipSpecRel value);

  ContactRelationshipSpecRel[] getSourceRelationships();

  ContactRelationshipSpecRel[] getTargetRelationships();

  void removeFromSourceRelationships(ContactRelationshipSpecRel value);

  void removeFromTargetRelationships(ContactRelationshipSpecRel value);
}
