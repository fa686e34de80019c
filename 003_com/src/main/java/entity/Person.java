package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Person entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Person extends Contact {
  EntityTypeReference<Person> TYPE = new EntityIntrinsicTypeReference<Person>("entity.Person");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FIRSTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "FirstName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTNAMEDENORM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastNameDenorm");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LASTNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LastName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");

  void addToTargetRelatedContacts(ContactContact value);

  String getCellPhone();

  typekey.PhoneCountryCode getCellPhoneCountry();

  String getCellPhoneExtension();

  String getFirstName();

  String getLastName();

  Address getPrimaryAddress();

  typekey.PrimaryPhoneType getPrimaryPhone();

  typekey.NameSuffix getSuffix();

  void setFirstName(String value);

  void setHomePhone(String value);

  void setLastName(String value);

  void setPreferred(Boolean value);

  void setPrimaryAddress(Address value);

  void setPrimaryPhone(typekey.PrimaryPhoneType value);

  void setVendorType(typekey.VendorType value);
}
