/*
 * Defines a typelist key type with two constants, FromList and FromSearch. Each instance holds
 * only a TypeKeyImplManager and forwards almost every instance query to the implementation object
 * that manager returns. Static lookups go the other way, through the TYPE reference to the loaded
 * typelist, which finds keys by code or lists them all. A static block registers a friend accessor
 * so framework code can build instances, reach the internal implementation or reset it. Because no
 * method keeps that implementation in a field, a reset is seen on the next call, and serialization
 * always goes through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.AssignmentSelectionTypeInternalAccess;
import com.elnovio.commons.entity.type2.TypeKeyInternal;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImplManager;
import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;

import gw.entity.IEntityType;
import gw.entity.ITypeList;
import gw.entity.TypeKey;
import gw.i18n.ILocale;
import gw.internal.gosu.parser.ExtendedType;
import gw.pl.persistence.type.TypeListTypeReference;

@ExtendedType
public class AssignmentSelectionType implements TypeKey {
  /**
   * The only per-instance state; it is built from the code in the constructor and is final, so a
   * key never changes its code, though the implementation it hands out can be reset.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * The constants are initialized in textual order before TYPE below, so the constructor must not
   * depend on TYPE; it only passes the code on.
   */
  public static final AssignmentSelectionType TC_FROMLIST = new AssignmentSelectionType("FromList");
  public static final AssignmentSelectionType TC_FROMSEARCH = new AssignmentSelectionType("FromSearch");

  private AssignmentSelectionType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey other) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  /**
   * @deprecated Use "this" instead.
   */
  @Deprecated
  public AssignmentSelectionType get() {
    return this;
  }
  public static final TypeListTypeReference<AssignmentSelectionType> TYPE = new TypeListIntrinsicTypeCache<AssignmentSelectionType>("AssignmentSelectionType");

  public static AssignmentSelectionType get(String code) {
    // Same lookup as getTypeKey; the cast assumes the typelist named AssignmentSelectionType holds
    // only instances of this class.
    return (AssignmentSelectionType) TYPE.get().getTypeKey(code);
  }
  public static java.util.List<AssignmentSelectionType> getAllTypeKeys() {
    // Passes true, so retired codes are included, which matches the deprecated getTypeKeys().
    return TYPE.get().getTypeKeys(true);
  }
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  public String getCode() {
    // Unlike the other accessors, the code comes straight from the manager and not from
    // getTypeKeyImpl().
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
  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }
  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }
  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }
  public static AssignmentSelectionType getTypeKey(String code) {
    return (AssignmentSelectionType) TYPE.get().getTypeKey(code);
  }
  /**
   * @deprecated Use getTypeKeys(includeRetired) instead. It allows you to specify
   * if retired codes should be included in the list or not.
   */
  @Deprecated
  public static AssignmentSelectionType[] getTypeKeys() {
    // toArray with a zero-length array makes the list allocate a correctly typed array of its own
    // size.
    return TYPE.get().getTypeKeys(true).toArray(new AssignmentSelectionType[0]);
  }
  public static java.util.List<AssignmentSelectionType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  public AssignmentSelectionType getValue() {
    return this;
  }
  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }
  @Override
  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }
  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }



  // Disallow deserialization. 
  private Object readObject(java.io.ObjectInputStream in) throws java.io.InvalidObjectException {
    // A stream that carries this class directly is rejected; the only serialized form this class
    // writes is the proxy from writeReplace.
    throw new java.io.InvalidObjectException("Proxy required");
  }

  // Serialization proxy support: write out a TypeKeySerializationProxy as a stand-in for 
  // this instance.
  private Object writeReplace() {
    return new com.elnovio.commons.typelist.TypeKeySerializationProxy(this);
  }

  // *************** Begin of FRIEND ACCESS implementation *******************
  // Allow code in other private areas to access members of this object.
  static {
    AssignmentSelectionTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<AssignmentSelectionType>()
    {
      public AssignmentSelectionType newInstance(String code) {
        // Gives framework code access to the private constructor, which is otherwise reachable
        // only from the TC_ constant initializers.
        return new AssignmentSelectionType(code);
      }

      @Override
      public TypeKeyInternal getInternalInterface(AssignmentSelectionType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public void clearCache(AssignmentSelectionType typeKey) {
        // Drops the implementation held by the manager; each delegating method calls
        // getTypeKeyImpl() afresh, so the next call sees the change.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
    });
  }
  // *************** End of FRIEND ACCESS implementation *********************

  @Override
  public String toString() {
    // Returns the display name, not the code, so toString output should not be passed to
    // get(String).
    return this.getDisplayName();
  }
} // typekey.AssignmentSelectionType
