package typekey;

import com.elnovio._generated.typekey.TaxStatusInternalAccess;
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
 * <p><b>TaxStatus:</b> TaxStatus TypeList
 */
@ExtendedType
public class TaxStatus implements TypeKey
{
  /**
   * Static fields initialize top to bottom, so these keys exist before TYPE is assigned and before
   * the static block runs. The constructor cannot depend on either.
   */
  public static final TaxStatus TC_CONFIRMED = new TaxStatus("confirmed");
  public static final TaxStatus TC_UNCONFIRMED = new TaxStatus("unconfirmed");
  public static final TaxStatus TC_UNKNOWN = new TaxStatus("unknown");
  public static final TypeListTypeReference<TaxStatus> TYPE = new TypeListIntrinsicTypeCache<TaxStatus>("TaxStatus");
  /**
   * Internal attribute, not to be used directly in any code.
   * All TypeKey methods of this class delegate to it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Runs once during class initialization. It exposes the private manager and the private
    // constructor to internal code.
    TaxStatusInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<TaxStatus>() {

      @Override
      public void clearCache(final TaxStatus typeKey) {
        // Resets only the implementation cached in the manager; the TaxStatus object itself stays
        // the same instance.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final TaxStatus typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public TaxStatus newInstance(final String code) {
        // The private constructor is reachable from outside only through this hook, for codes
        // beyond the three constants.
        return new TaxStatus(code);
      }
    });
  }

  private TaxStatus(final String code) {
    // This escapes to the manager before the field is assigned, so nothing may call back into this
    // key during construction.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  @Override
  public int compareTo(final TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  /**
   * @deprecated this method is deprecated in favor
   *             of {@link #getValue}
   */
  @Deprecated
  public TaxStatus get() {
    return this;
  }

  /**
   * Gets me the TypeKey of this TaxStatus with the
   * code-name indicated by "strValue" argument.
   *
   * @param strValue The "code" attribute corresponding to the
   *                 TaxStatus typekey being queried
   * @return The "actual" TypeKey of this TaxStatus with the passed
   *         code-name.
   */
  public static TaxStatus get(final String strValue) {
    // Performs the same lookup as getTypeKey(String). The cast requires that TYPE's list hold only
    // TaxStatus instances.
    return (TaxStatus) TYPE.get().getTypeKey(strValue);
  }

  /**
   * Retrieves all typekeys, retired and unretired, of this type
   *
   * @return the complete list of typekeys of this type.
   */
  public static List<TaxStatus> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // This getter reads from the manager itself; all the others go through getTypeKeyImpl().
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(final ILocale locale) {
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

  /**
   * @return the name of this typekey.
   * @deprecated this method is deprecated
   *             in favor of {@link #getUnlocalizedName}
   */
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
  public int getSortOrder(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static TaxStatus getTypeKey(final String strValue) {
    return (TaxStatus) TYPE.get().getTypeKey(strValue);
  }

  /**
   * @return an array of all typekeys of this type, retired and unretired.
   * @deprecated this method is deprecated
   *             in favor of {@link #getTypeKeys(boolean includeRetired)}
   */
  @Deprecated
  public static TaxStatus[] getTypeKeys() {
    // Passing true includes retired keys. The array is presized to the list, so toArray fills it
    // directly.
    final List<TaxStatus> values = TYPE.get().getTypeKeys(true);
    return values.toArray(new TaxStatus[values.size()]);
  }

  /**
   * Retrieves all TypeKeys, retired and/or unretired,
   * depending on the value of "includeRetired".
   *
   * @param includeRetired boolean flag to include retired typekeys
   *
   * @return List of TypeKeys, retired and/or unretired depending on
   *         value of "includeRetired".
   */
  public static List<TaxStatus> getTypeKeys(final boolean includeRetired) {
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
  public TaxStatus getValue() {
    return this;
  }

  @Override
  public boolean hasCategory(final TypeKey categoryToCheck) {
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

  private Object readObject(final ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Yields the display name, not the code; pass getCode() to get(String) instead.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization substitutes this proxy for the object, keeping the manager field out of
    // the stream.
    return new TypeKeySerializationProxy(this);
  }
}
