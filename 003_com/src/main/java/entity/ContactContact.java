package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactContact entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactContact extends Editable, com.elnovio.pl.domain.contact.ContactContactPublicMethods {
  EntityTypeReference<ContactContact> TYPE = new EntityIntrinsicTypeReference<ContactContact>("entity.ContactContact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> RELATEDCONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "RelatedContact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> RELATIONSHIP_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Relationship");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> SOURCECONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "SourceContact");

  CommonContact getRelatedContact();

  typekey.ContactRel getRelationship();

  CommonContact getSourceContact();

  void setRelatedContact(Contact value);

  void setRelationship(typekey.ContactRel value);

  void setSourceContact(Contact value);
}
