/*
 * Represents one typelist as a Java class with two predefined keys, one per TC_ constant, each
 * wrapping a code. Apart from the code, which the manager supplies directly, every property is
 * looked up on each call from the implementation object of the instance's TypeKeyImplManager.
 * Static methods resolve keys by code, or return the whole list, through the TYPE cache. A static
 * block registers an accessor through which generated code constructs keys, resets their cached
 * implementation and reads their internal interface. Java serialization replaces each instance
 * with a proxy and throws if a raw instance is read.
 */
package typekey;

import com.elnovio._generated.typekey.IncludeDaysTypeInternalAccess;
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
public class IncludeDaysType
    implements TypeKey
{
    // Built during class initialization, before TYPE and the static block, because static fields
    // run in textual order; construction therefore depends only on TypeKeyImplManager.
    public final static IncludeDaysType TC_BUSINESSDAYS = new IncludeDaysType( "businessdays" );
    public final static IncludeDaysType TC_ELAPSED = new IncludeDaysType( "elapsed" );
    // Cache for the named typelist; every static lookup below starts with TYPE.get().
    public static final TypeListTypeReference<IncludeDaysType> TYPE = new TypeListIntrinsicTypeCache<IncludeDaysType>("IncludeDaysType");

    private IncludeDaysType(String code) {
      // The private constructor limits creation to the two constants and the accessor's
      // newInstance; the manager keeps both this instance and the code.
      _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey typeKey)
    {
      // Delegates ordering to the implementation object rather than comparing codes here.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }

    @Deprecated
    public IncludeDaysType get()
    {
        return this;
    }

    public static IncludeDaysType get(String code)
    {
        // Same lookup as getTypeKey(String): both return the key in the cached list with this
        // code.
        return TYPE.get().getTypeKey(code);
    }

    public static List<IncludeDaysType> getAllTypeKeys()
    {
        // Passes true, so retired keys are part of the result.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode()
    {
        // Comes from the manager itself, while every other property passes through
        // getTypeKeyImpl().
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

    public static IncludeDaysType getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static IncludeDaysType[] getTypeKeys()
    {
        // Copies all keys, retired ones included, into an array; the empty array only supplies the
        // element type, so toArray allocates one of the right length.
        return TYPE.get().getTypeKeys(true).toArray(new IncludeDaysType[]{});
    }

    public static List<IncludeDaysType> getTypeKeys(boolean includeRetired)
    {
        // true keeps retired keys and false omits them; the flag goes to the list unchanged.
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public IncludeDaysType getValue()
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
        // Throws whenever a raw instance is read, because instances are expected in the stream
        // only as the proxy from writeReplace.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Prints the display name rather than the code; use getCode() wherever the code string is
        // required.
        return this.getDisplayName();
    }

    private Object writeReplace()
    {
        // A proxy built from this key is written instead of the key itself, which matches the
        // check in readObject.
        return new TypeKeySerializationProxy(this);
    }

     static
    {
      // Runs after both constants are built, and gives generated code an accessor that reaches the
      // private constructor and the manager field.
      IncludeDaysTypeInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<IncludeDaysType>()
        {
          @Override
          public void clearCache( final IncludeDaysType typeKey )
          {
            // Resets the manager's implementation, which every delegating getter then reaches
            // through getTypeKeyImpl().
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface( final IncludeDaysType typeKey )
          {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public IncludeDaysType newInstance( final String code )
          {
            // Makes a key for any code string, not only businessdays or elapsed.
            return new IncludeDaysType( code );
          }
        } );
    }

    // Stores this key's code and implementation; it is set once by the constructor.
    private final TypeKeyImplManager _typeKeyImplManager;
}
