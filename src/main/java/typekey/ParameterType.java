/*
 * Gives each value of the ParameterType type list a Java identity while delegating its behaviour.
 * An instance stores only a TypeKeyImplManager made from its code. Most instance methods forward
 * to the implementation the manager returns from getTypeKeyImpl(), while getCode reads from the
 * manager directly. Static lookups resolve through TYPE and cast the results to this class.
 * Serialization goes through a proxy, and a static block installs hooks used by code outside the
 * class.
 */
package typekey;

import com.elnovio._generated.typekey.ParameterTypeInternalAccess;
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

@ExtendedType()
public class ParameterType implements TypeKey
{
  /**
   * Reference to the type list named "ParameterType". Each static lookup here calls TYPE.get()
   * before asking for keys.
   */
  public static final TypeListTypeReference<ParameterType> TYPE = new TypeListIntrinsicTypeCache<>("ParameterType");

  /**
   * The five constants differ only in the code string passed to the constructor, and everything
   * else about them is fetched through their managers.
   */
  public static final ParameterType TC_BOOLEAN = new ParameterType("Boolean");

  public static final ParameterType TC_DATETIME = new ParameterType("Datetime");

  public static final ParameterType TC_INTEGER = new ParameterType("Integer");

  public static final ParameterType TC_LONGTEXT = new ParameterType("LongText");

  public static final ParameterType TC_STRING = new ParameterType("String");
  
  /**
   * Always includes retired keys because it passes true.
   */
  public static List<ParameterType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }  

  /**
   * Assigned once per instance. The friend hooks reach into it directly to fetch or reset the
   * implementation.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Deserializing a ParameterType directly is rejected with InvalidObjectException, so instances
   * must be restored through the proxy.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Called by Java serialization to substitute the proxy for this object in the stream.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }

  /**
   * Private, so the only instances are the five constants and those made by the friend accessor's
   * newInstance.
   */
  private ParameterType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Delegates ordering to the implementation.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  /**
   * Returns this unchanged, exactly as getValue does.
   */
  @Deprecated
  public ParameterType get() {
    return this;
  }

  /**
   * Equivalent to getTypeKey(String): asks the type list by code and casts to ParameterType.
   */
  public static ParameterType get(String code) {
    return (ParameterType) TYPE.get().getTypeKey(code);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Reads the code from the manager itself, the one getter that skips getTypeKeyImpl.
   */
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

  public static ParameterType getTypeKey(String code) {
    return (ParameterType) TYPE.get().getTypeKey(code);
  }

  /**
   * Fetches all keys including retired ones and copies them into an array sized to the list.
   */
  @Deprecated
  public static ParameterType[] getTypeKeys() {
    List<ParameterType> typekeys = TYPE.get().getTypeKeys(true);
    return typekeys.toArray(new ParameterType[typekeys.size()]);
  }

  /**
   * Passes includeRetired through to the type list as given.
   */
  public static List<ParameterType> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired); }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public ParameterType getValue() {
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
   * String form is the display name, not the code.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Executed once at class initialization, after the constants above exist.
   */
  static
  {
    ParameterTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ParameterType>()
    {
      // Resets the manager's implementation, so later getters obtain a fresh one through
      // getTypeKeyImpl.
      public void clearCache(ParameterType t)
      {
        t._typeKeyImplManager.resetTypeKeyImpl();
      }

      // Hands out the same implementation object the public getters forward to.
      public TypeKeyInternal getInternalInterface(ParameterType t)
      {
        return t._typeKeyImplManager.getTypeKeyImpl();
      }

      // Gives code outside this class a way to create instances through the private constructor.
      public ParameterType newInstance(String code)
      {
        return new ParameterType(code);
      }
    });
  }
}
