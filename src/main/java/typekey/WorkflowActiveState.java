package typekey;

import com.elnovio._generated.typekey.WorkflowActiveStateInternalAccess;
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
 * Four declared typecodes for the active state. All properties except the code are delegated to
 * the impl held by the manager.
 */
@ExtendedType
public class WorkflowActiveState 
    implements TypeKey
{

    
    // class refs and misc accessors
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowActiveState TC_RUNNING = new WorkflowActiveState("running");
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowActiveState TC_WAITACTIVITY = new WorkflowActiveState("waitactivity");
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowActiveState TC_WAITMANUAL = new WorkflowActiveState("waitmanual");
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static WorkflowActiveState TC_WAITMESSAGE = new WorkflowActiveState("waitmessage");
    
    /**
    * This field is a reference to the typelist class object. 
    */
    public final static TypeListTypeReference<WorkflowActiveState> TYPE = new TypeListIntrinsicTypeCache<WorkflowActiveState>("WorkflowActiveState");
    
    
    private final TypeKeyImplManager _typeKeyImplManager;
    
    /**
     * Static initializers run in declaration order: TC_RUNNING, TC_WAITACTIVITY, TC_WAITMANUAL,
     * TC_WAITMESSAGE, then TYPE, and only then this block. None of the four constants is created
     * through the accessor's newInstance.
     */
    static
    {
        WorkflowActiveStateInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<WorkflowActiveState>()
            {
                
                @Override public void clearCache( WorkflowActiveState tk )
                {
                    // The impl is never cached in this class. Every getter fetches it from the
                    // manager on each call, so a reset takes effect for all later reads.
                    tk._typeKeyImplManager.resetTypeKeyImpl();
                }
    
                @Override public TypeKeyInternal getInternalInterface( WorkflowActiveState tk ) 
                { 
                    return tk._typeKeyImplManager.getTypeKeyImpl();
                }
    
                // The constructor is private, so this factory and the four TC_ constants are the
                // only sources of instances.
                @Override public WorkflowActiveState newInstance( String code )
                {
                    return new WorkflowActiveState( code );
                }
            } );
    
            
    }
    //======================================================================
    // constructor
    //======================================================================
    private WorkflowActiveState(String code) {
        // The manager is handed this instance while construction is still in progress. The field
        // is final and set only here.
        _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }


    //======================================================================
    // Interface Methods
    //======================================================================    
    
    @Override
    public int compareTo(TypeKey typeKey) {
      // The ordering comes from the impl, not from comparing the code strings.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }
    
    /**
    * @deprecated - use "this"
    */
    @Deprecated
    public WorkflowActiveState get(){ return this;};
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static WorkflowActiveState get( String param )
    {
      // This is the same lookup as getTypeKey(String); both go through TYPE.
      return TYPE.get().getTypeKey(param);
    }
    
    /**
    * Returns all typelist instances, including retired ones.
    */
    public static List<WorkflowActiveState> getAllTypeKeys()
    {
      // This is the same list as getTypeKeys(true), so retired typecodes are included.
      return TYPE.get().getTypeKeys(true);
    }
    
    
    /********************/
    /* Property methods */
    /********************/    
    
    public TypeKey[] getCategories(){return _typeKeyImplManager.getTypeKeyImpl().getCategories();};
    
    /**
     * Only the code bypasses getTypeKeyImpl(); it is read from the manager directly.
     */
    public String getCode(){return _typeKeyImplManager.getCode();};
    
    public String getDescription(){return _typeKeyImplManager.getTypeKeyImpl().getDescription();};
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
    
    /**
     * Priority, ordinal and locale sort order are three separate reads from the impl. None is
     * derived from another in this class.
     */
    public int getPriority(){return _typeKeyImplManager.getTypeKeyImpl().getPriority();};
    
    public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static WorkflowActiveState getTypeKey(String codeName){return TYPE.get().getTypeKey(codeName);}
    
    /**
    * Returns all typelist instances, including retired ones.
    * @deprecated - use getTypeKeys(boolean retired) instead
    */
    @Deprecated
    public static WorkflowActiveState[] getTypeKeys(){ return TYPE.get().getTypeKeys(true).toArray(new WorkflowActiveState[0]);}
    
    /**
    * Returns all typelist instances for this class.
    */
    public static List<WorkflowActiveState> getTypeKeys(boolean retired){ return TYPE.get().getTypeKeys(retired);}
    
    public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }
    
    public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

    public WorkflowActiveState getValue(){ return this; }
    
    public boolean hasCategory(TypeKey tc) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(tc); }
    
    public boolean isInternal(){ return _typeKeyImplManager.getTypeKeyImpl().isInternal(); };
    
    public boolean isRetired(){ return _typeKeyImplManager.getTypeKeyImpl().isRetired(); };
    
    
    @Override
    public String toString() {
      // This gives the display name rather than the code. Lookups through get(String) need
      // getCode().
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
    	throw new InvalidObjectException("Proxy required"); 
      	}
    /**
    * @exclude
    */
    private Object writeReplace() {
      // Java serialization writes the proxy in place of this object.
      return new TypeKeySerializationProxy(this);
    }    
}
