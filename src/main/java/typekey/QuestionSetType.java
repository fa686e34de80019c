/*
 * Wraps each code of the QuestionSetType typelist in an instance whose behaviour comes almost
 * entirely from a per-instance TypeKeyImplManager. No predefined constants exist here, so the
 * private constructor is reached only through the registered accessor's newInstance. Callers look
 * up instances with the static methods, which resolve codes through TYPE. Instance getters forward
 * to getTypeKeyImpl(), and the registered clearCache can reset the manager that feeds them. During
 * serialization a proxy stands in for the instance.
 */
package typekey;

import com.elnovio._generated.typekey.QuestionSetTypeInternalAccess;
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
public class QuestionSetType implements TypeKey {
  /**
   * Typelist handle named "QuestionSetType"; the static lookups resolve it on every call.
   */
  public static final TypeListTypeReference<QuestionSetType> TYPE = new TypeListIntrinsicTypeCache<>("QuestionSetType");

  static {
    // Gives outside code three operations: building an instance from a code, resetting its
    // manager, and getting its internal interface.
    QuestionSetTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<QuestionSetType>() {
      public QuestionSetType newInstance(String code) {
        return new QuestionSetType(code);
      }
      public void clearCache(QuestionSetType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      public TypeKeyInternal getInternalInterface(QuestionSetType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

    });
  }

  /**
   * Stores the code; every forwarding getter depends on its getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private QuestionSetType(final String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Ordering comes entirely from the implementation, so sorting these keys follows whatever it
   * defines.
   */
  public int compareTo(final TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public QuestionSetType get() {
    return this;
  }

  /**
   * Resolves the code through the typelist and casts it to this class; this is the same as
   * getTypeKey(String).
   */
  public static QuestionSetType get(final String code) {
    return (QuestionSetType) TYPE.get().getTypeKey(code);
  }

  /**
   * Retired codes are included; this equals getTypeKeys(true).
   */
  public static List<QuestionSetType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * The code comes straight from the manager, without looking up the implementation.
   */
  public String getCode() {
    return _typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }

  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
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

  public int getSortOrder(final ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
  }

  public static QuestionSetType getTypeKey(final String code) {
    return (QuestionSetType) TYPE.get().getTypeKey(code);
  }

  /**
   * Returns the list from getTypeKeys(true) as an array. A zero-length template makes toArray
   * allocate an array of exactly the list's size.
   */
  @Deprecated
  public static QuestionSetType[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new QuestionSetType[0]);
  }

  /**
   * With false, retired codes are left out; with true, it matches getAllTypeKeys().
   */
  public static List<QuestionSetType> getTypeKeys(final boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  /**
   * Returns this same instance, like the deprecated get().
   */
  public QuestionSetType getValue() {
    return this;
  }

  public boolean hasCategory(final TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  /**
   * Throws on every call. Instances leave a stream only as the proxy built in writeReplace.
   */
  private Object readObject(final ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    return getDisplayName();
  }

  /**
   * Serialization hook that substitutes a TypeKeySerializationProxy for this instance.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy( this );
  }
}
