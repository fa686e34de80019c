/*
 * Wraps one code of the State type list as a TypeKey whose queries, such as display names,
 * descriptions, sort order, categories and retired status, are all answered by a per-instance
 * TypeKeyImplManager. The static methods reach the list through TYPE. The static block publishes a
 * friend accessor that can create instances and reset or expose their implementation, since the
 * constructor is private. Serialization goes through a proxy object, and a State written directly
 * is rejected on read.
 */
package typekey;

import com.elnovio._generated.typekey.StateInternalAccess;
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
public class State implements TypeKey {
  /**
   * Shared reference to the State type list; get, getTypeKey, getAllTypeKeys and both getTypeKeys
   * overloads all resolve through TYPE.get().
   */
  public final static TypeListTypeReference<State> TYPE = new TypeListIntrinsicTypeCache<>("State");

  /**
   * Set once in the constructor; the manager holds the code and supplies the implementation that
   * the instance getters delegate to.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private State(String value) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, value);
  }

  public int compareTo(TypeKey other) {
    // The result comes from the implementation's compareTo, so ordering rules live there, not
    // here.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public State get() { return this; }

  public static State get(String code) {
    // Same lookup as getTypeKey(code), cast to State on return.
    return (State) TYPE.get().getTypeKey(code);
  }

  public static List<State> getAllTypeKeys() {
    // Includes retired keys; call getTypeKeys(false) to leave them out.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // Reads the code straight from the manager, without going through getTypeKeyImpl like the
    // other getters.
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

  public static State getTypeKey(String code) {
    return (State) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static State[] getTypeKeys() {
    // Takes the list with retired keys and converts it with a zero-length array, so toArray
    // allocates one of the exact size.
    return TYPE.get().getTypeKeys(true).toArray(new State[0]);
  }

  public static List<State> getTypeKeys(boolean includeRetired) {
    // The includeRetired flag is passed unchanged to the type list, which does the filtering.
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public State getValue() { return this; }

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
    // Always throws, so a stream holding a State's own fields can't produce an instance;
    // writeReplace prevents such streams from being written.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // Gives the display name rather than the code, so the text shown is not what get(code)
    // expects.
    return getDisplayName();
  }

  private Object writeReplace() {
    // Makes serialization emit a TypeKeySerializationProxy for this key instead of the State
    // itself.
    return new TypeKeySerializationProxy(this);
  }

  static {
    // Registers, at class initialization, the hooks through which outside code clears a key's
    // implementation, reads it as TypeKeyInternal, or builds a new State from a code.
    StateInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<State>() {
      public void clearCache(State typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(State typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public State newInstance(String code) {
        return new State(code);
      }
    });
  }
}
