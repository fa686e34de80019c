/*
 * Defines a typelist key type in which each instance holds a code and a TypeKeyImplManager built
 * from it. Almost every instance method forwards to the manager's getTypeKeyImpl() result, while
 * getCode reads the code straight from the manager. Static lookups go through TYPE, whose get()
 * yields the typelist that resolves codes and lists keys. The static block gives a
 * TypeKeyFriendAccess to the generated accessor, so outside code can create instances through the
 * private constructor, reach the delegate, or reset it. Serialization goes through
 * TypeKeySerializationProxy.
 */
package typekey;

import com.elnovio._generated.typekey.BatchProcessTypeUsageInternalAccess;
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
public class BatchProcessTypeUsage implements TypeKey
{
  /**
   * Four constants are built from fixed codes. Java runs static initializers in textual order, so
   * these constructors run before the static block at the bottom registers the friend accessor.
   */
  public static final BatchProcessTypeUsage TC_APIRUNNABLE = new BatchProcessTypeUsage("APIRunnable");
  public static final BatchProcessTypeUsage TC_MAINTENANCEONLY = new BatchProcessTypeUsage("MaintenanceOnly");
  public static final BatchProcessTypeUsage TC_SCHEDULABLE = new BatchProcessTypeUsage("Schedulable");
  public static final BatchProcessTypeUsage TC_UIRUNNABLE = new BatchProcessTypeUsage("UIRunnable");
  /**
   * Every static lookup below calls get() on this reference and works with the typelist it
   * returns.
   */
  public static final TypeListTypeReference<BatchProcessTypeUsage> TYPE = new TypeListIntrinsicTypeCache<>("BatchProcessTypeUsage");
  
  /**
   * Holds the code and supplies the delegate for each forwarding method. It is final and set once
   * in the constructor.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  /**
   * Private, so keys come only from the constants above or from newInstance in the friend
   * accessor. The manager receives both this key and its code.
   */
  private BatchProcessTypeUsage(String code)
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
  }

  public int compareTo(TypeKey arg0)
  {
    // The delegate decides the ordering and receives the other key as it is, not that key's
    // delegate.
    return _typeKeyImplManager.getTypeKeyImpl().compareTo(arg0);
  }

  @Deprecated
  public BatchProcessTypeUsage get()
  {
    return this;
  }
  
  public static BatchProcessTypeUsage get(String code)
  {
    // Resolves the code through the typelist from TYPE and casts the TypeKey it returns.
    // getTypeKey(String) below does exactly the same.
    return (BatchProcessTypeUsage) TYPE.get().getTypeKey(code);
  }

  public static List<BatchProcessTypeUsage> getAllTypeKeys()
  {
    // Passes true, so retired keys are included, the same as getTypeKeys(true).
    return TYPE.get().getTypeKeys(true);
  }

  public TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public String getCode()
  {
    // Unlike the other getters, this reads the code from the manager without fetching the
    // delegate.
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

  public ITypeList getIntrinsicType()
  {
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

  public static BatchProcessTypeUsage getTypeKey(String code)
  {
    return (BatchProcessTypeUsage) TYPE.get().getTypeKey(code);
  }

  @Deprecated
  public static BatchProcessTypeUsage[] getTypeKeys()
  {
    // Converts the full list, retired keys included, to an array. The empty array argument lets
    // toArray allocate one of the right size and element type.
    return TYPE.get().getTypeKeys(true).toArray(new BatchProcessTypeUsage[0]);
  }
  
  public static List<BatchProcessTypeUsage> getTypeKeys(boolean includeRetired)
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

  public BatchProcessTypeUsage getValue()
  {
    return this;
  }

  public boolean hasCategory(TypeKey categoryToCheck)
  {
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

  @SuppressWarnings("unused")
  private void readObject(ObjectInputStream in) throws InvalidObjectException
  {
    // Any stream that holds this class's own fields fails with InvalidObjectException. Instances
    // are written through writeReplace below instead.
    throw new InvalidObjectException("Proxy required");
  }

  public String toString()
  {
    // Returns the delegate's display name rather than the code, so string concatenation and
    // logging show the display name.
    return getDisplayName();
  }

  @SuppressWarnings({"UnusedDeclaration"})
  private Object writeReplace()
  {
    // Serialization writes a TypeKeySerializationProxy in place of this object, so the manager
    // field is never written itself.
    return new TypeKeySerializationProxy(this);
  }

  static
  {
    // Registers the three friend operations once, when the class initializes.
    BatchProcessTypeUsageInternalAccess.FRIEND_ACCESSOR.init(new TypeKeyFriendAccess<BatchProcessTypeUsage>()
    {
      public void clearCache(BatchProcessTypeUsage typeKey)
      {
        // Resets the manager's delegate. The key object and its code stay the same.
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface(BatchProcessTypeUsage typeKey)
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public BatchProcessTypeUsage newInstance(String code)
      {
        // Gives the accessor a route past the private constructor to create keys for any code.
        return new BatchProcessTypeUsage(code);
      }
    });
  }
}
