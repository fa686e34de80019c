package gw.plugin.upgrade;

import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;

/**
 * An instance of this class provides information about the old foreign key column that held the
 * value of a many-to-one edgeForeignKey.
 * <br>
 * The constructors for this class take an old foreign key column name and information about the entity 
 * and its many-to-one edge link property to initialize instances of this class
 * <br><br>
 * The following functions are available to access the initialized fields:
 * <ul>
 * <li><b>{@link #getTableName} </b>  The table associated with the entity that owns the many-to-one edge</li>
 * <li><b>{@link #getFKColumnName} </b>  The column that holds the foreign key that identifies the entity on the other end of the edge</li>
 * <li><b>{@link #getEdgeTableName} </b>  The table that holds all values for the many-to-one edge.</li>
 * </ul>
 */
@PublishInGosu
public class EdgeForeignKeyUpgradeInfo {
  /**
   * All three names are fixed once in the constructor.
   */
  private final String _tableName;
  private final String _fkColumnName;
  private final String _edgeTableName;
  
  /**
   * @param oldFKColumnName (old FK column name) Name of the column holding the foreign key entity that the edge links to.
   * @param ownerType Owner entity type that owns the property that represents the many-to-one edge
   * @param edgeLinkPropertyName (edge link property name) Name of the link property (called the edgePropertyName in the xml)
   */
  public EdgeForeignKeyUpgradeInfo(String oldFKColumnName, IEntityType ownerType, String edgeLinkPropertyName) {
    // Resolving the property first makes a bad name fail with IllegalArgumentException before any
    // table lookup.
    this(oldFKColumnName, getEdgeLinkProperty(ownerType, edgeLinkPropertyName));
  }

  /**
   * @param oldFKColumnName (old FK column name) Name of the column holding the foreign key entity that the edge links to.
   * @param edgeLinkProperty Edge link property that owns the many-to-one edge
   */
  public EdgeForeignKeyUpgradeInfo(String oldFKColumnName, IEdgeLinkPropertyInfo edgeLinkProperty) {
    // The owner table comes from the owning entity type, and the edge table comes from the link's
    // join table type.
    _tableName = TableMetadata.getTableName(edgeLinkProperty.getOwnersType_Entity());
    // The old column name is stored as given and is never checked against the table.
    _fkColumnName = oldFKColumnName;
    _edgeTableName = TableMetadata.getTableName(InternalMethods.asIEdgeLinkPropertyInfoInternal(edgeLinkProperty).getJoinTableType());
  }

  /**
   * @return The table associated with the entity that owns the many-to-one edge
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * @return The column that holds the foreign key that identifies the entity on the other end of the edge
   */
  public String getFKColumnName() {
    return _fkColumnName;
  }

  /**
   * @return The table that holds all values for the many-to-one edge.
   */
  public String getEdgeTableName() {
    return _edgeTableName;
  }
  
  private static IEdgeLinkPropertyInfo getEdgeLinkProperty(IEntityType ownerType, String edgeLinkPropertyName){
    // A missing property also fails the instanceof test, so an unknown name and a non-edge
    // property raise the same IllegalArgumentException.
    IQueryablePropertyInfo property = ownerType.getTypeInfo_Entity().getProperty(edgeLinkPropertyName);
    if (!(property instanceof IEdgeLinkPropertyInfo)) {
      throw new IllegalArgumentException("\"" + edgeLinkPropertyName + "\" is not the name of an edgeForeignKey on entity " + ownerType.getRelativeName());
    }
    return (IEdgeLinkPropertyInfo) property;
  }
  
}
