/*
 * Makes each value of the OfficialID type list a Java object that holds almost no data of its own.
 * Each instance keeps only a TypeKeyImplManager built from its code, and most getters ask that
 * manager for the implementation object through getTypeKeyImpl() and hand the call to it. Static
 * lookups begin from the shared TYPE reference and cast what the type list returns to this class.
 * Serialization writes a proxy in place of the instance and refuses direct reads. A static block
 * registers hooks that let other code create instances, reach the implementation or reset the
 * manager.
 */
package typekey;

import com.elnovio._generated.typekey.OfficialIDInternalAccess;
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
public class OfficialID implements TypeKey
{
  /**
   * Every static lookup below starts from TYPE.get(), so the type list is asked for keys at call
   * time rather than held in fields here.
   */
  public static final TypeListTypeReference<OfficialID> TYPE = new TypeListIntrinsicTypeCache<>("OfficialID");

  /**
   * Built from its code alone, so its names, ordering and flags come from the manager like any
   * other instance's.
   */
  public static final OfficialID TC_OFFICIALID = new OfficialID("OfficialID");
  
  /**
   * Passes true, so retired keys are included, the same as getTypeKeys(true).
   */
  public static List<OfficialID> getAllTypeKeys() {
    return TYPE.get().getTypeKeys( true );
  }  

  /**
   * The only per-instance state, set once in the constructor and shared by every getter and by the
   * friend hooks below.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * A stream that carries an OfficialID itself always fails here, because instances are meant to
   * travel as the proxy made by writeReplace.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Java serialization writes this proxy in place of the instance.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }

  /**
   * Private, so new instances come only from the constant above and the friend accessor's
   * newInstance. Passing this ties the manager to this key.
   */
  private OfficialID(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * The implementation object decides the order, so it does not come from comparing code strings
   * here.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public OfficialID get() {
    return this;
  }

  /**
   * Same lookup as getTypeKey(String), cast to this class.
   */
  public static OfficialID get(String code) {
    return (OfficialID) TYPE.get().getTypeKey(code);
  }

  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Unlike the other getters, reads the code straight from the manager without calling
   * getTypeKeyImpl.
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

  /**
   * Kept only as an alias that returns getEntityType().
   */
  @Deprecated
  public IEntityType getEntityIntrinsicType() {
    return getEntityType();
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

  public static OfficialID getTypeKey(String code) {
    return (OfficialID) TYPE.get().getTypeKey(code);
  }

  /**
   * Includes retired keys and copies the list into an array of exactly its size.
   */
  @Deprecated
  public static OfficialID[] getTypeKeys() {
    List<OfficialID> typekeys = TYPE.get().getTypeKeys(true);
    return typekeys.toArray(new OfficialID[typekeys.size()]);
  }

  /**
   * The flag goes to the type list unchanged.
   */
  public static List<OfficialID> getTypeKeys(boolean includeRetired)
  {
    return TYPE.get().getTypeKeys(includeRetired); }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public OfficialID getValue() {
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
   * Prints the display name rather than the code.
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Runs once when the class is initialized, after the constant above has been built.
   */
  static
  {
    OfficialIDInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<OfficialID>()
    {
      // Calls resetTypeKeyImpl on the manager, so the next getter fetches the implementation
      // through getTypeKeyImpl again.
      public void clearCache(OfficialID t)
      {
        t._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(OfficialID t)
      {
        return t._typeKeyImplManager.getTypeKeyImpl();
      }

      // The only way code outside this class reaches the private constructor.
      public OfficialID newInstance(String code)
      {
        return new OfficialID(code);
      }
    });
  }
}
