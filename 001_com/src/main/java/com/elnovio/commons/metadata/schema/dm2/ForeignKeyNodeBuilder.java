/*
 * Fluent builder that creates ForeignKeyNode elements in code. Each with-method stores one
 * attribute through the inherited set method and returns the builder so calls can be chained.
 * FKENTITY, NULLOK and IGNOREFOREVENTS are not declared in ForeignKeyNode itself, so they are
 * inherited static fields reached through that class.
 */
package com.elnovio.commons.metadata.schema.dm2;

public class ForeignKeyNodeBuilder extends FieldNodeBaseBuilder<ForeignKeyNode, ForeignKeyNodeBuilder>
{
  public ForeignKeyNodeBuilder()
  {
    // Passes the node class so the base builder knows which element type it is populating.
    super( ForeignKeyNode.class );
  }

  public ForeignKeyNodeBuilder withColumnName( String columnName )
  {
    return set( ForeignKeyNode.COLUMN_NAME, columnName );
  }

  public ForeignKeyNodeBuilder withFKEntity( String fkEntity )
  {
    return set( ForeignKeyNode.FKENTITY, fkEntity );
  }

  public ForeignKeyNodeBuilder withNullOK( boolean nullOK )
  {
    return set( ForeignKeyNode.NULLOK, nullOK );
  }

  public ForeignKeyNodeBuilder withCreateConstraint( boolean createConstraint )
  {
    return set( ForeignKeyNode.CREATE_CONSTRAINT, createConstraint );
  }

  public ForeignKeyNodeBuilder withIgnoreForEvents( boolean ignoreForEvents )
  {
    return set( ForeignKeyNode.IGNOREFOREVENTS, ignoreForEvents );
  }

  public ForeignKeyNodeBuilder withLoadable( boolean loadable )
  {
    return set( ForeignKeyNode.LOADABLE, loadable );
  }

  public ForeignKeyNodeBuilder withNonEffDated( boolean nonEffDated )
  {
    return set( ForeignKeyNode.NON_EFF_DATED, nonEffDated );
  }

  public ForeignKeyNodeBuilder withCreateBackingIndex( boolean createBackingIndex )
  {
    return set( ForeignKeyNode.CREATE_BACKING_INDEX, createBackingIndex );
  }

  public ForeignKeyNodeBuilder withOwner( boolean owner )
  {
    return set( ForeignKeyNode.OWNER, owner );
  }
}
