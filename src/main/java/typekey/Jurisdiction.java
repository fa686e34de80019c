/*
 * Represents one entry of the "Jurisdiction" type list as an object that stores only its code and
 * hands almost every question to an implementation object fetched through a TypeKeyImplManager.
 * Instances come only from the private constructor, which the static block exposes to platform
 * code through a friend accessor that can also read or reset the cached implementation. Static
 * lookups go through TYPE, which resolves the type list by name and returns its keys.
 * Serialization is redirected through a proxy, and direct deserialization is refused.
 */
package typekey;

import com.elnovio._generated.typekey.JurisdictionInternalAccess;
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
 * equals and hashCode are not overridden, so two Jurisdiction objects are equal only when they are
 * the same instance.
 */
@ExtendedType
public class Jurisdiction implements TypeKey {
  public static final TypeListTypeReference<Jurisdiction> TYPE = new TypeListIntrinsicTypeCache<Jurisdiction>("Jurisdiction");
  /**
   * Every delegating method below asks this manager for the current implementation on each call,
   * so a reset affects all of them without replacing the key object.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Registered during class initialization, so the accessor is ready once the class is loaded;
    // because the constructor is private, newInstance is the way other code obtains new keys.
    JurisdictionInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Jurisdiction>() {
      @Override
      public void clearCache(Jurisdiction typeKey) {
        // Clears the implementation held by this key's manager; every accessor that reads through
        // getTypeKeyImpl is affected by the reset.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(Jurisdiction typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public Jurisdiction newInstance(String code) {
        return new Jurisdiction(code);
      }
    });
  }

  private Jurisdiction(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public Jurisdiction get() {
    return this;
  }

  public static Jurisdiction get(String code) {
    // If the type list returns null for an unknown code, the cast passes null through without an
    // exception.
    return (Jurisdiction) TYPE.get().getTypeKey(code);
  }

  public static List<Jurisdiction> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Reads the code from the manager itself and does not go through getTypeKeyImpl like the other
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

  public static Jurisdiction getTypeKey(String code) {
    return (Jurisdiction) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static Jurisdiction[] getTypeKeys() {
    // Copies getTypeKeys(true), retired keys included, into an array sized to the list; three keys
    // give an array of length three.
    return TYPE.get().getTypeKeys(true).toArray(new Jurisdiction[0]);
  }

  public static List<Jurisdiction> getTypeKeys(boolean includeRetired) {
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
  public Jurisdiction getValue() {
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
    // Refuses direct deserialization, which pairs with writeReplace substituting a
    // TypeKeySerializationProxy when the key is written.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
