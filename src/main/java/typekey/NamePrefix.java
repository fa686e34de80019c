/*
 * Defines the typelist key for prefixes applied to people's names. It declares no TC_ constants,
 * so every key is created through the newInstance callback registered with the generated accessor
 * in the static block. A key holds only a TypeKeyImplManager for its code, and its accessors fetch
 * the manager's implementation object and forward to it. Static lookups by code or for all keys go
 * through TYPE. Serialization always writes a proxy in place of the key.
 */
package typekey;

import com.elnovio._generated.typekey.NamePrefixInternalAccess;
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

/**
 * Name prefixes that can be applied to people's names
 */
@ExtendedType()
public class NamePrefix implements TypeKey {
  /**
   * Handle on the "NamePrefix" typelist; each static lookup calls TYPE.get() first.
   */
  public static final TypeListTypeReference<NamePrefix> TYPE = new TypeListIntrinsicTypeCache<>("NamePrefix");

  static {
    // With no constants and a private constructor, newInstance here is the only place a NamePrefix
    // is constructed.
    NamePrefixInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<NamePrefix>() {
          @Override
          public void clearCache(NamePrefix typeKey) {
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface(NamePrefix typeKey) {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public NamePrefix newInstance(String code) {
            return new NamePrefix(code);
          }
        });
  }

  /**
   * Sole state of a key; the code lives in the manager, not in a field of this class.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private NamePrefix(final String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey arg0) {
    // Comparison is decided by the implementation object rather than by the code text.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public NamePrefix get() {
    return this;
  }

  public static NamePrefix get(String code) {
    // Same as getTypeKey(String); both cast the typelist's key for the code to NamePrefix.
    return (NamePrefix) TYPE.get().getTypeKey(code);
  }

  public static List<NamePrefix> getAllTypeKeys() {
    // Passes true, so retired prefixes are returned as well.
    return TYPE.get().getTypeKeys(true);
  }


  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Taken from the manager itself rather than from the implementation object.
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

  public static NamePrefix getTypeKey(String code) {
    return (NamePrefix) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static NamePrefix[] getTypeKeys() {
    // Array version of the list that includes retired keys.
    return TYPE.get().getTypeKeys(true).toArray(new NamePrefix[0]);
  }

  public static List<NamePrefix> getTypeKeys(boolean includeRetired) {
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
  public NamePrefix getValue() {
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
    // A stream holding this class itself is refused, because keys are written as a
    // TypeKeySerializationProxy by writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Yields the display name rather than the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
