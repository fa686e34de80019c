/*
 * Models one typelist as a class whose instances each wrap one code, with five predefined keys as
 * TC_ constants. Display names, descriptions, ordering, categories and retirement are not kept in
 * fields; each getter asks the implementation object from the instance's TypeKeyImplManager.
 * Static methods find keys by code, or list them, through the TYPE cache. The static block at the
 * end gives generated code an accessor that constructs keys, resets their implementation and
 * exposes the internal interface. Java serialization substitutes a proxy for each instance and
 * rejects a raw instance on read.
 */
package typekey;

import com.elnovio._generated.typekey.InboundHistoryInternalAccess;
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
public class InboundHistory
    implements TypeKey
{
    // These codes keep mixed case, unlike the lower-case codes of the other lists. Static fields
    // initialize in textual order, so all five keys exist before TYPE is set and before the static
    // block runs.
    public final static InboundHistory TC_GOSUSERVLETCALLHISTORY = new InboundHistory( "GosuServletCallHistory" );
    public final static InboundHistory TC_INBOUNDHISTORY = new InboundHistory( "InboundHistory" );
    public final static InboundHistory TC_RESTCALLHISTORY = new InboundHistory( "RestCallHistory" );
    public final static InboundHistory TC_SOAPCALLHISTORY = new InboundHistory( "SoapCallHistory" );
    public final static InboundHistory TC_STARTABLEPLUGINHISTORY = new InboundHistory( "StartablePluginHistory" );
    // Cache for the typelist of this name; each static lookup below reaches the list through
    // TYPE.get().
    public static final TypeListTypeReference<InboundHistory> TYPE = new TypeListIntrinsicTypeCache<InboundHistory>("InboundHistory");

    // Private, so keys come only from the constants or from the accessor's newInstance; the code
    // is handed to the manager together with this instance.
    private InboundHistory(String code) {
      _typeKeyImplManager = TypeKeyImplManager.newInstance(this, code);
    }

    public int compareTo(TypeKey typeKey)
    {
      // The ordering comes from the implementation object, not from comparing the code strings.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }

    @Deprecated
    public InboundHistory get()
    {
        return this;
    }

    public static InboundHistory get(String code)
    {
        // Identical to getTypeKey(String): both look up the key with this code in the cached list.
        return TYPE.get().getTypeKey(code);
    }

    public static List<InboundHistory> getAllTypeKeys()
    {
        // Returns retired keys too, because it passes true to getTypeKeys.
        return TYPE.get().getTypeKeys(true);
    }

    public TypeKey[] getCategories()
    {
      return _typeKeyImplManager.getTypeKeyImpl().getCategories();
    }

    public String getCode()
    {
        // The only property read from the manager directly instead of through getTypeKeyImpl().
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

  @Deprecated
   public IEntityType getEntityIntrinsicType() {
      // Deprecated alias that simply returns getEntityType().
      return getEntityType();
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

    public static InboundHistory getTypeKey(String code)
    {
        return TYPE.get().getTypeKey(code);
    }

    @Deprecated
    public static InboundHistory[] getTypeKeys()
    {
        // Converts the list, including retired keys, to an array; the empty array only tells
        // toArray the element type, and a correctly sized array is allocated.
        return TYPE.get().getTypeKeys(true).toArray(new InboundHistory[]{});
    }

    public static List<InboundHistory> getTypeKeys(boolean includeRetired)
    {
        // Passes the flag through: false filters out retired keys, and true keeps them.
        return TYPE.get().getTypeKeys(includeRetired);
    }

    public String getUnlocalizedDescription() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
        return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    public InboundHistory getValue()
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
        // Rejects a raw serialized instance outright; only the proxy written by writeReplace is
        // meant to appear in a stream.
        throw new InvalidObjectException("Proxy required");
    }

    public String toString() {
        // Uses the display name, so the text differs from getCode().
        return this.getDisplayName();
    }

    private Object writeReplace()
    {
        // Java serialization writes this proxy in the instance's place; readObject above enforces
        // the same rule on the reading side.
        return new TypeKeySerializationProxy(this);
    }

     static
    {
      // Registered once the constants are built, this accessor is the shown route for generated
      // code to construct keys and to reach the private manager.
      InboundHistoryInternalAccess.FRIEND_ACCESSOR.init(
        new TypeKeyFriendAccess<InboundHistory>()
        {
          @Override
          public void clearCache( final InboundHistory typeKey )
          {
            // Resets the manager's implementation; every delegating getter calls getTypeKeyImpl(),
            // so the reset reaches them all.
            typeKey._typeKeyImplManager.resetTypeKeyImpl();
          }

          @Override
          public TypeKeyInternal getInternalInterface( final InboundHistory typeKey )
          {
            return typeKey._typeKeyImplManager.getTypeKeyImpl();
          }

          @Override
          public InboundHistory newInstance( final String code )
          {
            // Creates a key for any code, not only the five TC_ codes.
            return new InboundHistory( code );
          }
        } );
    }

    // Holds this key's code and implementation object; it is final and assigned only in the
    // constructor.
    private final TypeKeyImplManager _typeKeyImplManager;
}
