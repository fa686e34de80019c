/*
 * Defines the three assignment search type keys as singleton constants. Each constant is made from
 * a code string and wraps a TypeKeyImplManager. Instance methods ask that manager for its
 * implementation object and return its answers, except getCode, which asks the manager directly.
 * The TYPE cache resolves the "AssignmentSearchType" type list, and the static get, getTypeKey and
 * getTypeKeys methods use it to find a key by code or to list keys. The static block registers a
 * friend accessor with AssignmentSearchTypeInternalAccess, and serialization is forced through a
 * proxy.
 */
package typekey;

import com.elnovio._generated.typekey.AssignmentSearchTypeInternalAccess;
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
public class AssignmentSearchType implements TypeKey {
  /**
   * Initialized before TYPE and the static block, since Java runs static initializers top to
   * bottom. The code strings here are capitalized, unlike the other lowercase type list codes.
   */
  public static final AssignmentSearchType TC_GROUP = new AssignmentSearchType("Group");
  public static final AssignmentSearchType TC_QUEUE = new AssignmentSearchType("Queue");
  public static final AssignmentSearchType TC_USER = new AssignmentSearchType("User");
  /**
   * Final, so each key keeps the one manager created in its constructor.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  public static final TypeListTypeReference<AssignmentSearchType> TYPE = new TypeListIntrinsicTypeCache<AssignmentSearchType>("AssignmentSearchType");

  /**
   * Passing this lets the manager bind its implementation to this exact key object.
   */
  private AssignmentSearchType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }
  @Deprecated
  public AssignmentSearchType get() {
    return this;
  }
  /**
   * Identical to getTypeKey(String): it looks up the code in the type list reached through TYPE
   * and casts the result.
   */
  public static AssignmentSearchType get(String code) {
    return (AssignmentSearchType) TYPE.get().getTypeKey(code);
  }
  public static List<AssignmentSearchType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }
  public String getCode() {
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
  public @Deprecated String getName() {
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
  public static AssignmentSearchType getTypeKey(String code) {
    return (AssignmentSearchType) TYPE.get().getTypeKey(code);
  }
  /**
   * The list includes retired keys and is copied into a new array sized by toArray.
   */
  public static @Deprecated AssignmentSearchType[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new AssignmentSearchType[0]);
  }
  /**
   * Passes includeRetired straight through. For example, false drops any retired key from the
   * result, while true returns every key the type list holds.
   */
  public static List<AssignmentSearchType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }
  public AssignmentSearchType getValue() {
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
  /**
   * Throws on every call, so only the TypeKeySerializationProxy produced by writeReplace can stand
   * in for this class in a stream.
   */
  private void readObject(ObjectInputStream in)
          throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }
  public String toString() {
    return this.getDisplayName();
  }
  /**
   * Java serialization calls this hook and writes the proxy in place of this key.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
  static {
    // Runs once, after every constant exists. The accessor resets or exposes a key's
    // implementation and can construct a key for a given code through the private constructor.
    AssignmentSearchTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<AssignmentSearchType>() {
      public void clearCache(AssignmentSearchType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(AssignmentSearchType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public AssignmentSearchType newInstance(String code) {
        return new AssignmentSearchType(code);
      }
    });
  }
}
