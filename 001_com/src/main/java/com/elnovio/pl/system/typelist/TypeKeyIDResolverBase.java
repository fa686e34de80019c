/*
 * Turns typekeys into integer IDs and back, using one TypeKeyIDMap per typelist, keyed by the
 * typelist's relative name. A typelist must be loaded through loadTypeKeyIDMap before lookups on
 * it can succeed; until then both lookups return null. Loading takes the IDs the source already
 * holds for known codes, asks the factory to mint IDs for the remaining codes, and caches the
 * combined map. Subclasses that use the protected no-arg constructor must call init before any
 * other method.
 */
package com.elnovio.pl.system.typelist;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeKeyIDResolverBase implements TypeKeyIDResolver
{
  private TypeKeyIDSource _source;
  private TypeKeyIDFactory _factory;
  private Map<String, TypeKeyIDMap> _typeKeyIDMapByTypeListName;

  public TypeKeyIDResolverBase( TypeKeyIDSource source, TypeKeyIDFactory factory )
  {
    init( source, factory );
  }

  protected TypeKeyIDResolverBase()
  {
  }

  /**
   * Final so subclasses cannot change the setup; each call starts a fresh empty cache, which drops
   * every map loaded before.
   */
  protected final void init( TypeKeyIDSource source, TypeKeyIDFactory factory )
  {
    _source = source;
    _factory = factory;
    _typeKeyIDMapByTypeListName = new HashMap<String, TypeKeyIDMap>();    
  }

  @Override
  public Integer getTypeKeyID( TypeKey typeKey )
  {
    // The key is the typekey's intrinsic type name, so it must match the relative name the
    // typelist was loaded under.
    TypeKeyIDMap idMap = _typeKeyIDMapByTypeListName.get( typeKey.getIntrinsicType().getRelativeName() );
    if( idMap != null && idMap.contains( typeKey.getCode() ) ) {
      Integer id = idMap.getId( typeKey.getCode() );
      return id;
    }
    return null;  // indicates bad typekey that doesn't exist in DB
  }

  @Override
  public TypeKey getTypeKeyByID( ITypeList typeList, Integer id )
  {
    TypeKeyIDMap idMap = _typeKeyIDMapByTypeListName.get( typeList.getRelativeName() );
    if( idMap != null && idMap.contains( id ) ) {
      String code = idMap.getCode( id );
      TypeKey typeKey = typeList.getTypeKey( code );
      return typeKey;
    }
    return null;  // indicates bad ID that doesn't exist in DB
  }

  /**
   * Replaces any map already cached for this typelist, consulting the source and the factory again
   * each time.
   */
  public void loadTypeKeyIDMap( ITypeList list ) {
    _typeKeyIDMapByTypeListName.put( list.getRelativeName(), createTypeKeyIDMap( list ) );
  }

  private TypeKeyIDMap createTypeKeyIDMap( ITypeList<?> list ) {
    TypeKeyIDMap existingIds = _source.loadTypeKeyIDs( list );
    TypeKeyIDMap idMap = new TypeKeyIDMap();

    List<? extends TypeKey> typeKeys = list.getTypeKeys( true );
    List<TypeKey> newTypeKeys = new ArrayList<TypeKey>();

    for( TypeKey typeKey : typeKeys ) {
      String code = typeKey.getCode();
      // Codes the source already knows keep their stored ID; the rest are queued for minting.
      // Stored codes that the typelist no longer lists are not copied into the new map.
      Integer id = existingIds.getId( code );
      if( id == null ) {
        newTypeKeys.add( typeKey );
      }
      else {
        idMap.add( code, id );
      }
    }

    // The minted list is read by position, so its i-th ID belongs to the i-th new typekey. For
    // example, codes a, b, c with stored {a:1} queue [b, c]; a result of [2, 3] gives {a:1, b:2,
    // c:3}. A minted ID equal to one already added makes TypeKeyIDMap.add throw
    // IllegalArgumentException.
    List newIDs = _factory.mintTypeKeyIDs( newTypeKeys, existingIds );
    for( int i = 0; i < newTypeKeys.size(); i++ ) {
      TypeKey typeKey = newTypeKeys.get( i );
      String code = typeKey.getCode();
      Integer id = (Integer) newIDs.get( i );
      idMap.add( code, id );
    }
    return idMap;
  }

}
