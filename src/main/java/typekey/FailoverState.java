/*
 * Models one typelist value as a key object whose data, apart from its code, is read on demand
 * from a per-instance TypeKeyImplManager. Four named constants are built when the class loads, and
 * TYPE serves the static lookups by code and the full listings. The static block gives
 * FailoverStateInternalAccess a TypeKeyFriendAccess that can reset or fetch an instance's
 * implementation and create instances through the private constructor. Serialization writes a
 * TypeKeySerializationProxy in place of each instance.
 */
package typekey;

import com.elnovio._generated.typekey.FailoverStateInternalAccess;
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
public class FailoverState implements TypeKey
{
  /**
   * Java runs static initializers in textual order, so these constants are built before TYPE is
   * assigned and before the accessor below is registered.
   */
  public static final FailoverState TC_FAILED = new FailoverState("Failed");
  public static final FailoverState TC_INPROGRESS = new FailoverState("InProgress");
  public static final FailoverState TC_NOTSTARTED = new FailoverState("NotStarted");
  public static final FailoverState TC_POSTPONED = new FailoverState("Postponed");

  /**
   * Each static lookup goes through TYPE.get(), so resolving a code to an instance is left to this
   * cache, built with the list name "FailoverState".
   */
  public static final TypeListTypeReference<FailoverState> TYPE = new TypeListIntrinsicTypeCache<FailoverState> ("FailoverState");

  /**
   * Assigned once in the constructor; every delegating getter except getCode asks it for
   * getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // clearCache resets the instance's manager, and getInternalInterface returns the same object
    // the getters delegate to; newInstance is the only route to the private constructor from
    // outside this class.
    FailoverStateInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<FailoverState>()
    {
      public void clearCache(FailoverState typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(FailoverState typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public FailoverState newInstance(String code)
      {
        return new FailoverState(code);
      }
    });
  }

  private FailoverState(String code)
  {
    // The manager receives both this instance and its code, and getCode later reads the code back
    // from it.
    _typeKeyImplManager = TypeKeyImplManager.<FailoverState>newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public FailoverState get() {
    return (FailoverState) this;
  }

  public static FailoverState get(String code) {
    // Same lookup as getTypeKey(String).
    return TYPE.get().getTypeKey (code);
  }

  public static List<FailoverState> getAllTypeKeys()
  {
    // Passes true for includeRetired, so retired keys are part of the result.
    return TYPE.get().getTypeKeys (true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // The code comes straight from the manager, not through getTypeKeyImpl(), unlike the other
    // getters.
    return _typeKeyImplManager.getCode();
  }

  public String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale)
  {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static FailoverState getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static FailoverState[] getTypeKeys()
  {
    // Copies the list with retired keys into a new array; given a zero-length array, toArray
    // allocates one of the right size and element type.
    return TYPE.get().getTypeKeys(true).toArray(new FailoverState[0]);
  }

  public static List<FailoverState> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public FailoverState getValue()
  {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired()
  {
    return _typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private Object readObject (ObjectInputStream in)
    throws InvalidObjectException
  {
    // Throws on every call and reads nothing from the stream.
    throw new InvalidObjectException ("Proxy required");
  }

  public String toString() {
    // Shows the display name rather than the code, so logs and string concatenation print the
    // delegated display text.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // Java serialization calls this private writeReplace and writes the returned proxy to the
    // stream instead of this instance.
    return new TypeKeySerializationProxy(this);
  }
}
