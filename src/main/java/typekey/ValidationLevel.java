/*
 * Typed key for the "ValidationLevel" list. Its one built-in constant has the code "loadsave", and
 * other codes are turned into instances through the accessor registered at class load. Each
 * instance stores only a TypeKeyImplManager, and every getter except getCode forwards to the
 * implementation that the manager returns. Static methods find keys through TYPE, and
 * serialization goes through a proxy.
 */
package typekey;

import com.elnovio._generated.typekey.ValidationLevelInternalAccess;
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
public class ValidationLevel implements TypeKey {

  /**
   * Built before TYPE and the accessor exist, because static fields initialize in the order they
   * are written.
   */
  public static final ValidationLevel TC_LOADSAVE = new ValidationLevel("loadsave");

  public static final TypeListTypeReference<ValidationLevel> TYPE =
      new TypeListIntrinsicTypeCache<ValidationLevel>("ValidationLevel");
  static {
    // Registers the hooks that other classes use: reset the implementation, fetch it as
    // TypeKeyInternal, or build a key through the private constructor.
    ValidationLevelInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<ValidationLevel>() {

      public void clearCache(ValidationLevel typeKey) {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(ValidationLevel typeKey) {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public ValidationLevel newInstance(String code) {
        return new ValidationLevel(code);
      }
    });
  }
  /**
   * Holds the code and supplies the implementation object that the getters below delegate to.
   * clearCache resets that implementation.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private ValidationLevel(String code) {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code); 
  }

  /**
   * Delegates ordering to the implementation, so keys compare however it decides.
   */
  public int compareTo(TypeKey arg0) {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }  
      
  @Deprecated
  public ValidationLevel get() {
    return this;
  }
  
  /**
   * Same lookup as getTypeKey(String), with a cast that throws if the key found is not a
   * ValidationLevel.
   */
  public static ValidationLevel get(String code) {
    return (ValidationLevel)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Always includes retired keys, since it passes true.
   */
  public static java.util.List<ValidationLevel> getAllTypeKeys() {
    return TYPE.get().getTypeKeys(true);
  }
  
  public TypeKey[] getCategories() {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  /**
   * Comes straight from the manager without calling getTypeKeyImpl().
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
  
  public static ValidationLevel getTypeKey(String code) {
    return (ValidationLevel)TYPE.get().getTypeKey(code);
  }
  
  /**
   * Array form of getTypeKeys(true). The zero-length argument only fixes the element type.
   */
  @Deprecated
  public static ValidationLevel[] getTypeKeys() {
    return TYPE.get().getTypeKeys(true).toArray(new ValidationLevel[0]);
  }

  /**
   * The flag is handed to the list as is.
   */
  public static List<ValidationLevel> getTypeKeys(boolean includeRetired) {
    return TYPE.get().getTypeKeys(includeRetired);
  }

  public String getUnlocalizedDescription() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName() {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  /**
   * Returns this key, as the deprecated get() does.
   */
  public ValidationLevel getValue() {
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
   * Refuses direct deserialization. A saved key is read back only through the proxy that
   * writeReplace wrote.
   */
  private void readObject(ObjectInputStream in)
      throws InvalidObjectException {
    throw new InvalidObjectException("Proxy required");
  }

  /**
   * Gives the display name, so TC_LOADSAVE prints as its display name, not "loadsave".
   */
  public String toString() {
    return getDisplayName();
  }

  /**
   * Java serialization writes this proxy in place of the key.
   */
  private Object writeReplace() {
    return new TypeKeySerializationProxy(this);
  }
}
