/*
 * Holds the workflow management actions as six singleton keys, each created from a code string and
 * wrapped around its own manager object. The manager is the single source for the key's code, and
 * its getTypeKeyImpl result answers every other per-key question, including localized names and
 * descriptions, sort order, priority, categories and the retired and internal flags. Class-level
 * queries read from the type list reached through TYPE. The static block hands a friend accessor
 * three hooks: create a key for a code, reset a key's manager, and expose its internal interface.
 * Writing a key to a stream substitutes a serialization proxy, and reading the class directly
 * throws.
 */
package typekey;

import com.elnovio._generated.typekey.ManageWorkflowActionTypeInternalAccess;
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

/**
 * Actions that can be taken to manage a workflow.
 * 
 */
@ExtendedType
public class ManageWorkflowActionType
    implements TypeKey
{
    private ManageWorkflowActionType( String code) {
      // Passing this lets the manager tie the code to this exact instance, which is why the
      // manager is built inside the constructor rather than outside it.
      _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }

    // Fields
    public static final ManageWorkflowActionType TC_INVOKETRIGGER = new ManageWorkflowActionType( "InvokeTrigger" );
    public static final ManageWorkflowActionType TC_RESUME = new ManageWorkflowActionType( "Resume" );
    public static final ManageWorkflowActionType TC_RETRYMESSAGE = new ManageWorkflowActionType( "RetryMessage" );
    public static final ManageWorkflowActionType TC_SETTIMEOUT = new ManageWorkflowActionType( "SetTimeout" );
    public static final ManageWorkflowActionType TC_SUSPEND = new ManageWorkflowActionType( "Suspend" );
    public static final ManageWorkflowActionType TC_WAIT = new ManageWorkflowActionType( "Wait" );
    /**
     * Declared after the six constants, so their constructors run before this reference exists;
     * nothing in the constructor reads TYPE.
     */
    public static final TypeListTypeReference<ManageWorkflowActionType> TYPE = new TypeListIntrinsicTypeCache<ManageWorkflowActionType>( "ManageWorkflowActionType" );

    private final TypeKeyImplManager _typeKeyImplManager;

    // Static
    static {
      // The accessor is set up once, when the class is initialized, after all fields above have
      // been assigned.
      ManageWorkflowActionTypeInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<ManageWorkflowActionType>() {
        public ManageWorkflowActionType newInstance( String code ) {
          // The only route to new instances from outside, since the constructor is private; the
          // six constants above are made the same way from inside the class.
          return new ManageWorkflowActionType( code );
        }

        public void clearCache( ManageWorkflowActionType typeKey ) {
          // Resets only the manager of the key passed in, leaving its code untouched, because
          // getCode reads the manager directly and not the delegate.
          typeKey._typeKeyImplManager.resetTypeKeyImpl();
        }

        public TypeKeyInternal getInternalInterface( ManageWorkflowActionType typeKey ) {
          return typeKey._typeKeyImplManager.getTypeKeyImpl();
        }
      } );
    }
    

	 //Methods
    public int compareTo( TypeKey y ) {
      // Comparison is left to the delegate, so results need not follow the alphabetical order of
      // codes or the order in which the constants are declared.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo( y );
    }

    /**
     * Returns itself.
     * 
     * @return A reference to the ManageWorkflowActionType itself
     * 
     * @deprecated
     */
    @Deprecated
    public ManageWorkflowActionType get() {
      return this;
    }

    public static ManageWorkflowActionType get( String code ) {
      // Identical to getTypeKey(String); both fetch the list through TYPE.get() and cast whatever
      // key it returns for the code.
      return (ManageWorkflowActionType) TYPE.get().getTypeKey( code );
    }
        
    public static List<ManageWorkflowActionType> getAllTypeKeys() {
      // Passes true, so retired keys are included, exactly as getTypeKeys(true) does.
      return TYPE.get().getTypeKeys( true );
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

    public String getDescription( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
    }

    public String getDisplayName() {
      return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
    }

    public String getDisplayName( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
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

    public int getSortOrder( ILocale locale ) {
      return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
    }

    /**
     * Returns the ManageWorkflowActionType with the given code.
     */
    public static ManageWorkflowActionType getTypeKey( String code ) {
      return (ManageWorkflowActionType) TYPE.get().getTypeKey( code );
    }

    /**
     * Returns all the type keys for ManageWorkflowActionType, including retired ones.
     * 
     * @return An array of all possible ManageWorkflowActionTypes
     * 
     * @deprecated
     */
    @Deprecated
    public static ManageWorkflowActionType[] getTypeKeys() {
      // Converts the retired-inclusive list to a typed array; the empty array only fixes the
      // element type, and toArray allocates the real one.
      return TYPE.get().getTypeKeys( true ).toArray(new ManageWorkflowActionType[0]);
    }

    public static List<ManageWorkflowActionType> getTypeKeys(boolean includeRetired ) {
      return TYPE.get().getTypeKeys( includeRetired );
    }

    public String getUnlocalizedDescription() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
    }

    public String getUnlocalizedName() {
      return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
    }

    /**
     * Returns the key itself, like the deprecated get(), so a key can stand where a value accessor
     * is expected.
     */
    public ManageWorkflowActionType getValue() {
      return this;
    }

    public boolean hasCategory( TypeKey categoryToCheck ) {
      return _typeKeyImplManager.getTypeKeyImpl().hasCategory( categoryToCheck );
    }

    public boolean isInternal() {
      return _typeKeyImplManager.getTypeKeyImpl().isInternal();
    }

    public boolean isRetired() {
      return _typeKeyImplManager.getTypeKeyImpl().isRetired();
    }

    private void readObject(ObjectInputStream in ) throws InvalidObjectException {
      // Any stream holding this class's own serialized form is rejected with "Proxy required";
      // only the proxy from writeReplace can be read back.
      throw new InvalidObjectException( "Proxy required" );
    }

    public String toString() {
      // Reads the display name through the delegate on every call, so the text can differ from
      // getCode.
      return getDisplayName();
    }
    
    private Object writeReplace() {
      return new TypeKeySerializationProxy( this );
    }
}
