/*
 * Represents each code of the WorkflowHandler typelist, with constants for the "internal" and
 * "test" codes, as one Java object that forwards nearly every query (names, descriptions, ordinal,
 * priority, categories, retired and internal flags) to an implementation object supplied by its
 * own TypeKeyImplManager. Static lookups resolve the typelist through TYPE and then find instances
 * by code or list them, optionally including retired ones. A static block registers a friend
 * accessor with WorkflowHandlerInternalAccess that can build instances through the private
 * constructor, expose an instance's implementation or reset it. Serialization writes a
 * TypeKeySerializationProxy in place of the instance and refuses to read the class directly.
 */
package typekey;

import com.elnovio._generated.typekey.WorkflowHandlerInternalAccess;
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
 * Instances exist only through TC_INTERNAL, TC_TEST and the accessor's newInstance, because the
 * constructor is private.
 */
@ExtendedType
public class WorkflowHandler 
    implements TypeKey
{

    
    // class refs and misc accessors
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowHandler TC_INTERNAL = new WorkflowHandler("internal");
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowHandler TC_TEST = new WorkflowHandler("test");
    
    /**
    * This field is a reference to the typelist class object. 
    */
    public final static TypeListTypeReference<WorkflowHandler> TYPE = new TypeListIntrinsicTypeCache<WorkflowHandler>("WorkflowHandler");
    
    
    /**
     * The single piece of state per instance: it keeps the code and hands out the implementation
     * object the getters read from.
     */
    private final TypeKeyImplManager _typeKeyImplManager;
    
    /**
     * Runs after TC_INTERNAL, TC_TEST and TYPE have been assigned, since static initializers
     * follow textual order; construction does not depend on the accessor, so the constants are
     * complete before it is registered.
     */
    static
    {
        WorkflowHandlerInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<WorkflowHandler>()
            {
                
                @Override public void clearCache( WorkflowHandler tk )
                {
                    // Only code inside this class can touch the private field, which is why the
                    // reset and the lookup below are routed through an accessor defined here.
                    tk._typeKeyImplManager.resetTypeKeyImpl();
                }
    
                @Override public TypeKeyInternal getInternalInterface( WorkflowHandler tk ) 
                { 
                    // Gives outside code the implementation object itself, the same one every
                    // delegating getter calls.
                    return tk._typeKeyImplManager.getTypeKeyImpl();
                }
    
                @Override public WorkflowHandler newInstance( String code )
                {
                    // Builds an instance for any code string, not just the two that have
                    // constants.
                    return new WorkflowHandler( code );
                }
            } );
    
            
    }
    //======================================================================
    // constructor
    //======================================================================
    private WorkflowHandler(String code) {
        // The manager is keyed by the code, for example "test" for TC_TEST.
        _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }


    //======================================================================
    // Interface Methods
    //======================================================================    
    
    @Override
    public int compareTo(TypeKey typeKey) {
      // Sorting follows the implementation object's rule; nothing is compared here.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }
    
    /**
    * @deprecated - use "this"
    */
    @Deprecated
    public WorkflowHandler get(){ return this;};
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static WorkflowHandler get( String param )
    {
      // Identical to getTypeKey(String): both resolve the typelist and ask it for the code.
      return TYPE.get().getTypeKey(param);
    }
    
    /**
    * Returns all typelist instances, including retired ones.
    */
    public static List<WorkflowHandler> getAllTypeKeys()
    {
      // true includes retired codes, matching getTypeKeys(true).
      return TYPE.get().getTypeKeys(true);
    }
    
    
    /********************/
    /* Property methods */
    /********************/    
    
    public TypeKey[] getCategories(){return _typeKeyImplManager.getTypeKeyImpl().getCategories();};
    
    /**
     * Reads the code straight from the manager rather than from the implementation object.
     */
    public String getCode(){return _typeKeyImplManager.getCode();};
    
    public String getDescription(){return _typeKeyImplManager.getTypeKeyImpl().getDescription();};
    /**
     * Passes the locale through; the no-argument version lets the implementation pick the locale.
     */
    public String getDescription(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale); }

    public String getDisplayName() {return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();}
    public String getDisplayName(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale); }

    public IEntityType getEntityType(){ return _typeKeyImplManager.getTypeKeyImpl().getEntityType(); }
    
    public ITypeList getIntrinsicType(){ return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();};
    
    public String getListName(){return _typeKeyImplManager.getTypeKeyImpl().getListName();};
    
    /**
    * @deprecated - use getDisplayName
    */
    @Deprecated
    public String getName(){return _typeKeyImplManager.getTypeKeyImpl().getName();};
    
    /**
    * Returns the ordinal value of this typelist instance.
    */
    public int getOrdinal(){return _typeKeyImplManager.getTypeKeyImpl().getOrdinal();};
    
    public int getPriority(){return _typeKeyImplManager.getTypeKeyImpl().getPriority();};
    
    /**
     * Sort order can differ by locale, so it takes the locale explicitly, while getOrdinal and
     * getPriority do not.
     */
    public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static WorkflowHandler getTypeKey(String codeName){return TYPE.get().getTypeKey(codeName);}
    
    /**
    * Returns all typelist instances, including retired ones.
    * @deprecated - use getTypeKeys(boolean retired) instead
    */
    @Deprecated
    public static WorkflowHandler[] getTypeKeys(){ return TYPE.get().getTypeKeys(true).toArray(new WorkflowHandler[0]);}
    
    /**
    * Returns all typelist instances for this class.
    */
    public static List<WorkflowHandler> getTypeKeys(boolean retired){ return TYPE.get().getTypeKeys(retired);}
    
    public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }
    
    public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

    /**
     * Returns the instance itself, like the deprecated get().
     */
    public WorkflowHandler getValue(){ return this; }
    
    public boolean hasCategory(TypeKey tc) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(tc); }
    
    public boolean isInternal(){ return _typeKeyImplManager.getTypeKeyImpl().isInternal(); };
    
    public boolean isRetired(){ return _typeKeyImplManager.getTypeKeyImpl().isRetired(); };
    
    
    @Override
    public String toString() {
      // Shows the display name, so the printed form can differ from getCode.
      return getDisplayName();
    }

    
    
    // ============
    // serializing
    // ============
    
    /**
    * @exclude
    */
    private void readObject(ObjectInputStream os) 
      throws InvalidObjectException { 
    	// Direct deserialization always fails here; streams written by writeReplace contain the
    	// proxy instead of this class's fields.
    	throw new InvalidObjectException("Proxy required"); 
      	}
    /**
    * @exclude
    */
    private Object writeReplace() {
      // Java serialization writes this proxy in place of the instance.
      return new TypeKeySerializationProxy(this);
    }    
}
