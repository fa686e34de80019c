/*
 * Models the ContactTagType typelist, with three constants, TC_CLAIMPARTY, TC_CLIENT and
 * TC_VENDOR, created when the class loads. Each instance wraps its code in a TypeKeyImplManager
 * and answers most TypeKey queries through the TypeKeyInternal returned by getTypeKeyImpl(). A
 * friend accessor registered in the static block lets the generated internal-access class build
 * more instances from codes, reset an instance's manager, or obtain its TypeKeyInternal. Static
 * lookups go through TYPE.get(). Java serialization replaces each object with a
 * TypeKeySerializationProxy and rejects the class's own form.
 */
package typekey;

import com.elnovio._generated.typekey.ContactTagTypeInternalAccess;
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

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.util.List;

@ExtendedType
public class ContactTagType implements TypeKey {

  /**
   * Only per-instance state. It is set once in the constructor, and its contents can be reset
   * through the friend accessor's clearCache.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * The three constants are constructed in order before TYPE is assigned and before the friend
   * accessor is registered.
   */
  public static final ContactTagType TC_CLAIMPARTY = new ContactTagType("claimparty");
  public static final ContactTagType TC_CLIENT = new ContactTagType("client");
  public static final ContactTagType TC_VENDOR = new ContactTagType("vendor");

  /**
   * Shared typelist reference. The static methods call TYPE.get() each time rather than caching
   * its result here.
   */
  public static final TypeListTypeReference<ContactTagType> TYPE = new TypeListIntrinsicTypeCache<ContactTagType>("ContactTagType");

  /**
   * Private, so instances come only from the constants above or from the friend accessor's
   * newInstance.
   */
  private ContactTagType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // The generated access class gets three hooks: one to construct a ContactTagType from a code,
    // one to reset an instance's manager, and one to expose the TypeKeyInternal the public methods
    // use.
    ContactTagTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactTagType>() {
      @Override
      public ContactTagType newInstance(String code) {
        return new ContactTagType(code);
      }

      @Override
      public void clearCache(ContactTagType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(ContactTagType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }

  @Override
  public int compareTo(TypeKey other) {
    // How this key orders against any other TypeKey is left wholly to the resolved
    // TypeKeyInternal.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ContactTagType get() {
    return this;
  }

  public static ContactTagType get(String code) {
    // Duplicate of getTypeKey(String). The cast throws ClassCastException if the typelist returns
    // a key that is not a ContactTagType.
    return (ContactTagType) TYPE.get().getTypeKey(code);
  }

  public static List<ContactTagType> getAllTypeKeys() {
    // Equivalent to getTypeKeys(true), so retired keys are included.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Reads the code from the manager, bypassing getTypeKeyImpl(), unlike the other instance
    // accessors.
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(lang);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(lang);
  }

  @Override
  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  @Override
  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  @Override
  public String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  @Override
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  @Override
  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  @Override
  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static ContactTagType getTypeKey(String code) {
    return (ContactTagType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ContactTagType[] getTypeKeys() {
    // Copies the list that includes retired keys into an array. A zero-length argument makes
    // toArray allocate a new array of the needed size.
    return TYPE.get().getTypeKeys(true).toArray(new ContactTagType[0]);
  }

  public static List<ContactTagType> getTypeKeys(boolean includeRetired) {
    // With false, the typelist is asked to leave out retired keys.
    return TYPE.get().getTypeKeys(includeRetired);
  }

  @Override
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public ContactTagType getValue() {
    return this;
  }

  @Override
  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  @Override
  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  @Override
  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Deserializing this class's own form always fails, so streams must hold the proxy written by
    // writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Prints the display name, not the code that get(String) expects.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy instead of the object, which is why readObject can
    // refuse direct input.
    return new TypeKeySerializationProxy(this);
  }
}
