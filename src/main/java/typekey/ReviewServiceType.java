/*
 * Defines a type-key class for the typelist named "ReviewServiceType", with one instance held as a
 * constant and the rest found by code through the shared TYPE reference. Each instance stores only
 * a manager made from its code, and the instance getters, comparison and category checks forward
 * to the impl that manager hands back. A static block registers a friend accessor that can read
 * that impl, make an instance from a code and reset the impl. Writing an instance with Java
 * serialization substitutes a proxy, and reading one directly is rejected.
 */
package typekey;

import com.elnovio._generated.typekey.ReviewServiceTypeInternalAccess;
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
import java.util.List;

@ExtendedType
public class ReviewServiceType implements TypeKey {
  /**
   * Built during static initialization in text order, before TYPE is assigned and before the
   * accessor is registered, so neither exists while this constructor runs.
   */
  public static final ReviewServiceType TC_OTHER = new ReviewServiceType("other");

  /**
   * Static lookups call TYPE.get() each time and use whatever typelist it returns.
   */
  public static final TypeListTypeReference<ReviewServiceType> TYPE = new TypeListIntrinsicTypeCache<ReviewServiceType>("ReviewServiceType");

  /**
   * Sole per-instance state, assigned once from the code; clearCache can reset its impl, so each
   * method asks for the impl afresh.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // The constructor is private, so apart from TC_OTHER, instances come only from newInstance in
    // this accessor.
    ReviewServiceTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ReviewServiceType>() {
        public TypeKeyInternal getInternalInterface(ReviewServiceType typeKey) {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
        }

        public ReviewServiceType newInstance(String code) {
            return new ReviewServiceType(code);
        }

        public void clearCache(ReviewServiceType typeKey) {
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
        }
    });
  }

  private ReviewServiceType(String code) {
    // The code lives in the manager rather than in a field here; getCode reads it back from the
    // manager.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    // The impl decides the order; this class does not compare codes itself.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public ReviewServiceType get() {
    // Returns this instance unchanged, like getValue.
    return this;
  }

  public static ReviewServiceType get(String code) {
    // Identical to getTypeKey(String); a key of another class from the typelist would fail the
    // cast with ClassCastException.
    return (ReviewServiceType) TYPE.get().getTypeKey(code);
  }

  public static List<ReviewServiceType> getAllTypeKeys() {
    // Includes retired keys by passing true, the same as getTypeKeys(true).
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // Reads from the manager directly, not from the impl that clearCache resets, unlike the other
    // getters.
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

  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static ReviewServiceType getTypeKey(String code) {
    return (ReviewServiceType) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ReviewServiceType[] getTypeKeys() {
    // The empty array only sets the element type; toArray makes a new array sized to the list,
    // retired keys included.
    return TYPE.get().getTypeKeys(true).toArray(new ReviewServiceType[0]);
  }

  public static List<ReviewServiceType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public ReviewServiceType getValue() {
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

  private Object readObject(java.io.ObjectInputStream in) throws InvalidObjectException {
    // Java serialization invokes this when reading an instance; throwing here means instances come
    // back only through the proxy from writeReplace.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // Returns the display name, not the code; call getCode when the code itself is needed.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Java serialization stores this proxy in the stream instead of the instance.
    return new TypeKeySerializationProxy(this);
  }
}
