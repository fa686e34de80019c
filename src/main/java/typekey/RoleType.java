/*
 * Defines a type key with one named constant and static lookups by code. Each instance holds a
 * TypeKeyImplManager built from its code, and nearly every instance method gets the type key
 * implementation from that manager and returns its answer. The static lookups go through the TYPE
 * reference to the "RoleType" type list. A static block registers a friend accessor that lets
 * other code create instances, reach the implementation and reset it, while serialization writes a
 * TypeKeySerializationProxy in place of the object.
 */
package typekey;

import com.elnovio._generated.typekey.RoleTypeInternalAccess;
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
public class RoleType implements TypeKey {
  /**
   * Static fields initialize in the order they are written, so this constant is built by the
   * private constructor before TYPE and before the static block has registered the friend
   * accessor.
   */
  public static final RoleType TC_USER = new RoleType("user");

  /**
   * The static lookups below each call TYPE.get() and ask the resulting list for keys.
   */
  public static final TypeListTypeReference<RoleType> TYPE = new TypeListIntrinsicTypeCache<RoleType>("RoleType");

  /**
   * Fixed at construction; the code and the implementation for this key are read through this
   * manager.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {    
    // The accessor exposes the private constructor and the private manager. Its clearCache hook
    // calls resetTypeKeyImpl, which affects every later delegating call on that instance.
    RoleTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<RoleType>() {
    
      public TypeKeyInternal getInternalInterface(RoleType instance) {
        return instance._typeKeyImplManager.getTypeKeyImpl();
      }
      
      public RoleType newInstance(String code) {
        return new RoleType(code);
      }
      
      public void clearCache(RoleType instance) {
        instance._typeKeyImplManager.resetTypeKeyImpl();
      }
    });
  }
  
  /**
   * The only constructor is private, so new keys come only from the constants or the accessor's
   * newInstance.
   */
  private RoleType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Ordering is delegated to the implementation rather than worked out here from the code string.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated public RoleType get() {
    return this;
  }

  /**
   * This performs the same lookup as getTypeKey(String).
   */
  public static RoleType get(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * This passes true as the includeRetired flag of getTypeKeys(boolean), so retired keys are in
   * the list.
   */
  public static List<RoleType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Unlike the other getters, this reads the code from the manager itself, not from the
   * implementation.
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

  @Deprecated public String getName() {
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

  public static RoleType getTypeKey(String code) {
    return TYPE.get().getTypeKey(code);
  }

  /**
   * This is the includeRetired=true list copied into an array; the zero-length argument only fixes
   * the element type.
   */
  @Deprecated public static RoleType [] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new RoleType[0]);
  }

  public static List<RoleType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public RoleType getValue() {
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

  // Direct deserialization is refused; instances travel through TypeKeySerializationProxy.
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * This prints the display name, not the code, so the text depends on the implementation.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Serialization writes the proxy instead of this object, which pairs with readObject refusing a
   * direct read.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
