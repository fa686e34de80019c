/*
 * Models the sort-by choices (author, date, subject, topic) as typed constants backed by a type
 * list. Each instance keeps its code in a manager and sends nearly every query (display text,
 * ordering, categories, retirement) to the implementation object that manager returns. Static
 * lookups resolve codes through the TYPE reference and cast the results to this class. A static
 * initializer hands a friend accessor to other code so it can construct instances and fetch or
 * reset the implementation, and serialized forms always pass through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.SortByRangeInternalAccess;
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
public class SortByRange implements TypeKey {
  /**
   * Assigned once in the constructor and never replaced, this holds the code and supplies the
   * implementation behind every delegating method; the friend accessor below uses it too.
   */
  private final TypeKeyImplManager _typeKeyImplManager;
  /**
   * Static fields initialize top to bottom, so all four constants exist before TYPE is set and
   * before the static block runs.
   */
  public static final SortByRange TC_AUTHOR = new SortByRange("author");
  public static final SortByRange TC_DATE = new SortByRange("date");
  public static final SortByRange TC_SUBJECT = new SortByRange("subject");
  public static final SortByRange TC_TOPIC = new SortByRange("topic");
  public static final TypeListTypeReference<SortByRange> TYPE = new TypeListIntrinsicTypeCache<SortByRange>("SortByRange");

  private SortByRange(String code) {
    // The manager gets this instance along with the code, so it is bound to this object for good.
    this._typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0) {
    // The result depends on the implementation's ordering rule, not on the code text.
    return this._typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public SortByRange get() {
    return this;
  }

  public static SortByRange get(String code) {
    // Behaves exactly like getTypeKey; the cast throws ClassCastException if the type list yields
    // a key of a different class.
    return (SortByRange) TYPE.get().getTypeKey(code);
  }

  public static List<SortByRange> getAllTypeKeys() {
    // Passes true for includeRetired, so retired keys are returned as well.
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories() {
    return this._typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode() {
    // This is the one getter that asks the manager for the code itself instead of going through
    // getTypeKeyImpl.
    return this._typeKeyImplManager.getCode();
  }

  public String getDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription();
  }

  public String getDescription(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
  }

  public String getDisplayName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public String getDisplayName(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale);
  }

  public IEntityType getEntityType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public ITypeList getIntrinsicType() {
    return this._typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public String getListName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getListName();
  }

  @Deprecated
  public String getName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getName();
  }

  public int getOrdinal() {
    return this._typeKeyImplManager.getTypeKeyImpl().getOrdinal();
  }

  public int getPriority() {
    return this._typeKeyImplManager.getTypeKeyImpl().getPriority();
  }

  public int getSortOrder(ILocale locale) {
    return this._typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
  }

  public static SortByRange getTypeKey(String code) {
    return (SortByRange) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static SortByRange[] getTypeKeys() {
    // Builds a new array from the list that includes retired keys.
    return TYPE.get().getTypeKeys(true).toArray(new SortByRange[0]);
  }

  public static List<SortByRange> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return this._typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public SortByRange getValue() {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck) {
    return this._typeKeyImplManager.getTypeKeyImpl().hasCategory(categoryToCheck);
  }

  public boolean isInternal() {
    return this._typeKeyImplManager.getTypeKeyImpl().isInternal();
  }

  public boolean isRetired() {
    return this._typeKeyImplManager.getTypeKeyImpl().isRetired();
  }

  private void readObject(ObjectInputStream in) throws InvalidObjectException {
    // Any attempt to read this class straight from a Java serialization stream fails here, because
    // only the proxy from writeReplace is meant to be written.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString() {
    // The string form is the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace() {
    // When an instance is serialized, this proxy is written in its place.
    return new TypeKeySerializationProxy(this);
  }

  static {
    // This block runs only after all static fields are initialized. It registers three hooks on
    // private state: resetting the implementation, returning it, and invoking the private
    // constructor.
    SortByRangeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<SortByRange>() {
      public void clearCache(SortByRange typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(SortByRange typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public SortByRange newInstance(String code) {
        // Since the constructor is private, this hook is the only way for outside code to create
        // an instance.
        return new SortByRange(code);
      }
    });
  }
}
