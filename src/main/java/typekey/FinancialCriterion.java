/*
 * Models a typelist value as a key object that keeps only a TypeKeyImplManager and reads its other
 * data through it. One named constant is built at class load, and TYPE answers the static lookups
 * by code and the listings. The static block gives FinancialCriterionInternalAccess a
 * TypeKeyFriendAccess for resetting an instance's implementation, reading it back, and creating
 * new instances through the private constructor. During serialization each instance is swapped for
 * a TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.FinancialCriterionInternalAccess;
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
public class FinancialCriterion implements TypeKey
{
  /**
   * Created during static initialization ahead of TYPE and the accessor registration, because Java
   * runs static initializers in textual order.
   */
  public static final FinancialCriterion TC_FINANCIALCRITERION = new FinancialCriterion("FinancialCriterion");

  /**
   * The static getters all resolve through TYPE.get(), a cache built with the list name
   * "FinancialCriterion".
   */
  public static final TypeListTypeReference<FinancialCriterion> TYPE = new TypeListIntrinsicTypeCache<FinancialCriterion> ("FinancialCriterion");

  /**
   * Final and set only in the constructor; the instance getters read from it, mostly through
   * getTypeKeyImpl().
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  static
  {
    // After clearCache calls resetTypeKeyImpl, later getters still ask the same manager;
    // newInstance lets code outside this class construct keys despite the private constructor.
    FinancialCriterionInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<FinancialCriterion>()
    {
      public void clearCache(FinancialCriterion typeKey)
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(FinancialCriterion typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public FinancialCriterion newInstance(String code)
      {
        return new FinancialCriterion(code);
      }
    });
  }

  private FinancialCriterion(String code)
  {
    // Hands this and the code to the manager, which getCode reads back.
    _typeKeyImplManager = TypeKeyImplManager.<FinancialCriterion>newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public FinancialCriterion get() {
    return (FinancialCriterion) this;
  }

  public static FinancialCriterion get(String code) {
    // Identical to getTypeKey(String).
    return TYPE.get().getTypeKey (code);
  }

  public static List<FinancialCriterion> getAllTypeKeys()
  {
    // Same result as getTypeKeys(true), so retired keys are included.
    return TYPE.get().getTypeKeys (true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Read from the manager itself, not from getTypeKeyImpl().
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

  @Deprecated
  public IEntityType getEntityIntrinsicType()
  {
    // Forwards to getEntityType, so both return the same value.
    return getEntityType();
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

  public static FinancialCriterion getTypeKey(String code)
  {
    return TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static FinancialCriterion[] getTypeKeys()
  {
    // Converts the list, retired keys included, into a new array sized by toArray.
    return TYPE.get().getTypeKeys(true).toArray(new FinancialCriterion[0]);
  }

  public static List<FinancialCriterion> getTypeKeys(boolean includeRetired)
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

  public FinancialCriterion getValue()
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
    // Every call throws InvalidObjectException; no fields are read from the stream.
    throw new InvalidObjectException ("Proxy required");
  }

  public String toString() {
    // Prints the display name, not the code.
    return getDisplayName();
  }

  private Object writeReplace()
  {
    // Java serialization writes this proxy to the stream instead of the instance.
    return new TypeKeySerializationProxy(this);
  }
}
