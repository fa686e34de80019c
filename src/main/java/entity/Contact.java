/*
 * Declares the Contact entity's shape: a type reference, property-info references keyed by
 * property name, and abstract accessors and lifecycle methods that concrete beans answer.
 * Initializing the interface runs registerFriendAccess. That installs the friend accessor used to
 * reach a contact bean's delegates and its ContactInternal view. The view is either the object the
 * bean already exposes, when that object implements ContactInternal, or a new dynamic proxy. The
 * proxy splits each call between that object and the implementation registered under the
 * ContactPublicMethods name.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Contact entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Contact extends Editable, com.elnovio.pl.domain.contact.ContactPublicMethods, CommonContact, Retireable, Validatable, AddressBookConvertable, gw.api.contact.ContactLifecycle {
  /**
   * Interface fields initialize in textual order, so TYPE must stay above the property references;
   * a reference placed before it would be built with a null type.
   */
  EntityTypeReference<Contact> TYPE = new EntityIntrinsicTypeReference<Contact>("entity.Contact");
  /**
   * Each reference pairs TYPE with a property name, and its cache class (column, typekey, link or
   * array) matches the info kind in its generic argument; keep the two in step when changing a
   * property's kind.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ADDRESSBOOKUID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AddressBookUID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> AUTOSYNC_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "AutoSync");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> FINGERPRINT_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "Fingerprint");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> HOMEPHONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "HomePhone");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAMEDENORM_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "NameDenorm");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NOTES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Notes");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PREFERRED_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Preferred");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> PRIMARYADDRESS_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "PrimaryAddress");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> PRIMARYPHONE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "PrimaryPhone");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> PUBLICID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "PublicID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> SOURCERELATEDCONTACTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "SourceRelatedContacts");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> SUBTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "Subtype");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TAGS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "Tags");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> TARGETRELATEDCONTACTS_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "TargetRelatedContacts");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TAXID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TaxID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ITypekeyPropertyInfo> VENDORTYPE_PROP = new com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache(TYPE, "VendorType");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> WORKPHONE_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "WorkPhone");

  /**
   * Contact has no class whose static initializer would register its friend accessor (Person and Company implement
   * this interface), so it is registered when this interface is initialized, which FriendAccessor.access does.
   */
  Void FRIEND_ACCESS_REGISTERED = registerFriendAccess();

  /**
   * A contact bean built at run time has a ContactInternal view; a Person's or Company's view is its own, and as a
   * ContactInternal it answers the internal methods of the contact delegate (ContactImpl) its delegate map names.
   */
  private static Void registerFriendAccess() {
    // FRIEND_ACCESSOR is given one anonymous EntityFriendAccess, and its two methods are all that
    // the registration supplies.
    com.elnovio._generated.entity.ContactInternalAccess.FRIEND_ACCESSOR.init(new com.elnovio.pl.persistence.code.EntityFriendAccess<Contact, com.elnovio._generated.entity.ContactInternal>() {
      @Override
      public Object getImplementation(Contact bean, String delegateName) {
        // Lookup by delegate name is left to EntityInternalAccess; the proxy built below uses this
        // same method to find its fallback target.
        return com.elnovio.pl.persistence.code.EntityInternalAccess.getImplementation(bean, delegateName);
      }

      @Override
      public com.elnovio._generated.entity.ContactInternal getInternalInterface(Contact bean) {
        // The bean's own internal object is fetched first and is also captured by the proxy below,
        // so it is read once per getInternalInterface call.
        Object internal = com.elnovio.pl.persistence.code.EntityInternalAccess.getInternalInterface(bean);
        // When the bean's internal object already implements ContactInternal, it is returned
        // unwrapped and no proxy is made.
        if (internal instanceof com.elnovio._generated.entity.ContactInternal) {
          return (com.elnovio._generated.entity.ContactInternal) internal;
        }
        // The fallback target is the implementation stored under ContactPublicMethods' fully
        // qualified class name; like internal, it is resolved once here and reused by every call
        // through the proxy.
        Object impl = getImplementation(bean, com.elnovio.pl.domain.contact.ContactPublicMethods.class.getName());
        // Each call builds a fresh proxy, defined in Contact's class loader and implementing
        // ContactInternal alone, so two views of the same bean are distinct objects and compare
        // unequal by identity.
        return (com.elnovio._generated.entity.ContactInternal) java.lang.reflect.Proxy.newProxyInstance(Contact.class.getClassLoader(),
            new Class<?>[]{com.elnovio._generated.entity.ContactInternal.class}, (proxy, method, args) -> {
              try {
                // A method goes to internal when internal is an instance of the class declaring
                // it, otherwise to impl. For example, equals and toString are declared by Object,
                // so with a non-null internal they reach internal; with a null internal every
                // method reaches impl.
                return method.invoke(method.getDeclaringClass().isInstance(internal) ? internal : impl, args);
              } catch (java.lang.reflect.InvocationTargetException e) {
                // Unwrapping hands the target's own exception to the caller; a checked exception
                // the interface method doesn't declare still arrives wrapped in
                // UndeclaredThrowableException by the proxy mechanism.
                throw e.getCause();
              }
            });
      }
    });
    // The Void result only gives the registration a constant to run from, so
    // FRIEND_ACCESS_REGISTERED always holds null.
    return null;
  }

  /**
   * The remaining members are abstract, so their behavior comes from whatever class implements a
   * given contact bean.
   */
  void addEvent(String value);

  void addToContactAddresses(ContactAddress value);

  void addToOfficialIDs(OfficialID value);

  void addToSourceRelatedContacts(ContactContact value);

  void addToTargetRelatedContacts(ContactContact value);

  boolean canLinkTo(Contact value);

  void clearAddressBookFingerprint();

  void createInAddressBook(boolean value);

  void deleteFromAddressBook();

  void ensureMinimumTags();

  gw.api.contact.LinkStatus generateLinkStatus();

  String getAddressBookFingerprint();

  String getAddressBookUID();

  typekey.AutoSync getAutoSync();

  entity.ContactCategoryScore[] getCategoryScores();

  CommonContact getCommonContactByRelationship(typekey.ContactBidiRel value);

  CommonContact[] getCommonContactsByRelationship(typekey.ContactBidiRel value);

  ContactAddress[] getContactAddresses();

  String getEmailAddress1();

  gw.entity.IEntityType getEntityIntrinsicType();

  ContactFingerprint getFingerprint();

  String getName();

  String getNotes();

  OfficialID[] getOfficialIDs();

  Address getPrimaryAddress();

  typekey.LanguageType getPrimaryLanguage();

  typekey.PrimaryPhoneType getPrimaryPhone();

  ContactContact[] getSourceRelatedContacts();

  typekey.Contact getSubtype();

  ContactTag[] getTags();

  ContactContact[] getTargetRelatedContacts();

  String getTaxID();

  typekey.ValidationLevel getValidationLevel();

  typekey.VendorType getVendorType();

  String getWorkPhone();

  void handleBeforeInsert();

  void handleBeforeRemove();

  void handleBeforeUpdate();

  void handleInitNew();

  boolean isPreferred();

  void linkTo(Contact value);

  void removeFromContactAddresses(ContactAddress value);

  void removeFromOfficialIDs(OfficialID value);

  void removeFromTags(ContactTag value);

  void setAddressBookFingerprint(String value);

  void setAddressBookUID(String value);

  void setPrimaryAddress(Address value);

  void setTaxID(String value);

  void setValidationLevel(typekey.ValidationLevel value);

  Contact syncToAB();

  AddressBookConvertable syncToABWithoutRelatedContacts();

  void unlink();

  com.elnovio.pl.web.validation.InternalValidationResult validateRelationships();

  void setFingerprint(ContactFingerprint value);

  /**
   * Number, country and extension are separate accessors for each phone, but only the numbers have
   * property references above (HOMEPHONE_PROP, WORKPHONE_PROP).
   */
  String getHomePhone();

  typekey.PhoneCountryCode getHomePhoneCountry();

  String getHomePhoneExtension();

  typekey.PhoneCountryCode getWorkPhoneCountry();

  String getWorkPhoneExtension();

  void setHomePhone(String value);

  void setHomePhoneCountry(typekey.PhoneCountryCode value);

  void setHomePhoneExtension(String value);

  void setWorkPhone(String value);

  void setWorkPhoneCountry(typekey.PhoneCountryCode value);

  void setWorkPhoneExtension(String value);
}
