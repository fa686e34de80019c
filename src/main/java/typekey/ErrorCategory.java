/*
 * Defines a type key for the typelist named "ErrorCategory". Each instance holds a
 * TypeKeyImplManager created from itself and a code, and most of its accessors forward to the impl
 * that manager returns. The class declares no constant keys. Instances are therefore created only
 * through the friend accessor registered in the static block, and are looked up by code through
 * TYPE. Serialization always goes through TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.ErrorCategoryInternalAccess;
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
public class ErrorCategory
  implements TypeKey
{
  /**
   * Set once in the constructor; getCode reads it directly, while the other accessors ask it for
   * the impl.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Points at the typelist by name; static lookups call TYPE.get() each time instead of keeping
   * the typelist in a field.
   */
  public static final TypeListTypeReference<ErrorCategory> TYPE = new TypeListIntrinsicTypeCache("ErrorCategory");
  

  /**
   * Private and called only from the accessor's newInstance, since no constants are declared here.
   */
  private ErrorCategory(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }
  

  static
  {
    // Registered during class initialization, so no ErrorCategory can be created through the
    // accessor until this class has been loaded.
    ErrorCategoryInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ErrorCategory>() {
      public ErrorCategory newInstance(String code) {
        return new ErrorCategory(code);
      }
      
      // Resets the manager's impl without replacing the key or its manager.
      public void clearCache(ErrorCategory typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      
      // Exposes the impl under its internal interface to code that holds the accessor.
      public TypeKeyInternal getInternalInterface(ErrorCategory typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }
  
  /**
   * Delegates to the impl, so the order of keys follows the impl rather than the code text.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  

  @Deprecated
  public ErrorCategory get()
  {
    return this;
  }
  

  /**
   * Looks the code up in the typelist resolved through TYPE and casts to this class; same as
   * getTypeKey(String).
   */
  public static ErrorCategory get(String code)
  {
    return (ErrorCategory)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Always passes true, so retired keys appear in the result.
   */
  public static List<ErrorCategory> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  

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
  

  public static ErrorCategory getTypeKey(String code)
  {
    return (ErrorCategory)TYPE.get().getTypeKey(code);
  }
  

  /**
   * Array form of getTypeKeys(true); retired keys included, and toArray sizes the array from the
   * list.
   */
  @Deprecated
  public static ErrorCategory[] getTypeKeys()
  {
    return (ErrorCategory[])TYPE.get().getTypeKeys(true).toArray(new ErrorCategory[0]);
  }
  

  /**
   * With false, retired keys are passed down as excluded; with true, they are included.
   */
  public static List<ErrorCategory> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  

  /**
   * Returns this, matching the deprecated get().
   */
  public ErrorCategory getValue()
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
   * Any attempt to read an ErrorCategory straight from a stream fails here; only the proxy form is
   * accepted.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }
  
  public String toString() {
    return getDisplayName();
  }
  

  /**
   * Replaces this key with a TypeKeySerializationProxy when written, so the manager is never
   * serialized.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
