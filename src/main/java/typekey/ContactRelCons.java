/*
 * Models the ContactRelCons typelist as a class whose objects are its values. The one constant,
 * TC_EXCLUSIVE, is built when the class loads, and the friend accessor registered in the static
 * block lets the generated internal-access class create further instances from a code. Each
 * instance keeps its code in a TypeKeyImplManager and passes most TypeKey queries to the object
 * returned by getTypeKeyImpl(). Static lookups go through TYPE.get(), and Java serialization is
 * routed through TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.ContactRelConsInternalAccess;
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
public class ContactRelCons implements TypeKey {

  /**
   * This is the only per-instance state: every delegating accessor, and the friend accessor's
   * clearCache and getInternalInterface, reach their data through it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Java runs static initializers in textual order, so this instance exists before TYPE is
   * assigned and before the static block registers the friend accessor.
   */
  public static final ContactRelCons TC_EXCLUSIVE = new ContactRelCons("exclusive");

  /**
   * Typed handle to the ContactRelCons typelist. Each static lookup calls TYPE.get() afresh rather
   * than keeping the result.
   */
  public static final TypeListTypeReference<ContactRelCons> TYPE = new TypeListIntrinsicTypeCache<ContactRelCons>("ContactRelCons");

  /**
   * Private, so instances come only from the constants declared here or from the friend accessor's
   * newInstance.
   */
  private ContactRelCons(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  static {
    // Grants the generated access class three hooks: building an instance through the private
    // constructor, resetting an instance's manager, and reaching the TypeKeyInternal that the
    // public methods delegate to.
    ContactRelConsInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ContactRelCons>() {
      @Override
      public ContactRelCons newInstance(String code) {
        return new ContactRelCons(code);
      }

      @Override
      public void clearCache(ContactRelCons typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(ContactRelCons typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }
    });
  }

  @Override
  public int compareTo(TypeKey other) {
    // The order is decided by the resolved TypeKeyInternal, not by this class, so comparison with
    // any other TypeKey follows that object's rules.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(other);
  }

  @Deprecated
  public ContactRelCons get() {
    return this;
  }

  public static ContactRelCons get(String code) {
    // Same lookup as getTypeKey(String). The cast throws ClassCastException if the typelist
    // returns a key of another class.
    return (ContactRelCons) TYPE.get().getTypeKey(code);
  }

  public static List<ContactRelCons> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }

  @Override
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  @Override
  public String getCode() {
    // Unlike the other accessors, the code is read from the manager itself and not through
    // getTypeKeyImpl().
    return _typeKeyImplManager.getCode();
  }

  @Override
  public String getDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  @Override
  public String getDescription(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription(lang);
  }

  @Override
  public String getDisplayName() {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  @Override
  public String getDisplayName(ILocale lang) {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(lang);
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

  @Deprecated
  @Override
  public String getName() {
    return _typeKeyImplManager.getTypeKeyImpl().getName();
  }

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

  public static ContactRelCons getTypeKey(String code) {
    return (ContactRelCons) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static ContactRelCons[] getTypeKeys() {
    // Includes retired keys. Passing a zero-length array makes toArray allocate a new array of the
    // exact size.
    return TYPE.get().getTypeKeys(true).toArray(new ContactRelCons[0]);
  }

  public static List<ContactRelCons> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  @Override
  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  @Override
  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  @Override
  public ContactRelCons getValue() {
    return this;
  }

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

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Refuses this class's own serialized form, so a stream must carry the proxy that writeReplace
    // produces.
    throw new InvalidObjectException("Proxy required");
  }

  @Override
  public String toString() {
    // Returns the display name, not the code, so use getCode() for a value that will later be
    // passed to get(String).
    return getDisplayName();
  }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
