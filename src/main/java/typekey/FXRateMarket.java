/*
 * Defines a type key bound to the typelist named "FXRateMarket", with no predeclared constant
 * keys. Each instance pairs itself with a TypeKeyImplManager keyed by its code. Its accessors
 * forward to the impl the manager supplies, except getCode, which reads the manager directly.
 * Other code creates and resets instances only through the friend accessor registered in the
 * static block. Static lookups by code go through TYPE, and serialization is routed through
 * TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.FXRateMarketInternalAccess;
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
public class FXRateMarket
  implements TypeKey
{
  /**
   * Assigned once per instance; it carries the code and supplies the impl used by the forwarding
   * methods.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Refers to the typelist by name only; each static lookup resolves it again through get().
   */
  public static final TypeListTypeReference<FXRateMarket> TYPE = new TypeListIntrinsicTypeCache("FXRateMarket");
  

  /**
   * Only the accessor's newInstance calls this, since the class declares no constants of its own.
   */
  private FXRateMarket(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }
  

  static
  {
    // Runs when the class initializes and hands the accessor its three operations: create, reset
    // impl and fetch internal interface.
    FXRateMarketInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<FXRateMarket>() {
      public FXRateMarket newInstance(String code) {
        return new FXRateMarket(code);
      }
      
      // Resets the impl held by the manager while keeping the same key object.
      public void clearCache(FXRateMarket typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      
      public TypeKeyInternal getInternalInterface(FXRateMarket typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }
  
  /**
   * The impl's compareTo defines the ordering, so comparisons do not look at codes directly.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  

  @Deprecated
  public FXRateMarket get()
  {
    return this;
  }
  

  /**
   * Fetches the key for the code from the typelist behind TYPE and casts it; same behaviour as
   * getTypeKey(String).
   */
  public static FXRateMarket get(String code)
  {
    return (FXRateMarket)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Passes true, so the list includes retired keys.
   */
  public static List<FXRateMarket> getAllTypeKeys() {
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
  

  public static FXRateMarket getTypeKey(String code)
  {
    return (FXRateMarket)TYPE.get().getTypeKey(code);
  }
  

  /**
   * Builds an array from getTypeKeys(true), retired keys included; the zero-length argument only
   * sets the array type.
   */
  @Deprecated
  public static FXRateMarket[] getTypeKeys()
  {
    return (FXRateMarket[])TYPE.get().getTypeKeys(true).toArray(new FXRateMarket[0]);
  }
  

  /**
   * true returns retired keys as well; false asks the typelist to leave them out.
   */
  public static List<FXRateMarket> getTypeKeys(boolean includeRetired)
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
   * Returns this, exactly as get() does.
   */
  public FXRateMarket getValue()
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
   * Rejects direct deserialization, so only the proxy produced by writeReplace can restore a key.
   */
  private void readObject(ObjectInputStream in)
    throws InvalidObjectException
  {
    throw new InvalidObjectException("Proxy required");
  }
  
  /**
   * Shows the impl's display name instead of the code.
   */
  public String toString() {
    return getDisplayName();
  }
  

  /**
   * Java serialization writes the returned proxy in place of this key.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy(this);
  }
}
