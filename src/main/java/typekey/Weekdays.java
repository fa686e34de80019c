/*
 * Provides the weekday typelist key, with one constant per day. Each key stores only a
 * TypeKeyImplManager built from its code, and its accessors forward to the implementation object
 * that the manager returns. A static block registers a friend accessor, which generated code uses
 * to create instances, fetch the implementation or reset it. Serialization writes a proxy object,
 * and reading this class directly is refused.
 */
package typekey;

import com.elnovio._generated.typekey.WeekdaysInternalAccess;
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
public class Weekdays implements TypeKey {
  /**
   * The constants are declared alphabetically by code, not in calendar order. Comparison and sort
   * order come from the implementation, not from where a constant sits in this list.
   */
  public static final Weekdays TC_FRIDAY = new Weekdays("Friday");
  public static final Weekdays TC_MONDAY = new Weekdays("Monday");
  public static final Weekdays TC_SATURDAY = new Weekdays("Saturday");
  public static final Weekdays TC_SUNDAY = new Weekdays("Sunday");
  public static final Weekdays TC_THURSDAY = new Weekdays("Thursday");
  public static final Weekdays TC_TUESDAY = new Weekdays("Tuesday");
  public static final Weekdays TC_WEDNESDAY = new Weekdays("Wednesday");
  /**
   * Backs the static code lookups and key lists, and is re-read through get() on every call.
   */
  public static final TypeListTypeReference<Weekdays> TYPE = new TypeListIntrinsicTypeCache<Weekdays>("Weekdays");
  /**
   * Holds the code itself, which is why getCode avoids getTypeKeyImpl() while the other accessors
   * use it.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static {
    // Runs after all constant and TYPE initializers above, so generated code that uses this
    // accessor sees a fully initialized class.
    WeekdaysInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<Weekdays>() {
      @Override
      public void clearCache(Weekdays typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      @Override
      public TypeKeyInternal getInternalInterface(Weekdays typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      @Override
      public Weekdays newInstance(String code) {
        // Lets the accessor build a key for any code string through the otherwise private
        // constructor.
        return new Weekdays(code);
      }
    });
  }

  private Weekdays(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  /**
   * Delegates to the implementation, so ordering follows typelist metadata and accepts any TypeKey
   * argument.
   */
  @Override
  public int compareTo(TypeKey  arg0) { return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0); }

  @Deprecated
  public Weekdays get() {
    return this;
  }

  /**
   * Casts the typelist's result to Weekdays. A key of another class causes a ClassCastException,
   * and a null result passes through unchanged.
   */
  public static Weekdays get(String code) {
    return (Weekdays)TYPE.get().getTypeKey(code);
  }

  public static List<Weekdays> getAllTypeKeys() { return TYPE.get().getTypeKeys(true); }

  @Override
  public TypeKey[] getCategories() { return _typeKeyImplManager.getTypeKeyImpl().getCategories(); }

  @Override
  public String getCode() { return _typeKeyImplManager.getCode(); }

  @Override
  public String getDescription() { return _typeKeyImplManager.getTypeKeyImpl().getDescription(); }

  @Override
  public String getDescription(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale); }

  @Override
  public String getDisplayName() { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(); }

  @Override
  public String getDisplayName(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale); }

  @Override
  public IEntityType getEntityType() { return _typeKeyImplManager.getTypeKeyImpl().getEntityType(); }

  @Override
  public ITypeList getIntrinsicType() { return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType(); }

  @Override
  public String getListName() { return _typeKeyImplManager.getTypeKeyImpl().getListName(); }

  @Deprecated
  @Override
  public String getName() { return _typeKeyImplManager.getTypeKeyImpl().getName(); }

  public int getOrdinal() { return _typeKeyImplManager.getTypeKeyImpl().getOrdinal(); }

  @Override
  public int getPriority() { return _typeKeyImplManager.getTypeKeyImpl().getPriority(); }

  @Override
  public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }

  public static Weekdays getTypeKey(String code) {
    return (Weekdays)TYPE.get().getTypeKey(code);
  }

  /**
   * Array form of getTypeKeys(true), so retired days are included.
   */
  @Deprecated
  public static Weekdays[] getTypeKeys() { return TYPE.get().getTypeKeys(true).toArray(new Weekdays[0]); }

  public static List<Weekdays> getTypeKeys(boolean includeRetired) { return TYPE.get().getTypeKeys(includeRetired); }

  @Override
  public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }

  @Override
  public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

  @Override
  public Weekdays getValue() { return this; }

  @Override
  public boolean hasCategory(TypeKey  categoryToCheck) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck); }

  @Override
  public boolean isInternal() { return _typeKeyImplManager.getTypeKeyImpl().isInternal(); }

  @Override
  public boolean isRetired() { return _typeKeyImplManager.getTypeKeyImpl().isRetired(); }

  /**
   * Deserializing the raw object always throws. The stream must contain the proxy produced by
   * writeReplace.
   */
  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Gives the display name, not the code.
   */
  @Override
  public String toString() { return getDisplayName(); }

  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
