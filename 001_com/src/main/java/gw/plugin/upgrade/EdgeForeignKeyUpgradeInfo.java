/*
 * Immutable holder of the three names needed to turn an edge foreign key into a join table: the
 * owning entity's table, the old FK column and the join table. The constructor taking an entity
 * type and property name looks that property up and checks its kind, then delegates to the other,
 * which derives both table names through TableMetadata.
 */
package gw.plugin.upgrade;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.lang.reflect.IPropertyInfo;

/**
 * Information needed to convert an EdgeForeignKey into a join table.
 */
@PublishInGosu
public class EdgeForeignKeyUpgradeInfo
{
  @Scriptable
  public EdgeForeignKeyUpgradeInfo( String oldFKColumnName, IEntityType ownerType, String edgeLinkPropertyName )
  {
    // getEdgeLinkProperty has to run inside the this() argument, because a delegating constructor
    // call must be the first statement.
    this( oldFKColumnName, getEdgeLinkProperty(ownerType, edgeLinkPropertyName) );
  }
  
  @Scriptable
  public EdgeForeignKeyUpgradeInfo( String oldFKColumnName, IEdgeLinkPropertyInfo edgeLinkProperty )
  {
    _tableName = TableMetadata.getTableName( edgeLinkProperty.getOwnersType() );
    _fkColumnName = oldFKColumnName;
    _edgeTableName = TableMetadata.getTableName( edgeLinkProperty.getJoinTableType() );
  }

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public String getTableName()
  {
    return _tableName;
  }

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public String getFKColumnName()
  {
    return _fkColumnName;
  }

  @Scriptable( ScriptabilityModifier.HIDDEN )
  public String getEdgeTableName()
  {
    return _edgeTableName;
  }

  private static IEdgeLinkPropertyInfo getEdgeLinkProperty( IEntityType ownerType, String edgeLinkPropertyName )
  {
    IPropertyInfo property = ownerType.getTypeInfo().getProperty( edgeLinkPropertyName );
    // instanceof is false for null as well, so a lookup that returns null throws the same
    // IllegalArgumentException as a property of another kind.
    if( !(property instanceof IEdgeLinkPropertyInfo) )
    {
      throw new IllegalArgumentException( "\"" + edgeLinkPropertyName + "\" is not the name of an edgeForeignKey on entity " + ownerType.getRelativeName() );
    }
    return (IEdgeLinkPropertyInfo) property;
  }

  private final String _tableName;  
  private final String _fkColumnName;
  private final String _edgeTableName;
}
