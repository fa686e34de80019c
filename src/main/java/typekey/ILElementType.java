/*
 * Turns one typelist into a Java class whose instances each carry a single code. The four TC_
 * constants are the predefined keys. Every property other than the code is fetched on each call
 * from the implementation object that the instance's TypeKeyImplManager holds. Static lookups go
 * through the TYPE cache, which resolves the loaded list by name. A static block registers an
 * accessor so that generated code can create keys, clear their cached implementation and read the
 * internal interface. For Java serialization, each instance is swapped for a proxy, and a raw
 * instance cannot be read back.
 */
package typekey;

import com.elnovio._generated.typekey.ILElementTypeInternalAccess;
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
@SuppressWarnings({"UnusedDeclaration"})
public class ILElementType
    implements TypeKey
{
    // Static fields run in textual order, so these four keys are built before TYPE is assigned and
    // before the accessor is registered; the constructor therefore uses only TypeKeyImplManager.
    public final static ILElementType TC_JOB = new ILElementType( "job" );
    public final static ILElementType TC_MANUAL = new ILElementType( "manual" );
    public final static ILElementType TC_PROFILERTAG = new ILElementType( "profilertag" );
    public final static ILElementType TC_WORKQUEUE = new ILElementType( "workqueue" );
    // Typelist cache looked up by name; each static method below goes through TYPE.get().
    public static final TypeListTypeReference<ILElementType> TYPE = new TypeListIntrinsicTypeCache<ILElementType>("ILElementType");

    // Private constructor, so new keys come only from the constants above or from newInstance in
    // the static block; the manager receives this instance and its code.
    private ILElementType(String code) {
      _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey typeKey)
    {
      // Comparison is delegated to the implementation object rather than computed from the codes
      // here.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }

    @Deprecated
    public ILElementType get()
    {
        return this;
    }

    public static ILElementType get(String code)
    {
        // Same result as getTypeKey(String); both search the cached list for this code.
        return TYPE.get().getTypeKey(code);
    }

    public static List<ILElementType> getAllTypeKeys()
    {
        // Includes retired keys because it passes true; use getTypeKeys(false) to skip them.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode()
    {
        // Read straight from the manager, not through getTypeKeyImpl() like the other properties.
        return _typeKeyImplManager.getCode();
    }

    public String getDescription()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getDescription();
    }

    public String getDescription(ILocale locale) {
      return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale);
    }

    public String getDisplayName()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName(ILocale locale) {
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

    public int getSortOrder(ILocale locale) {
        return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale);
    }

    public static ILElementType getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static ILElementType[] getTypeKeys()
    {
        // Turns the list with retired keys into an array; the zero-length array only fixes the
        // element type, so toArray allocates one of the needed size.
        return TYPE.get().getTypeKeys(true).toArray(new ILElementType[]{});
    }

    public static List<ILElementType> getTypeKeys(boolean includeRetired)
    {
        // The flag is passed through unchanged: true keeps retired keys and false drops them.
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public ILElementType getValue()
    {
        return this;
    }

    public boolean hasCategory(TypeKey categoryToCheck)
    {
      return _typeKeyImplManager.getTypeKeyImpl().hasCategory( categoryToCheck );
    }

    public boolean isInternal()
    {
      return _typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    public boolean isRetired()
    {
      return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }


    private void readObject(ObjectInputStream in) throws InvalidObjectException {
        // Any attempt to read a raw instance from a stream throws; instances travel only as the
        // proxy that writeReplace produces.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Returns the display name, not the code, so string output should not be used where the
        // code is expected.
        return this.getDisplayName();
    }

    private Object writeReplace()
    {
        // Serialization writes this proxy instead of the key; readObject above rejects the raw
        // form.
        return new TypeKeySerializationProxy(this);
    }

     static
    {
      // Executes after the four constants exist, and passes generated code an accessor that can
      // use the private constructor and the private manager field.
      ILElementTypeInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<ILElementType>()
        {
          @Override
          public void clearCache( final ILElementType typeKey )
          {
            // Tells the manager to reset its implementation; since the getters all call
            // getTypeKeyImpl(), each of them is affected.
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface( final ILElementType typeKey )
          {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public ILElementType newInstance( final String code )
          {
            // Builds a key for an arbitrary code, including codes that are not among the TC_
            // constants.
            return new ILElementType( code );
          }
        } );
    }

    // Owns this key's code and implementation; it is set once in the constructor and never
    // reassigned.
    private final TypeKeyImplManager _typeKeyImplManager;
}
