package typekey;

import com.elnovio._generated.typekey.TableUpdateStatsTypeInternalAccess;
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
 * <p><b>TableUpdateStatsType:</b> Types of statistics to gather
 */
@ExtendedType
public class TableUpdateStatsType implements TypeKey
{
  /**
   * Class initialization runs in textual order, so these keys are constructed before TYPE is set
   * and before the accessor is registered. The constructor must not rely on either.
   */
  public static final TableUpdateStatsType TC_HISTOGRAM = new TableUpdateStatsType("Histogram");
  public static final TableUpdateStatsType TC_INDEX = new TableUpdateStatsType("Index");
  public static final TableUpdateStatsType TC_TABLE = new TableUpdateStatsType("Table");
  public static final TypeListTypeReference<TableUpdateStatsType> TYPE = new TypeListIntrinsicTypeCache<TableUpdateStatsType>("TableUpdateStatsType");
  /**
   * Internal attribute, not to be used directly in any code.
   * All TypeKey methods of this class delegate to it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Registered once, when the class is initialized. It gives internal code a way to reach the
    // private manager and the private constructor.
    TableUpdateStatsTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<TableUpdateStatsType>() {

      @Override
      public void clearCache(final TableUpdateStatsType typeKey) {
        // Only the cached implementation inside the manager is reset; references to this key
        // object remain the same object.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(final TableUpdateStatsType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public TableUpdateStatsType newInstance(final String code) {
        // Since the constructor is private, this is how outside code creates keys for codes other
        // than Histogram, Index and Table.
        return new TableUpdateStatsType(code);
      }
    });
  }

  private TableUpdateStatsType(final String code) {
    // The manager receives this before the field is set, so it must not call back into this key
    // during construction.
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
  public TableUpdateStatsType get() {
    // Returns this unchanged, exactly as getValue() does.
    return this;
  }

  /**
   * Gets me the TypeKey of this TableUpdateStatsType with the
   * code-name indicated by "strValue" argument.
   *
   * @param strValue The "code" attribute corresponding to the
   *                 TableUpdateStatsType typekey being queried
   * @return The "actual" TypeKey of this TableUpdateStatsType with the passed
   *         code-name.
   */
  public static TableUpdateStatsType get(final String strValue) {
    // Identical lookup to getTypeKey(String). The cast holds only while TYPE's list contains
    // nothing but TableUpdateStatsType instances.
    return (TableUpdateStatsType) TYPE.get().getTypeKey(strValue);
  }

  /**
   * Retrieves all typekeys, retired and unretired, of this type
   *
   * @return the complete list of typekeys of this type.
   */
  public static List<TableUpdateStatsType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Unlike every other getter here, this reads from the manager directly rather than through
    // getTypeKeyImpl().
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

  public static TableUpdateStatsType getTypeKey(final String strValue) {
    return (TableUpdateStatsType) TYPE.get().getTypeKey(strValue);
  }

  /**
   * @return an array of all typekeys of this type, retired and unretired.
   * @deprecated this method is deprecated
   *             in favor of {@link #getTypeKeys(boolean includeRetired)}
   */
  @Deprecated
  public static TableUpdateStatsType[] getTypeKeys() {
    // Passing true includes retired keys. Sizing the array to the list lets toArray fill it
    // without allocating another.
    final List<TableUpdateStatsType> values = TYPE.get().getTypeKeys(true);
    return values.toArray(new TableUpdateStatsType[values.size()]);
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
  public static List<TableUpdateStatsType> getTypeKeys(final boolean includeRetired) {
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
  public TableUpdateStatsType getValue() {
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
    // Gives the display name rather than the code; call getCode() when the value must go back into
    // get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization writes this proxy instead of the object, so the manager field itself is
    // never serialized.
    return new TypeKeySerializationProxy(this);
  }
}
