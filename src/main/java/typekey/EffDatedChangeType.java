/*
 * Defines a fixed set of typelist constants whose behaviour is almost wholly delegated. Each
 * instance keeps only a TypeKeyImplManager built from its code, and forwards requests for names,
 * descriptions, ordering, categories and flags to the implementation object that manager returns.
 * Static lookups by code, or of the whole list, go through the TYPE reference to the registered
 * typelist. A static initializer gives the persistence layer an accessor to create instances, read
 * the internal implementation and reset it. Java serialization writes a proxy instead of the
 * instance and rejects direct deserialization.
 */
package typekey;

import com.elnovio._generated.typekey.EffDatedChangeTypeInternalAccess;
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
public class EffDatedChangeType
  implements TypeKey
{
  /**
   * The constants are built at class load through the private constructor and carry only their
   * code string.
   */
  public static final EffDatedChangeType TC_MERGE  = new EffDatedChangeType("merge");
  public static final EffDatedChangeType TC_MERGE_BASE  = new EffDatedChangeType("merge_base");
  public static final EffDatedChangeType TC_SLICE  = new EffDatedChangeType("slice");
  public static final EffDatedChangeType TC_SLICE_MERGED  = new EffDatedChangeType("slice_merged");
  public static final EffDatedChangeType TC_WINDOW  = new EffDatedChangeType("window");

  public static final TypeListTypeReference<EffDatedChangeType> TYPE = new TypeListIntrinsicTypeCache<>("EffDatedChangeType");

    /**
     * This is the only per-instance state. Every instance method except get, getValue and toString
     * goes through it, and getCode reads the code from the manager rather than from the
     * implementation.
     */
    private final TypeKeyImplManager _typeKeyImplManager;
  
  private EffDatedChangeType(String code) {
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }
  
  /**
   * The other key is passed unchanged to the implementation's compareTo, so ordering follows that
   * implementation, not this class.
   */
  public int compareTo(TypeKey other) {
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }
  
  @Deprecated
    public EffDatedChangeType get() {
    return this;
  }
  
  /**
   * Behaves the same as getTypeKey(String) below, casting whatever key the typelist holds for the
   * code.
   */
  public static EffDatedChangeType get(String code) {
    return (EffDatedChangeType) TYPE.get().getTypeKey(code);
  }
  
  /**
   * Passing true means retired keys are included in the returned list.
   */
  public static List<EffDatedChangeType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  
  public String getCode() {
    return this._typeKeyImplManager.getCode();
  }
  
  public String getDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }
  
  public String getDescription(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }
  
  public String getDisplayName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }
  
  public String getDisplayName(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }
  
  public IEntityType getEntityType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }
  
  public ITypeList getIntrinsicType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }
  
  public String getListName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }
  
  @Deprecated
  public String getName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }
  
  public int getOrdinal() {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }
  
  public int getPriority() {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }
  
  public int getSortOrder(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }
  
    public static EffDatedChangeType getTypeKey(String code) {
    return (EffDatedChangeType) TYPE.get().getTypeKey(code);
  }
  
  @Deprecated
    public static EffDatedChangeType[] getTypeKeys() {
    // Retired keys are included. toArray fills the exactly sized array and returns it.
    List<EffDatedChangeType> typelist = TYPE.get().getTypeKeys(true);
    EffDatedChangeType[] result = new EffDatedChangeType[typelist.size()];
    return typelist.toArray(result);
  }
  
  public static List<EffDatedChangeType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  
  public String getUnlocalizedDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  
  public String getUnlocalizedName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  
    public EffDatedChangeType getValue() {
    return this;
  }
  
  public boolean hasCategory(TypeKey categoryToCheck) {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }
  
  public boolean isInternal() {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }
  
  public boolean isRetired() {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }
  
  // Instances are only deserialized through TypeKeySerializationProxy
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Always throws, so a stream holding a raw instance cannot be read back. Only the form
    // produced by writeReplace is accepted.
    throw new InvalidObjectException("Proxy required");
  }
  
  /**
   * Returns the display name rather than the code, so the text depends on the implementation's
   * display name.
   */
  public String toString() {
    return getDisplayName();
  }
  
  /**
   * During serialization the proxy is written in place of this object, which pairs with
   * readObject's refusal above.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
  
  static
  {
    // Static initializers run in textual order, so this runs after the constants above exist. The
    // accessor can then build further instances through the private constructor.
    EffDatedChangeTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<EffDatedChangeType>()
    {
      public void clearCache(EffDatedChangeType typeKey) {
        // Resets the implementation held by the manager, which every delegating method reads
        // through on its next call.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      
      public TypeKeyInternal getInternalInterface(EffDatedChangeType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
      
      public EffDatedChangeType newInstance(String code) {
        return new EffDatedChangeType(code);
      }
    });
  }
}
