package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ContactFingerprint entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ContactFingerprint extends Editable {
  EntityTypeReference<ContactFingerprint> TYPE = new EntityIntrinsicTypeReference<ContactFingerprint>("entity.ContactFingerprint");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");

  String getAddressBookFingerprint();

  Contact getContact();
}
