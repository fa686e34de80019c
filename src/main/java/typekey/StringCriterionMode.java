/*
 * Represents one code of the StringCriterionMode type list and answers metadata queries, such as
 * display names, descriptions, ordering, categories and retired status, by delegating to a
 * TypeKeyImplManager owned by each instance. Three keys exist as constants, and any code can be
 * looked up statically through TYPE. A friend accessor, registered in the static block, gives
 * outside code the private constructor and access to each key's implementation. Serialization
 * replaces the object with a proxy and refuses to read one written directly.
 */
package typekey;

import com.elnovio._generated.typekey.StringCriterionModeInternalAccess;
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
public class StringCriterionMode implements TypeKey {
  /**
   * These constants are built by direct constructor calls while the static fields initialize. Java
   * runs static initializers in text order, so all three exist before TYPE is assigned and before
   * the static block registers the friend accessor.
   */
  public final static StringCriterionMode TC_CONTAINS = new StringCriterionMode("Contains");
  public final static StringCriterionMode TC_EQUALS = new StringCriterionMode("Equals");
  public final static StringCriterionMode TC_STARTSWITH = new StringCriterionMode("StartsWith");
  /**
   * Static lookups resolve through TYPE.get(); it is assigned after the three constants, so
   * nothing in their construction can rely on it.
   */
  public final static TypeListTypeReference<StringCriterionMode> TYPE = new TypeListIntrinsicTypeCache<>("StringCriterionMode");

  /**
   * One manager per instance, made from this object and its code; every instance getter except get
   * and getValue goes through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private StringCriterionMode(String value) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, value);
  }

  public int compareTo(TypeKey other) {
    // Delegated to the implementation, so how the modes sort is defined there.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public StringCriterionMode get() { return this; }

  public static StringCriterionMode get(String code) {
    // Same as getTypeKey(code): asks the type list for the code and casts the result to
    // StringCriterionMode.
    return (StringCriterionMode) TYPE.get().getTypeKey(code);
  }

  public static List<StringCriterionMode> getAllTypeKeys() {
    // Retired keys are included because true is passed through.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // The code comes from the manager directly, not from getTypeKeyImpl, unlike the other instance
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

  public static StringCriterionMode getTypeKey(String code) {
    return (StringCriterionMode) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static StringCriterionMode[] getTypeKeys() {
    // Returns every key, retired ones included, as an array; toArray with a zero-length array
    // allocates one of the right size, so a list of three modes gives three elements.
    return TYPE.get().getTypeKeys(true).toArray(new StringCriterionMode[0]);
  }

  public static List<StringCriterionMode> getTypeKeys(boolean includeRetired) {
    // Filtering of retired keys is left to the type list, based on includeRetired.
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public StringCriterionMode getValue() { return this; }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Reading a StringCriterionMode from its own serialized fields always throws; writeReplace
    // keeps such fields from being written.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // Prints the display name, not the code, so the output is not a reliable argument for
    // get(code).
    return getDisplayName();
  }

  private Object writeReplace() {
    // Causes a TypeKeySerializationProxy for this key to be written in place of the object.
    return new TypeKeySerializationProxy(this);
  }

  static {
    // Executes at class initialization, after the constants and TYPE, and supplies hooks to reset
    // a key's implementation, expose it as TypeKeyInternal, and create new instances from a code.
    StringCriterionModeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<StringCriterionMode>() {
      public void clearCache(StringCriterionMode typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(StringCriterionMode typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public StringCriterionMode newInstance(String code) {
        return new StringCriterionMode(code);
      }
    });
  }
}
