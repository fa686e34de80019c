/*
 * Represents one entry of the "JurisdictionType" type list; each object keeps its code in a
 * TypeKeyImplManager and answers nearly every query by delegating to the implementation the
 * manager supplies. Construction is private and reachable through the friend accessor registered
 * in the static block, which also lets platform code fetch or reset the cached implementation.
 * Class-level lookups by code and listings of all keys go through the TYPE reference. Writing an
 * instance substitutes a serialization proxy, and reading one back directly throws.
 */
package typekey;

import com.elnovio._generated.typekey.JurisdictionTypeInternalAccess;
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
public class JurisdictionType implements TypeKey {
  /**
   * Resolves the type list by its name; all static lookups in this class call TYPE.get() each time
   * rather than holding the list.
   */
  public static final TypeListTypeReference<JurisdictionType> TYPE = new TypeListIntrinsicTypeCache<JurisdictionType>("JurisdictionType");
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    JurisdictionTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<JurisdictionType>() {
      @Override
      public void clearCache(JurisdictionType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(JurisdictionType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public JurisdictionType newInstance(String code) {
        return new JurisdictionType(code);
      }
    });
  }

  /**
   * Passes this key, still under construction, together with its code to the manager, which keeps
   * both for later delegation.
   */
  private JurisdictionType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public JurisdictionType get() {
    return this;
  }

  public static JurisdictionType get(String code) {
    // Same lookup as getTypeKey(String); a null result for an unknown code casts to null without
    // throwing.
    return (JurisdictionType) TYPE.get().getTypeKey(code);
  }

  public static List<JurisdictionType> getAllTypeKeys() {
    // Passes true, so retired keys are included.
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // The only value-returning accessor that reads straight from the manager instead of from the
    // implementation object.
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

  public static JurisdictionType getTypeKey(String code) {
    return (JurisdictionType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static JurisdictionType[] getTypeKeys() {
    // Array form of getTypeKeys(true); toArray with a zero-length array allocates one of the
    // list's exact size, so two keys give length two.
    return TYPE.get().getTypeKeys(true).toArray(new JurisdictionType[0]);
  }

  public static List<JurisdictionType> getTypeKeys(boolean includeRetired) {
    // includeRetired is passed straight through; false asks the type list to leave retired keys
    // out.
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
  public JurisdictionType getValue() {
    // Returns the key itself, as get() does.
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
    // Any attempt to deserialize this class directly fails with "Proxy required"; only the proxy
    // produced by writeReplace is meant to travel in a stream.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    return getDisplayName();
  }

  private Object writeReplace() {
    // Called by Java serialization before writing, so the stream holds a TypeKeySerializationProxy
    // in place of this object.
    return new TypeKeySerializationProxy(this);
  }
}
