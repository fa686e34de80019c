package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The OfficialID entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface OfficialID extends Editable, com.elnovio.pl.domain.contact.OfficialIDPublicMethods {
  EntityTypeReference<OfficialID> TYPE = new EntityIntrinsicTypeReference<OfficialID>("entity.OfficialID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> CONTACT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Contact");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> OFFICIALIDVALUE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "OfficialIDValue");

  Contact getContact();

  String getOfficialIDValue();

  void setOfficialIDType(typekey.OfficialIDType value);

  void setOfficialIDValue(String value);

  void setState(typekey.Jurisdiction value);
}
