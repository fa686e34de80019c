/*
 * Defines the UpdateOp type key with constants for four codes, CreateUpdateOp, DeleteUpdateOp,
 * FieldChangeUpdateOp and UpdateOp, plus lookups by code over the list reached through TYPE. Each
 * key keeps only a TypeKeyImplManager. Descriptions, names, ordinal, priority, categories and the
 * retired and internal flags all come from the object that manager returns from getTypeKeyImpl.
 * The static block lets holders of UpdateOpInternalAccess.FRIEND_ACCESSOR create keys and reset or
 * read a key's impl without public access to the constructor or field.
 */
package typekey;

import com.elnovio._generated.typekey.UpdateOpInternalAccess;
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
public class UpdateOp implements TypeKey
{
  /**
   * Created during class initialization in the order written, ahead of TYPE and the static block;
   * the last constant's code matches the list name given to TYPE.
   */
  public static final UpdateOp TC_CREATEUPDATEOP = new UpdateOp( "CreateUpdateOp" );
  public static final UpdateOp TC_DELETEUPDATEOP = new UpdateOp( "DeleteUpdateOp" );
  public static final UpdateOp TC_FIELDCHANGEUPDATEOP = new UpdateOp( "FieldChangeUpdateOp" );
  public static final UpdateOp TC_UPDATEOP = new UpdateOp( "UpdateOp" );
  public static final TypeListTypeReference<UpdateOp> TYPE = new TypeListIntrinsicTypeCache<UpdateOp>( "UpdateOp" );

  /**
   * Only instance state, and final: a key keeps one manager for its lifetime, and clearCache
   * resets the manager's impl rather than replacing the manager.
   */
  private final TypeKeyImplManager _typeKeyImplManager;

  private UpdateOp( String code )
  {
    _typeKeyImplManager = TypeKeyImplManager.newInstance( this, code );
  }

  static
  {
    // Runs once at class initialization, after the four constants exist; the anonymous accessor
    // reads and resets another key's private manager.
    UpdateOpInternalAccess.FRIEND_ACCESSOR.init( new TypeKeyFriendAccess<UpdateOp>()
    {
      public void clearCache( UpdateOp typeKey )
      {
        typeKey._typeKeyImplManager.resetTypeKeyImpl();
      }

      public TypeKeyInternal getInternalInterface( UpdateOp typeKey )
      {
        return typeKey._typeKeyImplManager.getTypeKeyImpl();
      }

      public UpdateOp newInstance( String code )
      {
        return new UpdateOp( code );
      }
    } );
  }

  @Deprecated
  public UpdateOp get()
  {
    return this;
  }
  
  /**
   * Retired keys are included, as in the deprecated array form getTypeKeys().
   */
  public static List<UpdateOp> getAllTypeKeys() 
  {
    return TYPE.get().getTypeKeys( true );
  }
  
  public static List<UpdateOp> getTypeKeys( boolean includeRetired ) 
  {
    return TYPE.get().getTypeKeys( includeRetired );
  }
  
  public static UpdateOp get( String code )
  {
    return (UpdateOp) TYPE.get().getTypeKey( code );
  }

  public static UpdateOp getTypeKey( String code )
  {
    return (UpdateOp) TYPE.get().getTypeKey( code );
  }

  @Deprecated
  public static UpdateOp[] getTypeKeys()
  {
    return TYPE.get().getTypeKeys( true ).toArray( new UpdateOp[ 0 ] );
  }


  public  int compareTo( TypeKey arg0 )
  {
    return _typeKeyImplManager.getTypeKeyImpl().compareTo( arg0 );
  }
  
  public  TypeKey[] getCategories()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getCategories();
  }

  public  String getCode()
  {
    return _typeKeyImplManager.getCode();
  }
  
  public  String getDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription();
  }
  
  public  String getDescription( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDescription( locale );
  }
  
  public  String getDisplayName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getDisplayName();
  }

  public  String getDisplayName( ILocale locale )
  {
    return  _typeKeyImplManager.getTypeKeyImpl().getDisplayName( locale );
  }

  /**
   * Deprecated alias that forwards to getEntityType, so both return the same entity type.
   */
  @Deprecated
  public  IEntityType getEntityIntrinsicType()
  {
    return getEntityType();
  }

  public  IEntityType getEntityType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getEntityType();
  }

  public  ITypeList getIntrinsicType()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getIntrinsicType();
  }

  public  String getListName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getListName();
  }
  
  @Deprecated
  public  String getName()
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

  public int getSortOrder( ILocale locale )
  {
    return _typeKeyImplManager.getTypeKeyImpl().getSortOrder( locale );
  }

  public String getUnlocalizedDescription()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedDescription();
  }

  public String getUnlocalizedName()
  {
    return _typeKeyImplManager.getTypeKeyImpl().getUnlocalizedName();
  }

  /**
   * Returns this key; the deprecated get() does the same.
   */
  public UpdateOp getValue()
  {
    return this;
  }
  
  public boolean hasCategory( TypeKey categoryToCheck )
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
  
  private Object readObject( ObjectInputStream in ) throws InvalidObjectException
  {
    throw new InvalidObjectException( "Proxy required" );
  }
  
  /**
   * Shows the display name; callers needing the code that get(String) accepts should use getCode.
   */
  public String toString()
  {
    return getDisplayName();
  }
  
  /**
   * When the key is serialized, a TypeKeySerializationProxy built from it is written in its place.
   */
  private Object writeReplace()
  {
    return new TypeKeySerializationProxy( this );
  }


}
