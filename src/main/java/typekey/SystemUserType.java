package typekey;

import com.elnovio._generated.typekey.SystemUserTypeInternalAccess;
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
 * <p><b>SystemUserType:</b> This typelist contains the system owners.
 */
@ExtendedType
public class SystemUserType implements TypeKey
{
  /**
   * Constants are built in textual order during class initialization, before TYPE is assigned and
   * before the static block below runs, so the constructor must not depend on either.
   */
  public static final SystemUserType TC_DEFAULTOWNER = new SystemUserType("defaultowner");
  public static final SystemUserType TC_SYSADMIN = new SystemUserType("sysadmin");
  public static final SystemUserType TC_SYSSERVICES = new SystemUserType("sysservices");
  public static final TypeListTypeReference<SystemUserType> TYPE = new TypeListIntrinsicTypeCache<SystemUserType>("SystemUserType");
  /**
   * Internal attribute, not to be used directly in any code.
   * All TypeKey methods of this class delegate to it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Runs once, at class initialization, and hands internal code access to the private manager
    // and the private constructor.
    SystemUserTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SystemUserType>() {

      @Override
      public void clearCache(final SystemUserType typeKey) {
        // Only the manager's resolved implementation is reset; this key object itself is not
        // replaced.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final SystemUserType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public SystemUserType newInstance(final String code) {
        // The constructor is private, so this is the only way outside code can create keys beyond
        // the three constants.
        return new SystemUserType(code);
      }
    });
  }

  private SystemUserType(final String code) {
    // This reference is passed out before the field is assigned, so the manager must not call back
    // into this key here.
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
  public SystemUserType get() {
    return this;
  }

  /**
   * Gets me the TypeKey of this SystemUserType with the
   * code-name indicated by "strValue" argument.
   *
   * @param strValue The "code" attribute corresponding to the
   *                 SystemUserType typekey being queried
   * @return The "actual" TypeKey of this SystemUserType with the passed
   *         code-name.
   */
  public static SystemUserType get(final String strValue) {
    // This does the same lookup as getTypeKey(String). The cast assumes the type list behind TYPE
    // holds only SystemUserType instances.
    return (SystemUserType) TYPE.get().getTypeKey(strValue);
  }

  /**
   * Retrieves all typekeys, retired and unretired, of this type
   *
   * @return the complete list of typekeys of this type.
   */
  public static List<SystemUserType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // This is the only getter here that reads from the manager instead of from getTypeKeyImpl().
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

  public static SystemUserType getTypeKey(final String strValue) {
    return (SystemUserType) TYPE.get().getTypeKey(strValue);
  }

  /**
   * @return an array of all typekeys of this type, retired and unretired.
   * @deprecated this method is deprecated
   *             in favor of {@link #getTypeKeys(boolean includeRetired)}
   */
  @Deprecated
  public static SystemUserType[] getTypeKeys() {
    // Passing true includes retired keys. The array is sized to the list, so toArray fills it in
    // place.
    final List<SystemUserType> values = TYPE.get().getTypeKeys(true);
    return values.toArray(new SystemUserType[values.size()]);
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
  public static List<SystemUserType> getTypeKeys(final boolean includeRetired) {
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
  public SystemUserType getValue() {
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
    // This returns the display name, not the code; use getCode() for any value that will be passed
    // back to get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy in place of this object, so the manager field never
    // enters the stream.
    return new TypeKeySerializationProxy(this);
  }
}
