/*
 * Represents one value of a typelist as a Java object, with two predeclared values and static
 * lookups that go through the TYPE reference. Each instance holds only a TypeKeyImplManager built
 * from its code. Every instance query except getCode is forwarded to the impl that this manager
 * supplies. The constructor is private, so the static block hands other code a friend accessor
 * that can build instances from a code and can reset or read an instance's impl. Serialization
 * emits a proxy instead of writing the key object itself.
 */
package typekey;

import com.elnovio._generated.typekey.ContactChangeResolutionInternalAccess;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImplManager;
import com.elnovio.commons.typelist.TypeKeySerializationProxy;
import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.internal.gosu.parser.ExtendedType;
import gw.pl.persistence.type.TypeListTypeReference;

@ExtendedType
public class ContactChangeResolution implements TypeKey {

  /**
   * Built during class initialization, before the static block below runs, because static
   * initializers run in textual order.
   */
  public static final ContactChangeResolution TC_APPROVED = new ContactChangeResolution("approved");
  public static final ContactChangeResolution TC_REJECTED = new ContactChangeResolution("rejected");
  /**
   * Every static lookup in this class calls get() on this reference, which resolves the typelist
   * named "ContactChangeResolution".
   */
  public static final TypeListTypeReference<ContactChangeResolution> TYPE = new TypeListIntrinsicTypeCache<ContactChangeResolution>("ContactChangeResolution");

  /**
   * This is the key's only state; it is set once in the constructor and never reassigned.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Because the constructor and the manager field are private, this accessor is how code outside
    // the class creates new keys and reaches their impl.
    ContactChangeResolutionInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactChangeResolution>() {
      @Override
      public void clearCache(ContactChangeResolution typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(ContactChangeResolution typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public ContactChangeResolution newInstance(java.lang.String code) {
        return new ContactChangeResolution(code);
      }
    });
  }

  private ContactChangeResolution(java.lang.String code) {
    // Passes this before the constructor has finished, so the manager is given the key while the
    // key is still under construction.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  };

  public int compareTo(TypeKey arg0) {
    // The ordering comes wholly from the impl and is not derived from the code string.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  /**
   * @deprecated do not call
   */
  @Deprecated
  public ContactChangeResolution get() {
    return this;
  }

  public static ContactChangeResolution get(java.lang.String code) {
    // Returns the same result as getTypeKey(code). The cast throws ClassCastException if the list
    // yields a TypeKey of another class.
    return (ContactChangeResolution) TYPE.get().getTypeKey(code);
  }

  public static java.util.List<ContactChangeResolution> getAllTypeKeys() {
    // Passing true as includeRetired means retired values are included in the result.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public java.lang.String getCode() {
    // Unlike the other getters, the code is read from the manager itself rather than from the
    // impl.
    return _typeKeyImplManager.getCode();
  }

  public java.lang.String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public java.lang.String getDescription(ILocale while_locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(while_locale);
  }

  public java.lang.String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public java.lang.String getDisplayName(ILocale while_locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(while_locale);
  }

  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public java.lang.String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  /**
   * @deprecated do not call
   */
  @Deprecated
  public java.lang.String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale while_locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(while_locale);
  }

  public static ContactChangeResolution getTypeKey(java.lang.String code) {
    return (ContactChangeResolution) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated do not call
   */
  @Deprecated
  public static ContactChangeResolution[] getTypeKeys() {
    // The zero-length array lets toArray allocate a correctly typed array of the needed size. As
    // with getAllTypeKeys, retired values are included.
    return TYPE.get().getTypeKeys(true).toArray(new ContactChangeResolution[0]);
  }

  public static java.util.List<ContactChangeResolution> getTypeKeys(boolean includeRetired) {
    // Passing false returns only values that are not retired, and true returns all of them.
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public java.lang.String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public java.lang.String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public ContactChangeResolution getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private Object readObject(java.io.ObjectInputStream in) throws java.io.InvalidObjectException {
    // Throws on every call, whatever the stream holds.
    throw new java.io.InvalidObjectException("Proxy required");
  }

  public java.lang.String toString() {
    // Because the text comes from the impl's display name rather than the code, a change in that
    // name changes what this prints.
    return getDisplayName();
  }

  private Object writeReplace() {
    // The proxy is created around this key, and it is written in place of the key itself.
    return new TypeKeySerializationProxy(this);
  };
}
