package com.elnovio.pl.system.integration.plugins.gosu;

import gw.lang.reflect.IType;

/**
 * Creates entities that will be part of a transaction.  Use the newEntity(...) and addEntity(...) methods to
 * create entities in a transaction and the getEntityByRef(...) methods to add existing entities to it.
 */
@gw.lang.Deprecated( "This class is not longer useful. Its methods are replaced by gw.transaction.Bundle and gw.transaction.Transaction." )
public class EntityFactory {
  /**
   * Holds the most recently constructed factory. It is null until an instance is created.
   */
  private static EntityFactory _entityFactory = null;
  private com.elnovio.external.entity.EntityFactory _entityFactoryExternal;

  @gw.lang.Deprecated( "This class is not longer useful. Its methods are replaced by gw.transaction.Bundle and gw.transaction.Transaction." )
  public static EntityFactory getEntityFactory() {
    // May return null when no factory has been constructed yet.
    return _entityFactory;
  }

  /**
   * Constructing any instance makes it the one getEntityFactory returns, so the last one
   * constructed wins.
   */
  protected EntityFactory( com.elnovio.external.entity.EntityFactory entityFactory ) {
    _entityFactoryExternal = entityFactory;
    _entityFactory = this;
  }


  /**
   * Creates a entity of the specific type in the transaction.
   */
  @gw.lang.Deprecated( "Use the entity constructor instead, e.g., new Person( bundle )." )
  public Object newEntity( IType entityType ) {
    // Only the type's relative name is passed on, so the external factory resolves the entity by
    // that name.
    return _entityFactoryExternal.newEntity( entityType.getRelativeName() );
  }

  /**
   * Creates a non-persistent entity of the specific type in the transaction.
   */
  @gw.lang.Deprecated( "Use the entity constructor instead, e.g., new Person( bundle )." )
  public Object newTempEntity( IType entityType ) {
    return _entityFactoryExternal.newTempEntity( entityType.getRelativeName() );
  }

  /**
   * Creates a array entity of the specific type in the transaction associated with the parent entity.
   */
  @gw.lang.Deprecated( "Use the entity constructor instead, e.g., new Person( parentEntity )." )
  public Object newEntity( Object parentEntity, IType entityType ) {
    return _entityFactoryExternal.newEntity( parentEntity, entityType.getRelativeName() );
  }

  /**
   * Adds an entity into this transaction.
   */
  @gw.lang.Deprecated( "Use the gw.transaction.Bundle.add() instead, e.g., bundle.add( entity )." )
  public Object addEntity( Object entity ) {
    return _entityFactoryExternal.addEntity( entity );
  }

  /**
   * Add existing entity in database to this frozen bundle.
   */
  @gw.lang.Deprecated( "Use the gw.transaction.Bundle.add() instead, e.g., bundle.add( find( p in Person where p.PublicID == publicId ) )." )
  public Object getEntityByRef( IType entityType, String publicId ) {
    return _entityFactoryExternal.getEntityByRef( entityType.getRelativeName(), publicId );
  }

  /**
   * Add existing entity in database to this frozen bundle.
   */
  @gw.lang.Deprecated( "Use the gw.transaction.Bundle.add() instead, e.g., parentEntity.Bundle.add( find( p in Person where p.PublicID == publicId ) )." )
  public Object getEntityByRef( Object parentEntity, IType entityType, String publicId ) {
    return _entityFactoryExternal.getEntityByRef( parentEntity, entityType.getRelativeName(), publicId );
  }

}
