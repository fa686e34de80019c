/*
 * Typed key for the "VendorType" list. It has no built-in constants, so every instance is created
 * through the newInstance hook that the static block registers. Each key holds a
 * TypeKeyImplManager built from itself and its code. Apart from getCode, the instance getters
 * forward to the implementation object that the manager returns. Lookups go through TYPE, and
 * serialization writes a proxy in place of the key.
 */
package typekey;

import com.elnovio._generated.typekey.VendorTypeInternalAccess;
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
public class VendorType implements TypeKey {

  /**
   * The first static field, so TYPE is assigned before the accessor is registered.
   */
  public static final TypeListTypeReference<VendorType> TYPE =
      new TypeListIntrinsicTypeCache<VendorType>("VendorType");
  static {
    // With a private constructor and no constants, this newInstance hook is how any VendorType
    // gets created. The other two hooks reset or expose the manager's implementation.
    VendorTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<VendorType>() {

      public void clearCache(VendorType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(VendorType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public VendorType newInstance(String code) {
        return new VendorType(code);
      }
    });
  }
  /**
   * The only state. It is set once and used by every instance getter and every hook.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private VendorType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code); 
  }

  /**
   * Comparison is decided by the implementation object.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }  
      
  @Deprecated
  public VendorType get() {
    return this;
  }
  
  /**
   * Duplicates getTypeKey(String). The cast throws if the list resolves the code to a key of
   * another class.
   */
  public static VendorType get(String code) {
    return (VendorType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Same result as getTypeKeys(true).
   */
  public static java.util.List<VendorType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * The one instance getter answered by the manager directly.
   */
  public String getCode() {
    return _typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }
  
  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
     return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }
  
  public static VendorType getTypeKey(String code) {
    return (VendorType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Copies getTypeKeys(true) into an array, so retired keys are included.
   */
  @Deprecated
  public static VendorType[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new VendorType[0]);
  }

  public static List<VendorType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public VendorType getValue() {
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

  /**
   * Any direct read fails. Keys come back only through the proxy from writeReplace.
   */
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Prints the display name, not the code.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Java serialization stores this proxy instead of the key.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
