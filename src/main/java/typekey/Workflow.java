/*
 * Represents each code of the Workflow typelist as one Java object whose data, such as names,
 * descriptions, ordinal, priority and categories, is read on each call from an implementation
 * object handed out by a per-instance TypeKeyImplManager built from the code. The static TYPE
 * reference resolves the typelist itself, and the static lookups go through it to find instances
 * by code or to list them. A static block gives WorkflowInternalAccess a friend accessor, so code
 * outside the class can create instances, fetch their internal implementation or reset it. Java
 * serialization swaps each instance for a TypeKeySerializationProxy instead of writing its fields.
 */
package typekey;

import com.elnovio._generated.typekey.WorkflowInternalAccess;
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
 * The constructor is private, so instances come only from the TC_ constants and from the friend
 * accessor's newInstance.
 */
@ExtendedType
public class Workflow 
    implements TypeKey
{

    
    // class refs and misc accessors
    
    /**
    * This is a convenience field for no-search access to a type code.
    */
    public final static Workflow TC_WORKFLOW = new Workflow("Workflow");
    
    /**
    * This field is a reference to the typelist class object. 
    */
    public final static TypeListTypeReference<Workflow> TYPE = new TypeListIntrinsicTypeCache<Workflow>("Workflow");
    
    
    /**
     * Holds the code and supplies the implementation object that almost every getter delegates to;
     * being final, an instance keeps one manager for life, and clearCache acts on that same
     * manager.
     */
    private final TypeKeyImplManager _typeKeyImplManager;
    
    /**
     * Static initializers run in textual order, so TC_WORKFLOW is built before TYPE is assigned
     * and before this block registers the accessor; the constructor touches neither, so that order
     * does not affect it.
     */
    static
    {
        WorkflowInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<Workflow>()
            {
                
                @Override public void clearCache( Workflow tk )
                {
                    // Reaches the private field directly, which only code nested in this class can
                    // do; that is why the accessor is defined here instead of elsewhere.
                    tk._typeKeyImplManager.resetTypeKeyImpl();
                }
    
                @Override public TypeKeyInternal getInternalInterface( Workflow tk ) 
                { 
                    return tk._typeKeyImplManager.getTypeKeyImpl();
                }
    
                @Override public Workflow newInstance( String code )
                {
                    // The only route for code outside the class to build an instance for a code,
                    // since the constructor is private.
                    return new Workflow( code );
                }
            } );
    
            
    }
    //======================================================================
    // constructor
    //======================================================================
    private Workflow(String code) {
        // Each instance gets its own manager keyed by its code, for example "Workflow" for
        // TC_WORKFLOW.
        _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
    }


    //======================================================================
    // Interface Methods
    //======================================================================    
    
    @Override
    public int compareTo(TypeKey typeKey) {
      // Ordering is whatever the implementation object defines; this class adds no rule of its
      // own.
      return _typeKeyImplManager.getTypeKeyImpl().compareTo(typeKey);
    }
    
    /**
    * @deprecated - use "this"
    */
    @Deprecated
    public Workflow get(){ return this;};
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static Workflow get( String param )
    {
      // Same path as getTypeKey(String): resolve the typelist through TYPE, then look the code up
      // in it.
      return TYPE.get().getTypeKey(param);
    }
    
    /**
    * Returns all typelist instances, including retired ones.
    */
    public static List<Workflow> getAllTypeKeys()
    {
      // Passing true asks for retired codes as well, the same call getTypeKeys(true) makes.
      return TYPE.get().getTypeKeys(true);
    }
    
    
    /********************/
    /* Property methods */
    /********************/    
    
    public TypeKey[] getCategories(){return _typeKeyImplManager.getTypeKeyImpl().getCategories();};
    
    /**
     * Unlike the other getters, reads the code from the manager itself, without going through
     * getTypeKeyImpl.
     */
    public String getCode(){return _typeKeyImplManager.getCode();};
    
    public String getDescription(){return _typeKeyImplManager.getTypeKeyImpl().getDescription();};
    /**
     * Locale overloads pass the locale through unchanged; the no-argument forms leave the choice
     * of locale to the implementation.
     */
    public String getDescription(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDescription(locale); }

    public String getDisplayName() {return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();}
    public String getDisplayName(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getDisplayName(locale); }

    /**
    * @deprecated - use getEntityType
    */
    @Deprecated
    public IEntityType getEntityIntrinsicType(){ return getEntityType(); }
    /**
     * The deprecated getEntityIntrinsicType forwards here, so both return the same value.
     */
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
    
    public int getSortOrder(ILocale locale) { return _typeKeyImplManager.getTypeKeyImpl().getSortOrder(locale); }
    
    /**
    * Returns the typecode with the specified code, if it exists.
    */
    public static Workflow getTypeKey(String codeName){return TYPE.get().getTypeKey(codeName);}
    
    /**
    * Returns all typelist instances, including retired ones.
    * @deprecated - use getTypeKeys(boolean retired) instead
    */
    @Deprecated
    public static Workflow[] getTypeKeys(){ return TYPE.get().getTypeKeys(true).toArray(new Workflow[0]);}
    
    /**
    * Returns all typelist instances for this class.
    */
    public static List<Workflow> getTypeKeys(boolean retired){ return TYPE.get().getTypeKeys(retired);}
    
    public String getUnlocalizedDescription() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription(); }
    
    public String getUnlocalizedName() { return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName(); }

    /**
     * Returns the instance itself, like the deprecated get().
     */
    public Workflow getValue(){ return this; }
    
    public boolean hasCategory(TypeKey tc) { return _typeKeyImplManager.getTypeKeyImpl().hasCategory(tc); }
    
    public boolean isInternal(){ return _typeKeyImplManager.getTypeKeyImpl().isInternal(); };
    
    public boolean isRetired(){ return _typeKeyImplManager.getTypeKeyImpl().isRetired(); };
    
    
    @Override
    public String toString() {
      // Printing shows the display name, not the code, so use getCode where a stable identifier is
      // needed.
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
    	// Rejects deserializing this class directly; a stream written through writeReplace holds
    	// the proxy rather than this object's fields.
    	throw new InvalidObjectException("Proxy required"); 
      	}
    /**
    * @exclude
    */
    private Object writeReplace() {
      // Java serialization calls this before writing, so the stream carries the proxy built from
      // this instance in its place.
      return new TypeKeySerializationProxy(this);
    }    
}
