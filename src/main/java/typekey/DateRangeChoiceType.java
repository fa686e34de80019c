/*
 * Defines the DateRangeChoiceType type key, which declares no constants. Because the constructor
 * is private, every instance is made by the friend accessor's newInstance registered in the static
 * block. Each instance keeps a TypeKeyImplManager built from its code, and apart from getCode all
 * TypeKey queries are answered by the implementation that manager returns. Static lookups resolve
 * codes and key lists through the TYPE reference to the named type list, and serialization
 * replaces instances with a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.DateRangeChoiceTypeInternalAccess;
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
public class DateRangeChoiceType implements TypeKey {
  /**
   * With no constants declared, this reference is the way to reach existing keys from code,
   * through get, getTypeKey or the list methods.
   */
  public static final TypeListTypeReference<DateRangeChoiceType> TYPE =
      new TypeListIntrinsicTypeCache("DateRangeChoiceType");

  /**
   * Holds the code and gives access to the implementation used by all delegated methods.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Called only from the accessor's newInstance, since no constants or other callers exist in this
   * class.
   */
  private DateRangeChoiceType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // The accessor lets platform code create instances from codes, reset an instance's
    // implementation and read its TypeKeyInternal.
    DateRangeChoiceTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<DateRangeChoiceType>() {
      public void clearCache(DateRangeChoiceType dateRangeChoiceType) {
        dateRangeChoiceType._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(DateRangeChoiceType dateRangeChoiceType) {
        return  dateRangeChoiceType._typeKeyImplManager.getTypeKeyImpl();
      }

      public DateRangeChoiceType newInstance(String code) {
        return new DateRangeChoiceType(code);
      }
    });
  }

  /**
   * Comparison follows the implementation's ordering rather than the code strings.
   */
  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public DateRangeChoiceType get() {
    return this;
  }

  /**
   * Looks the code up in the type list and casts the result to this class; getTypeKey(String)
   * performs the same steps.
   */
  public static DateRangeChoiceType get(String code) {
    return (DateRangeChoiceType) TYPE.get().getTypeKey(code);
  }

  /**
   * Passes true, so retired keys are in the list.
   */
  public static List<DateRangeChoiceType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * The only getter that reads the manager directly instead of going through getTypeKeyImpl.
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

  public static DateRangeChoiceType getTypeKey(String code) {
    return (DateRangeChoiceType) TYPE.get().getTypeKey(code);
  }

  /**
   * @deprecated Use getTypeKeys(boolean includeRetired) or the type safe version getAllTypeKeys()
   */
  @Deprecated
  public static DateRangeChoiceType[] getTypeKeys() {
    // Returns retired keys too; the zero-length array only supplies the element type, and toArray
    // sizes the result.
    return TYPE.get().getTypeKeys(true).toArray(new DateRangeChoiceType[0]);
  }

  /**
   * Passing false leaves retired keys out of the list.
   */
  public static List<DateRangeChoiceType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public DateRangeChoiceType getValue() {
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
   * Shows the display name, so use getCode() rather than this string for lookups.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Stops direct deserialization with InvalidObjectException; streams must carry the proxy.
   */
  private void readObject(ObjectInputStream s) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Serialization writes this proxy in place of the instance and its manager.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
