/*
 * Defines a type key for bin data types with two fixed codes, Boolean and Typekey, exposed as
 * constants. Each instance holds a TypeKeyImplManager created from its code. Apart from reading
 * the code, every query is forwarded to the implementation the manager returns. Static methods
 * resolve codes and key lists through the TYPE reference to the DateBinDataType type list. The
 * static block registers a friend accessor used by platform code, and serialization substitutes a
 * proxy for the instance.
 */
package typekey;

import com.elnovio._generated.typekey.DateBinDataTypeInternalAccess;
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
public class DateBinDataType implements TypeKey {
  /**
   * Both constants pass through the private constructor during class initialization, before the
   * static block runs.
   */
  public static final DateBinDataType TC_BOOLEAN = new DateBinDataType("Boolean");
  public static final DateBinDataType TC_TYPEKEY = new DateBinDataType("Typekey");

  /**
   * Resolved again by TYPE.get() in each static lookup below.
   */
  public static final TypeListTypeReference<DateBinDataType> TYPE =
      new TypeListIntrinsicTypeCache("DateBinDataType");

  /**
   * Set once in the constructor; it is the source of the code and of every delegated answer.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private DateBinDataType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // Registers creation, reset and internal access for this class; clearCache maps to
    // resetTypeKeyImpl on the instance's manager.
    DateBinDataTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DateBinDataType>() {
      public void clearCache(DateBinDataType dateBinDataType) {
        dateBinDataType._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(DateBinDataType dateBinDataType) {
        return  dateBinDataType._typeKeyImplManager.getTypeKeyImpl();
      }

      public DateBinDataType newInstance(String code) {
        return new DateBinDataType(code);
      }
    });
  }

  /**
   * Delegates to the implementation, so the sort order is not the alphabetical order of the code
   * strings.
   */
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public DateBinDataType get() {
    return this;
  }

  public static DateBinDataType get(String code) {
    return (DateBinDataType) TYPE.get().getTypeKey(code);
  }

  /**
   * Always includes retired keys, like getTypeKeys(true).
   */
  public static List<DateBinDataType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Comes straight from the manager, so "Boolean" for TC_BOOLEAN does not depend on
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

  /**
   * Identical to get(String): one lookup on the type list, then a cast to this class.
   */
  public static DateBinDataType getTypeKey(String code) {
    return (DateBinDataType) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean includeRetired) or the type safe version getAllTypeKeys()
   */
  @Deprecated
  public static DateBinDataType[] getTypeKeys() {
    // The list with retired keys is copied into a new array sized by toArray.
    return TYPE.get().getTypeKeys(true).toArray(new DateBinDataType[0]);
  }

  /**
   * With false, retired keys are left out of the returned list.
   */
  public static List<DateBinDataType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public DateBinDataType getValue() {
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
   * Gives the display name, which can differ from the code used by get(String).
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Refuses direct deserialization; only the proxy form is accepted.
   */
  private void readObject(ObjectInputStream s) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Substitutes TypeKeySerializationProxy for this object when it is serialized.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
