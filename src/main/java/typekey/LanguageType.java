/*
 * Represents one entry of the "LanguageType" type list: an instance holds only a
 * TypeKeyImplManager built from its code, and its accessors delegate to the implementation that
 * manager returns. The static block hands a friend accessor to platform code so it can create keys
 * through the private constructor, read the cached implementation, or reset it. TYPE resolves the
 * list by name for the static lookup and listing methods. Serialization writes a proxy instead of
 * the key, and direct deserialization is rejected.
 */
package typekey;

import com.elnovio._generated.typekey.LanguageTypeInternalAccess;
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
public class LanguageType implements TypeKey {
  /**
   * Looked up through get() on every static call, so those methods always consult the type list as
   * TYPE currently resolves it.
   */
  public static final TypeListTypeReference<LanguageType> TYPE = new TypeListIntrinsicTypeCache<LanguageType>("LanguageType");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    LanguageTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<LanguageType>() {
      @Override
      public void clearCache(LanguageType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(LanguageType typeKey) {
        // Gives platform code the same implementation object that the public accessors below
        // delegate to.
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public LanguageType newInstance(String code) {
        // The private constructor is reached from outside only through this factory, which is
        // registered when the class initializes.
        return new LanguageType(code);
      }
    });
  }

  private LanguageType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public LanguageType get() {
    return this;
  }

  public static LanguageType get(String code) {
    // An unknown code that yields null from the type list comes back as null, since casting null
    // never throws.
    return (LanguageType) TYPE.get().getTypeKey(code);
  }

  public static List<LanguageType> getAllTypeKeys() {
    // Includes retired keys; use getTypeKeys(false) to exclude them.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Taken from the manager without fetching the implementation, unlike the description and name
    // accessors.
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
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

  @Override
  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    // Delegates like the other accessors, though it carries no @Override.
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

  public static LanguageType getTypeKey(String code) {
    return (LanguageType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static LanguageType[] getTypeKeys() {
    // Retired keys are included; the list is copied into an array of matching length.
    return TYPE.get().getTypeKeys(true).toArray(new LanguageType[0]);
  }

  public static List<LanguageType> getTypeKeys(boolean includeRetired) {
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
  public LanguageType getValue() {
    // Returns this key unchanged.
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
    // Direct deserialization always fails; writeReplace ensures instances are written as a
    // TypeKeySerializationProxy instead.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Produces the display name from the implementation, so it may differ from getCode.
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
