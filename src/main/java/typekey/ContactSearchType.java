/*
 * Models the ContactSearchType typelist, with the single constant TC_INTERNAL created when the
 * class loads. Each instance stores its code in a TypeKeyImplManager. Nearly all TypeKey methods
 * forward to the TypeKeyInternal that getTypeKeyImpl() supplies, while getCode() reads the manager
 * directly and get() and getValue() return the instance itself. The static block registers a
 * friend accessor so the generated internal-access class can create instances and clear or read
 * their resolved data. Lookups use the shared TYPE reference, and serialization goes through
 * TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.ContactSearchTypeInternalAccess;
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
public class ContactSearchType implements TypeKey {

  /**
   * Sole per-instance field. All of the delegating accessors, and the friend accessor's hooks, go
   * through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Built during static initialization, before TYPE is assigned, because Java runs static
   * initializers in textual order.
   */
  public static final ContactSearchType TC_INTERNAL = new ContactSearchType("internal");

  /**
   * Reference to the ContactSearchType typelist. Every static lookup below resolves it with
   * TYPE.get().
   */
  public static final TypeListTypeReference<ContactSearchType> TYPE = new TypeListIntrinsicTypeCache<ContactSearchType>("ContactSearchType");

  /**
   * Private constructor, reachable from outside only through the friend accessor's newInstance.
   */
  private ContactSearchType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // Registers hooks with the generated access class. This must run inside the class, because the
    // hooks use the private constructor and the private manager field.
    ContactSearchTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactSearchType>() {
      @Override
      public ContactSearchType newInstance(String code) {
        return new ContactSearchType(code);
      }

      @Override
      public void clearCache(ContactSearchType typeKey) {
        // Calls resetTypeKeyImpl on the same manager instance, so later delegating calls go
        // through getTypeKeyImpl() after the reset.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(ContactSearchType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }

  @Override
  public int compareTo(TypeKey other) {
    // The ranking against any other TypeKey is whatever the resolved TypeKeyInternal decides.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ContactSearchType get() {
    return this;
  }

  public static ContactSearchType get(String code) {
    // Same lookup as getTypeKey(String). The cast fails with ClassCastException if the key
    // returned belongs to another class.
    return (ContactSearchType) TYPE.get().getTypeKey(code);
  }

  public static List<ContactSearchType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Read from the manager without calling getTypeKeyImpl(), unlike the other instance accessors.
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

  public static ContactSearchType getTypeKey(String code) {
    return (ContactSearchType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ContactSearchType[] getTypeKeys() {
    // Converts the list that includes retired keys into an array. The zero-length argument lets
    // toArray allocate the sized result.
    return TYPE.get().getTypeKeys(true).toArray(new ContactSearchType[0]);
  }

  public static List<ContactSearchType> getTypeKeys(boolean includeRetired) {
    // Passing true gives the same list as getAllTypeKeys().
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
  public ContactSearchType getValue() {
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
    // Always throws, so an object of this class cannot be restored from its own serialized form,
    // only from the proxy.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Yields the display name rather than the code, so it should not be used as input to
    // get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    // Substitutes the proxy whenever Java serialization writes this object.
    return new TypeKeySerializationProxy(this);
  }
}
