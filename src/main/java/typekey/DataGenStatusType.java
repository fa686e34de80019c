/*
 * Defines the status type key with three fixed codes, failed, inProgress and succeed, each held as
 * a public constant. Every instance wraps a TypeKeyImplManager made from its code. The code comes
 * from the manager directly, while display names, descriptions, ordering, categories and flags are
 * fetched through the manager's type key implementation. Static lookups go through the shared TYPE
 * reference to the named type list. A static block gives platform code a friend accessor that can
 * create instances, reset their implementation and expose it, and serialization swaps each
 * instance for a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.DataGenStatusTypeInternalAccess;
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
public class DataGenStatusType implements TypeKey {
  /**
   * Static fields initialize in textual order, so these three constants are built, each calling
   * TypeKeyImplManager.newInstance, before the static block below registers the friend accessor.
   */
  public static final DataGenStatusType TC_FAILED = new DataGenStatusType("failed");
  public static final DataGenStatusType TC_INPROGRESS = new DataGenStatusType("inProgress");
  public static final DataGenStatusType TC_SUCCEED = new DataGenStatusType("succeed");

  /**
   * Shared handle to the type list named DataGenStatusType; every static lookup calls TYPE.get()
   * on each use instead of keeping the list in a field.
   */
  public static final TypeListTypeReference<DataGenStatusType> TYPE =
      new TypeListIntrinsicTypeCache("DataGenStatusType");

  /**
   * The only per-instance state; every TypeKey query except get, getValue and the serialization
   * hooks reads through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Private, so instances come only from the constants above and from the accessor's newInstance.
   */
  private DataGenStatusType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // Outside code can only use this accessor to build an instance from a code string, to reset
    // the manager's implementation through clearCache, or to reach the TypeKeyInternal behind an
    // instance.
    DataGenStatusTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DataGenStatusType>() {
      public void clearCache(DataGenStatusType dataGenStatusType) {
        dataGenStatusType._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(DataGenStatusType dataGenStatusType) {
        return  dataGenStatusType._typeKeyImplManager.getTypeKeyImpl();
      }

      public DataGenStatusType newInstance(String code) {
        return new DataGenStatusType(code);
      }
    });
  }

  /**
   * Ordering is decided by the implementation, not by the code string or by the declaration order
   * of the constants.
   */
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public DataGenStatusType get() {
    return this;
  }

  /**
   * Performs the same lookup as getTypeKey(String); the result is cast to this class.
   */
  public static DataGenStatusType get(String code) {
    return (DataGenStatusType) TYPE.get().getTypeKey(code);
  }

  /**
   * Passes true, so retired keys are included.
   */
  public static List<DataGenStatusType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Reads the code from the manager itself, unlike the other getters, which go through
   * getTypeKeyImpl.
   */
  public String getCode() {
    return _typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale iLocale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(iLocale);
  }

  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale iLocale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(iLocale);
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

  /**
   * @deprecated use getCode()
   */
  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale iLocale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(iLocale);
  }

  public static DataGenStatusType getTypeKey(String code) {
    return (DataGenStatusType) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean includeRetired) or the type safe version getAllTypeKeys()
   */
  @Deprecated
  public static DataGenStatusType[] getTypeKeys() {
    // Includes retired keys; toArray with a zero-length array lets the list allocate one of the
    // right size, so three keys give a three-element array.
    return TYPE.get().getTypeKeys(true).toArray(new DataGenStatusType[0]);
  }

  public static List<DataGenStatusType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public DataGenStatusType getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey typeKey) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(typeKey);
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  /**
   * Returns the display name, not the code, so pass getCode(), not this string, to get(String)
   * when looking a key up again.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Rejects a stream holding a raw instance with InvalidObjectException; instances must travel as
   * the proxy produced by writeReplace.
   */
  private void readObject(ObjectInputStream s) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Java serialization writes this TypeKeySerializationProxy in place of the instance, so the
   * manager field is never written out.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
