/*
 * Defines a type key for the typelist named "ExternalToolType", with three predeclared keys for
 * the codes "adobe", "ie" and "word". Each key owns a TypeKeyImplManager created from itself and
 * its code. Its descriptive and ordering methods ask that manager for the impl and return the
 * impl's answer. Static methods find keys by code through TYPE, and the friend accessor set up in
 * the static block lets outside code create keys, reset their impl and read their internal
 * interface. Written instances are swapped for a TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.ExternalToolTypeInternalAccess;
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
public class ExternalToolType
  implements TypeKey
{
  /**
   * Final and set only in the constructor; every forwarding method below reaches the impl through
   * it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Built in declaration order during class initialization, before TYPE is assigned and before the
   * static block runs, so construction cannot rely on TYPE or the accessor.
   */
  public static final ExternalToolType TC_ADOBE = new ExternalToolType("adobe");
  public static final ExternalToolType TC_IE = new ExternalToolType("ie");
  public static final ExternalToolType TC_WORD = new ExternalToolType("word");
  /**
   * Declared after the constants, so it is still null while they are being constructed.
   */
  public static final TypeListTypeReference<ExternalToolType> TYPE = new TypeListIntrinsicTypeCache("ExternalToolType");
  

  /**
   * Private; keys beyond the three constants come only from the accessor's newInstance.
   */
  private ExternalToolType(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }
  

  static
  {
    // Registered once per class initialization; the anonymous class can call the private
    // constructor and read the private field because it is nested here.
    ExternalToolTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ExternalToolType>() {
      public ExternalToolType newInstance(String code) {
        return new ExternalToolType(code);
      }
      
      // Asks the manager to reset its impl; the key instance itself is kept.
      public void clearCache(ExternalToolType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      
      public TypeKeyInternal getInternalInterface(ExternalToolType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }
  
  /**
   * Compares through the impl, so sort order follows the impl and not the alphabetical order of
   * codes.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  

  @Deprecated
  public ExternalToolType get()
  {
    return this;
  }
  

  /**
   * Resolves the typelist through TYPE on every call and casts the key found for the code;
   * identical to getTypeKey(String).
   */
  public static ExternalToolType get(String code)
  {
    return (ExternalToolType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Includes retired keys by passing true.
   */
  public static List<ExternalToolType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  

  /**
   * Comes from the manager directly, not from the impl used by the neighbouring accessors.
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
  

  public static ExternalToolType getTypeKey(String code)
  {
    return (ExternalToolType)TYPE.get().getTypeKey(code);
  }
  

  /**
   * Copies getTypeKeys(true) into an array, so retired keys are included.
   */
  @Deprecated
  public static ExternalToolType[] getTypeKeys()
  {
    return (ExternalToolType[])TYPE.get().getTypeKeys(true).toArray(new ExternalToolType[0]);
  }
  

  /**
   * The flag is passed through unchanged; true keeps retired keys in the list and false leaves
   * them out.
   */
  public static List<ExternalToolType> getTypeKeys(boolean includeRetired)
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
   * Returns the receiver, the same object get() returns.
   */
  public ExternalToolType getValue()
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
   * Direct deserialization always fails with InvalidObjectException; a stream must carry the proxy
   * instead.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }
  
  /**
   * Reports the display name from the impl, not the code.
   */
  public String toString() {
    return getDisplayName();
  }
  

  /**
   * Serialization writes this proxy in place of the key and its manager.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
