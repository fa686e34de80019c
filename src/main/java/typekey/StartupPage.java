/*
 * Represents one code of the StartupPage type list as an object, and forwards every metadata query
 * (names, descriptions, ordering, categories, retirement) to a TypeKeyImplManager built for that
 * code. Static lookups go through the shared TYPE reference to the list. Instances come only from
 * the private constructor, which outside code reaches through the friend accessor registered when
 * the class initializes. Java serialization never writes the object itself: writeReplace
 * substitutes a proxy, and readObject refuses a direct copy.
 */
package typekey;

import com.elnovio._generated.typekey.StartupPageInternalAccess;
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
public class StartupPage implements TypeKey {
  /**
   * Every static lookup below calls TYPE.get() and returns or casts what that list holds.
   */
  public final static TypeListTypeReference<StartupPage> TYPE = new TypeListIntrinsicTypeCache<>("StartupPage");

  /**
   * Each instance owns one manager, created with this object and its code; all instance methods
   * except get and getValue read through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private StartupPage(String value) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, value);
  }

  public int compareTo(TypeKey other) {
    // Ordering is decided entirely by the implementation object; this class adds no rule and does
    // no type check on other.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public StartupPage get() { return this; }

  public static StartupPage get(String code) {
    // Identical to getTypeKey(code); the cast assumes the StartupPage list holds only StartupPage
    // keys.
    return (StartupPage) TYPE.get().getTypeKey(code);
  }

  public static List<StartupPage> getAllTypeKeys() {
    // Passes true, so retired keys are included, giving the same list as getTypeKeys(true).
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // Unlike the metadata getters, the code is read from the manager directly rather than through
    // getTypeKeyImpl.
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

  public static StartupPage getTypeKey(String code) {
    return (StartupPage) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static StartupPage[] getTypeKeys() {
    // Copies the full list, retired keys included, into an array that toArray sizes to match, so
    // three keys give a three-element array.
    return TYPE.get().getTypeKeys(true).toArray(new StartupPage[0]);
  }

  public static List<StartupPage> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public StartupPage getValue() { return this; }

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
   * Deserializing a StartupPage from its own fields always fails, and writeReplace keeps those
   * fields from being written.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Returns the display name, not getCode, so feeding toString output to get(code) only works
   * where the two agree.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Serialization writes a TypeKeySerializationProxy built from this key in place of the object.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }

  static {
    // Runs once at class initialization and gives the friend accessor three hooks: reset the
    // manager's implementation, expose it as TypeKeyInternal, and reach the private constructor.
    StartupPageInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<StartupPage>() {
      public void clearCache(StartupPage typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(StartupPage typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public StartupPage newInstance(String code) {
        return new StartupPage(code);
      }
    });
  }
}
