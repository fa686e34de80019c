/*
 * Defines a type key whose instances each wrap a TypeKeyImplManager built from the instance and
 * its code string. Most instance methods forward to the impl object that manager returns. Static
 * lookups resolve the typelist named "EntitySourceType" through the TYPE reference. The static
 * initializer registers a friend accessor that lets other code create keys, reset their impl and
 * reach their internal interface. Java serialization writes a TypeKeySerializationProxy in place
 * of an instance and refuses to read an instance directly.
 */
package typekey;

import com.elnovio._generated.typekey.EntitySourceTypeInternalAccess;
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
public class EntitySourceType
  implements TypeKey
{
  /**
   * Bound once in the constructor and never reassigned; it supplies both the code and the impl
   * that the accessors below delegate to.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Static fields run in textual order, so these constants are built before TYPE is assigned and
   * before the static block registers the accessor; the constructor therefore must not depend on
   * either.
   */
  public static final EntitySourceType TC_EXTERNAL = new EntitySourceType("external");
  public static final EntitySourceType TC_INTERNAL = new EntitySourceType("internal");
  public static final TypeListTypeReference<EntitySourceType> TYPE = new TypeListIntrinsicTypeCache("EntitySourceType");
  

  /**
   * Private, so instances come only from the constants above and from the friend accessor's
   * newInstance.
   */
  private EntitySourceType(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }
  

  static
  {
    // Runs once, when the class initializes; because the constructor is private, this accessor is
    // how outside code creates keys for codes other than the two constants.
    EntitySourceTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<EntitySourceType>() {
      public EntitySourceType newInstance(String code) {
        return new EntitySourceType(code);
      }
      
      // Resets the impl held by the key's manager; the key object and its manager stay in place.
      public void clearCache(EntitySourceType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      
      public TypeKeyInternal getInternalInterface(EntitySourceType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }
  
  /**
   * Ordering is decided by the impl, not by comparing code strings.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  

  /**
   * Returns the receiver itself, like getValue.
   */
  @Deprecated
  public EntitySourceType get()
  {
    return this;
  }
  

  /**
   * Resolves the typelist through TYPE on each call and casts the result; it does the same work as
   * getTypeKey(String).
   */
  public static EntitySourceType get(String code)
  {
    return (EntitySourceType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Passes true, so retired keys are included; same as getTypeKeys(true).
   */
  public static List<EntitySourceType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  

  /**
   * Reads the code straight from the manager rather than through the impl, unlike the other
   * accessors.
   */
  public String getCode()
  {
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
  

  public int getOrdinal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }
  
  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }
  
  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }
  

  public static EntitySourceType getTypeKey(String code)
  {
    return (EntitySourceType)TYPE.get().getTypeKey(code);
  }
  

  /**
   * Takes the list with retired keys included and copies it into an array; the empty prototype
   * only fixes the array's type, and toArray sizes the result.
   */
  @Deprecated
  public static EntitySourceType[] getTypeKeys()
  {
    return (EntitySourceType[])TYPE.get().getTypeKeys(true).toArray(new EntitySourceType[0]);
  }
  

  public static List<EntitySourceType> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  

  public EntitySourceType getValue()
  {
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
   * Throws on any direct deserialization, so the only stream form this class accepts is the proxy
   * written by writeReplace.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }
  
  /**
   * Returns the display name rather than getCode(), so string output shows the impl's display
   * name.
   */
  public String toString() {
    return getDisplayName();
  }
  

  /**
   * Java serialization calls this before writing, so the stream holds a TypeKeySerializationProxy
   * instead of this object and its manager.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
