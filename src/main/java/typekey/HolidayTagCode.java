/*
 * Represents one typelist as a Java class, with each instance wrapping one code string. Names,
 * descriptions, ordering, categories and the retired flag are not stored here; each getter fetches
 * them from the implementation object that its TypeKeyImplManager holds. Static lookups by code,
 * and for the whole list, go through the TYPE cache rather than the TC_ constants. A static block
 * hands an accessor to generated code so that it can build instances, reset the cached
 * implementation and reach the internal interface. Java serialization writes a proxy in place of
 * an instance and refuses to read a raw instance back.
 */
package typekey;

import com.elnovio._generated.typekey.HolidayTagCodeInternalAccess;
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
public class HolidayTagCode
    implements TypeKey
{
    // The only predefined key. Static fields initialize in textual order, so it is built before
    // TYPE is assigned and before the static block runs, and construction relies only on
    // TypeKeyImplManager.
    public final static HolidayTagCode TC_GENERAL = new HolidayTagCode( "general" );
    // Cache named after the typelist; every static lookup below calls get() on it to reach the
    // loaded list.
    public static final TypeListTypeReference<HolidayTagCode> TYPE = new TypeListIntrinsicTypeCache<HolidayTagCode>("HolidayTagCode");

    // Private, so instances come only from the TC_ constant and from newInstance in the accessor
    // registered below; the manager receives both this object and the code.
    private HolidayTagCode(String code) {
      _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey typeKey)
    {
      // The implementation object decides the ordering; this class does not compare code strings
      // itself.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }

    @Deprecated
    public HolidayTagCode get()
    {
        return this;
    }

    public static HolidayTagCode get(String code)
    {
        // Same lookup as getTypeKey(String): both ask the cached list for the key carrying this
        // code.
        return TYPE.get().getTypeKey(code);
    }

    public static List<HolidayTagCode> getAllTypeKeys()
    {
        // Passes true, so retired keys are included; call getTypeKeys(false) to leave them out.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode()
    {
        // The code is read from the manager itself, while every other property goes through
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

    public static HolidayTagCode getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static HolidayTagCode[] getTypeKeys()
    {
        // Copies the full list, retired keys included, into an array; the empty array only
        // supplies the element type, so toArray allocates one of the right length.
        return TYPE.get().getTypeKeys(true).toArray(new HolidayTagCode[]{});
    }

    public static List<HolidayTagCode> getTypeKeys(boolean includeRetired)
    {
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public HolidayTagCode getValue()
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
        // Blocks direct deserialization; a stream holding a raw instance fails here, because
        // instances are meant to travel as the proxy from writeReplace.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Returns the display name rather than the code, so use getCode() where the code string
        // itself is needed.
        return this.getDisplayName();
    }

    private Object writeReplace()
    {
        // Puts a proxy built from this key into the stream in place of the key; it is paired with
        // readObject above.
        return new TypeKeySerializationProxy(this);
    }

     static
    {
      // Runs after the constant exists, and gives generated code a way to call the private
      // constructor and to reach the private manager.
      HolidayTagCodeInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<HolidayTagCode>()
        {
          @Override
          public void clearCache( final HolidayTagCode typeKey )
          {
            // Resets the manager's implementation; every delegating getter goes through
            // getTypeKeyImpl(), so all of them see the reset.
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface( final HolidayTagCode typeKey )
          {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public HolidayTagCode newInstance( final String code )
          {
            // Creates a key for any code string, not only the code of the TC_ constant.
            return new HolidayTagCode( code );
          }
        } );
    }

    // Holds the code and the implementation object for this key; it is final and assigned once in
    // the constructor.
    private final TypeKeyImplManager _typeKeyImplManager;
}
