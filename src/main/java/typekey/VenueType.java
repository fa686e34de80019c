/*
 * Provides the venue typelist key as a small set of named constants. Each key's labels, ordering,
 * categories and retirement flag come from an implementation object that a TypeKeyImplManager
 * supplies, not from fields stored here. Nearly every accessor asks that manager for its current
 * implementation and forwards the call. The static block gives generated code a way to create keys
 * and to reset an instance's implementation. Java serialization always goes through a proxy
 * object.
 */
package typekey;

import com.elnovio._generated.typekey.VenueTypeInternalAccess;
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
public class VenueType implements TypeKey {
  /**
   * Java runs static field initializers in textual order before the static block below, so these
   * constants and TYPE already exist when the friend accessor is registered.
   */
  public static final VenueType TC_ADR = new VenueType("ADR");
  public static final VenueType TC_COUNTY = new VenueType("County");
  public static final VenueType TC_FED = new VenueType("Fed");
  public static final VenueType TC_MUNI = new VenueType("Muni");
  public static final VenueType TC_STATE = new VenueType("State");
  public static final VenueType TC_STATESUP = new VenueType("StateSup");
  public static final VenueType TC_SUPREME = new VenueType("Supreme");
  public static final VenueType TC_WCAPPEALS = new VenueType("WcAppeals");
  /**
   * Code lookups and key lists go through this typelist reference, and each call does a fresh
   * TYPE.get() instead of keeping the result.
   */
  public static final TypeListTypeReference<VenueType> TYPE = new TypeListIntrinsicTypeCache<VenueType>("VenueType");
  /**
   * The only per-instance state. getCode reads from it directly, while the other accessors go
   * through getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Generated code can only reach the private constructor and the private manager through this
    // accessor, to build keys for codes or to reset an instance's cached implementation.
    VenueTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<VenueType>() {
      @Override
      public void clearCache(VenueType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(VenueType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public VenueType newInstance(String code) {
        return new VenueType(code);
      }
    });
  }

  /**
   * Private, so instances come only from the constants above or from the accessor's newInstance.
   */
  private VenueType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(TypeKey  arg0) { return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0); }

  @Deprecated
  public VenueType get() {
    return this;
  }

  /**
   * Same lookup as getTypeKey. The cast throws ClassCastException if the typelist returns a key of
   * another class, and a null result passes through unchanged.
   */
  public static VenueType get(String code) {
    return (VenueType)TYPE.get().getTypeKey(code);
  }

  /**
   * Passes true, so retired keys are included.
   */
  public static List<VenueType> getAllTypeKeys() { return TYPE.get().getTypeKeys(true); }

  @Override
  public TypeKey[] getCategories() { return _typeKeyImplManager.getTypeKeyImpl().getCategories(); }

  @Override
  public String getCode() { return _typeKeyImplManager.getCode(); }

  @Override
  public String getDescription() { return _typeKeyImplManager.getTypeKeyImpl().getDescription(); }

  @Override
  public String getDescription(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale); }

  @Override
  public String getDisplayName() { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(); }

  @Override
  public String getDisplayName(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale); }

  @Override
  public IEntityType getEntityType() { return _typeKeyImplManager.getTypeKeyImpl().getEntityType(); }

  @Override
  public ITypeList getIntrinsicType() { return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType(); }

  @Override
  public String getListName() { return _typeKeyImplManager.getTypeKeyImpl().getListName(); }

  @Deprecated
  @Override
  public String getName() { return _typeKeyImplManager.getTypeKeyImpl().getName(); }

  public int getOrdinal() { return _typeKeyImplManager.getTypeKeyImpl().getOrdinal(); }

  @Override
  public int getPriority() { return _typeKeyImplManager.getTypeKeyImpl().getPriority(); }

  @Override
  public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }

  public static VenueType getTypeKey(String code) {
    return (VenueType)TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static VenueType[] getTypeKeys() { return TYPE.get().getTypeKeys(true).toArray(new VenueType[0]); }

  public static List<VenueType> getTypeKeys(boolean includeRetired) { return TYPE.get().getTypeKeys(includeRetired); }

  @Override
  public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }

  @Override
  public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

  @Override
  public VenueType getValue() { return this; }

  @Override
  public boolean hasCategory(TypeKey  categoryToCheck) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck); }

  @Override
  public boolean isInternal() { return _typeKeyImplManager.getTypeKeyImpl().isInternal(); }

  @Override
  public boolean isRetired() { return _typeKeyImplManager.getTypeKeyImpl().isRetired(); }

  /**
   * Rejects this class appearing directly in a stream, so only the proxy written by writeReplace
   * can be read back.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Returns the display name, not the code, so string concatenation and logs show the label. Pass
   * getCode to the lookup methods.
   */
  @Override
  public String toString() { return getDisplayName(); }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
