/*
 * Represents one code of the PurgeType typelist as a Java object. Each instance owns a
 * TypeKeyImplManager built from its code, and every instance method except getCode, get() and
 * getValue() forwards, directly or through getDisplayName(), to the implementation that manager
 * returns from getTypeKeyImpl(). Static lookups go through TYPE, which maps codes to instances.
 * The static block gives other code a way to create instances, reset their manager and reach the
 * internal interface. When serialized, each instance is replaced by a TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.PurgeTypeInternalAccess;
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
public class PurgeType implements TypeKey {
  /**
   * Built during class initialization, before TYPE and the static block, because static
   * initializers run in textual order.
   */
  public static final PurgeType TC_UNKNOWN = new PurgeType("Unknown");

  /**
   * Shared handle to the PurgeType typelist; every static lookup calls TYPE.get() afresh instead
   * of keeping the result.
   */
  public static final TypeListTypeReference<PurgeType> TYPE = new TypeListIntrinsicTypeCache<>("PurgeType");

  static {
    // Runs once, when the class initializes. It registers the only path outside this class to the
    // private constructor, plus a way to reset an instance's manager and to fetch its
    // TypeKeyInternal.
    PurgeTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<PurgeType>() {
      public PurgeType newInstance(String code) {
        return new PurgeType(code);
      }
      public void clearCache(PurgeType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }
      public TypeKeyInternal getInternalInterface(PurgeType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

    });
  }

  /**
   * Holds the code and supplies the implementation the getters delegate to; it is final, so an
   * instance never changes manager.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private PurgeType(final String code) {
    // The manager receives this instance as well as the code; getCode() later reads that code back
    // from it.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(final TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  /**
   * Returns the same instance, as getValue() does.
   */
  @Deprecated
  public PurgeType get() {
    return this;
  }

  /**
   * Finds the instance for a code in the typelist and casts it; behaves the same as
   * getTypeKey(String). The result for an unknown code is whatever the typelist's getTypeKey
   * returns.
   */
  public static PurgeType get(final String code) {
    return (PurgeType) TYPE.get().getTypeKey(code);
  }

  /**
   * Includes retired codes, so it gives the same result as getTypeKeys(true).
   */
  public static List<PurgeType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Reads the code from the manager itself instead of going through getTypeKeyImpl().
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

  public static PurgeType getTypeKey(final String code) {
    return (PurgeType) TYPE.get().getTypeKey(code);
  }

  /**
   * Array form of getTypeKeys(true). Passing a zero-length array lets toArray size the result, so
   * three codes give a three-element array.
   */
  @Deprecated
  public static PurgeType[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new PurgeType[0]);
  }

  public static List<PurgeType> getTypeKeys(final boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public PurgeType getValue() {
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
   * Always throws. The only serialized form this class produces is the proxy from writeReplace.
   */
  private Object readObject(final ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Text comes from getDisplayName(), not from the code, so it changes with the typelist's display
   * data.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Java serialization writes the returned proxy in place of this instance.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy( this );
  }
}
