package typekey;

import com.elnovio._generated.typekey.SynchStateInternalAccess;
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

/**
 * Typelist of synchronization states.
 */
@ExtendedType
public class SynchState implements TypeKey
{
  public static final SynchState TC_SYNCH_SENT = new SynchState("synch_sent");

  public static final SynchState TC_UNSYNCHED = new SynchState("unsynched");

  private final TypeKeyImplManager _typeKeyImplManager;

  //------------------------------------------------------------------------------------------
  //-- Initialization
  //------------------------------------------------------------------------------------------

  static {
    // Static initializers run in textual order, so both constants above are already built when
    // this accessor is registered, and TYPE is assigned only after this block ends.
    SynchStateInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SynchState>() {
      @Override
      public TypeKeyInternal getInternalInterface(SynchState typeKey) {
        // Gives the framework the backing implementation, which holds the data that every instance
        // getter here reads.
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public void clearCache(SynchState typeKey) {
        // Clears the implementation the manager holds, so the next getter call goes back through
        // getTypeKeyImpl().
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public SynchState newInstance(String code) {
        // The only way outside this class to make a new key, since the constructor is private.
        return new SynchState(code);
      }
    });
  }

  /**
   * Constructor for a TypeKey of category SynchState
   */
  private SynchState(String code) {
    // This object is passed to the manager before the final field is assigned, so any call back
    // into this key during newInstance would see a null manager.
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  //------------------------------------------------------------------------------------------
  //-- Instance methods
  //------------------------------------------------------------------------------------------


  /**
   * Compares this TypeKey with the given one.
   */
  @Override
  public int compareTo(TypeKey typekey) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(typekey);
  }

  /**
   * Returns this TypeKey.
   */
  @Deprecated
  public SynchState get() {
    return this;
  }

  //------------------------------------------------------------------------------------------
  //-- Static Methods
  //------------------------------------------------------------------------------------------

  /**
   * Static finder method, to look up a TypeKey based on a string.
   */
  public static SynchState get(String code) {
    // Same lookup as getTypeKey(String); the cast assumes the typelist returns SynchState
    // instances.
    return (SynchState) TYPE.get().getTypeKey(code);
  }

  /**
   * Static accessor method, to return a list of all available TypeKeys of this typelist.
   */
  public static List<SynchState> getAllTypeKeys() {
    // Passes true, so retired entries are included.
    return TYPE.get().getTypeKeys(true);
  }

  /**
   * Declared after the static block, so code run during class initialization before this line sees
   * TYPE as null.
   */
  public static final TypeListTypeReference<SynchState> TYPE =
      new TypeListIntrinsicTypeCache<SynchState>("SynchState");

  //------------------------------------------------------------------------------------------
  //-- TypeKey interface methods
  //------------------------------------------------------------------------------------------

  /**
   * Returns the category TypeKeys of this TypeKey.
   */
  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Returns the code for this TypeKey.
   */
  @Override
  public String getCode() {
    // Reads the code from the manager instead of the looked-up implementation; this is the value
    // the key was built with.
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  @Override
  public IEntityType getEntityType() {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  @Override
  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  @Override
  public String getListName() {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Override
  @Deprecated
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  /**
   * Returns the ordinal index of this TypeKey.
   */
  public int getOrdinal() {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  @Override
  public int getPriority() {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  @Override
  public int getSortOrder(ILocale locale) {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  /**
   * Static finder method, to look up a TypeKey based on a string.
   */
  public static SynchState getTypeKey(String code) {
    return (SynchState) TYPE.get().getTypeKey(code);
  }

  /**
   * Static accessor method, to return an array of all available TypeKeys of this typelist.
   */
  @Deprecated
  public static SynchState[] getTypeKeys() {
    // Retired entries are included, as in getAllTypeKeys().
    return TYPE.get().getTypeKeys(true).toArray(new SynchState[0]);
  }

  /**
   * Static accessor method, to return a list of all available TypeKeys of this typelist.
   */
  public static List<SynchState> getTypeKeys(boolean includeRetiredEntries) {
    return TYPE.get().getTypeKeys(includeRetiredEntries);
  }

  @Override
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  /**
   * Returns this TypeKey.
   */
  @Override
  public SynchState getValue() {
    return this;
  }

  /**
   * Checks if this TypeKey has the given category.
   */
  @Override
  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  @Override
  public boolean isInternal() {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  @Override
  public boolean isRetired() {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  //------------------------------------------------------------------------------------------
  //-- Deserialization
  //------------------------------------------------------------------------------------------

  /**
   * Override of Java deserialization method, to force proxy to be used.
   */
  private void readObject(ObjectInputStream is) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  //------------------------------------------------------------------------------------------
  //-- Other Methods
  //------------------------------------------------------------------------------------------

  /**
   * Override of toString method, to use the display name.
   */
  @Override
  public String toString() {
    // Shows the display name, not the code; use getCode() where the built code is needed.
    return getDisplayName();
  }

  /**
   * Override of Java serialization method, with proxy definition.
   */
  private Object writeReplace() {
    // When serialized, the proxy is written in place of this object, so the manager field is never
    // part of the stream.
    return new TypeKeySerializationProxy(this);
  }

}
