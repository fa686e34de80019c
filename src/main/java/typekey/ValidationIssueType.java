/*
 * Typed key for the "ValidationIssueType" list, with two built-in constants whose codes are
 * "error" and "warning". Other instances come only from the newInstance hook that the static block
 * registers. Each key wraps a TypeKeyImplManager, and the instance getters forward to the
 * implementation object that the manager returns, so this class holds no names or ordering of its
 * own. Lookups by code and listings go through TYPE.
 */
package typekey;

import com.elnovio._generated.typekey.ValidationIssueTypeInternalAccess;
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
public class ValidationIssueType implements TypeKey {

  /**
   * These constants are created during class initialization before TYPE is assigned, so
   * construction must stay limited to building the manager.
   */
  public static final ValidationIssueType TC_ERROR = new ValidationIssueType("error");

  public static final ValidationIssueType TC_WARNING = new ValidationIssueType("warning");

  public static final TypeListTypeReference<ValidationIssueType> TYPE =
      new TypeListIntrinsicTypeCache<ValidationIssueType>("ValidationIssueType");
  static {
    // The registered object lets outside code reset a key's implementation, read that
    // implementation as TypeKeyInternal, or construct a key despite the private constructor.
    ValidationIssueTypeInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ValidationIssueType>() {

      public void clearCache(ValidationIssueType typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ValidationIssueType typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ValidationIssueType newInstance(String code) {
        return new ValidationIssueType(code);
      }
    });
  }
  /**
   * Created in the constructor from this instance and its code. getCode reads it directly, and the
   * other getters go through getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private ValidationIssueType(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code); 
  }

  /**
   * The comparison is made entirely by the implementation object.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }  
      
  @Deprecated
  public ValidationIssueType get() {
    return this;
  }
  
  /**
   * Identical to getTypeKey(String). A code the list resolves to a key of another class makes the
   * cast throw.
   */
  public static ValidationIssueType get(String code) {
    return (ValidationIssueType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Same as getTypeKeys(true).
   */
  public static java.util.List<ValidationIssueType> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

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
  
  public static ValidationIssueType getTypeKey(String code) {
    return (ValidationIssueType)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Copies the list from getTypeKeys(true) into an array. Passing a zero-length array lets toArray
   * allocate one of the right size.
   */
  @Deprecated
  public static ValidationIssueType[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ValidationIssueType[0]);
  }

  /**
   * Forwards the flag unchanged to the list behind TYPE.
   */
  public static List<ValidationIssueType> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  public ValidationIssueType getValue() {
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
   * A direct read of this class always fails, so deserialization has to go through the proxy from
   * writeReplace.
   */
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Prints the display name. For TC_ERROR that is the implementation's display name, not the code
   * "error".
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Swaps the key for a TypeKeySerializationProxy whenever Java serialization writes it.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
