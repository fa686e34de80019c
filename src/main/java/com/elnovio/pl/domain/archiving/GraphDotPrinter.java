package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.locale.DisplayKey;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Creates a string which specifies a graphical description of the tables and foreign key relationships in an
 * entity graph in the Dot graphics language (part of the GraphViz open-source graph visualization project).
 * See <a href="http://www.graphviz.org/">GraphViz</a>
 * <p/>
 * Usage:
 * After printing the string (by using "getAllInfo()", you can use GraphViz to generate a graphical depiction
 * of the graph.  Save the output from getAllInfo() to a file, and type "dot MyFile -T png -o MyFile.png" to
 * generate a bitmap depicting the graph structure.
 */
public class GraphDotPrinter {

  /**
   * Information about a foreign key or relationship extracted from a graph.
   */
  private static class ForeignKeyData implements Comparable<ForeignKeyData> {
    protected final String childEntityName;
    protected final String referringColumn;

    private ForeignKeyData ( final String childEntityName, final String referringColumn ) {
      this.childEntityName = childEntityName;
      this.referringColumn = referringColumn;
    }

    /**
     * equals and hashCode use name and column, but compareTo uses the column alone. Keys of
     * different children sharing a column name therefore sort as equal and keep their prior order.
     */
    @Override
    public boolean equals( Object obj ) {
      if ( obj instanceof ForeignKeyData ) {
        ForeignKeyData fkd = (ForeignKeyData)obj;
        if ( childEntityName.equals( fkd.childEntityName ) &&
             referringColumn.equals( fkd.referringColumn )) {
          return true;
        }
      }
      return false;
    }

    @Override
    public int hashCode() {
      int hash = 1;
      hash = hash * 31 + childEntityName.hashCode();
      hash = hash * 31 + referringColumn.hashCode();
      return hash;
    }

    /**
     * Sort based on foreign key column name.
     * @param other Compare this object to another instance
     * @return 0 if equals, <0 or >0 if less than(lexigraphical) or greater than another object.
     */
    @Override
    public int compareTo( ForeignKeyData other ) {
      return referringColumn.compareTo(other.referringColumn);
    }
  }

  /**
   * These subclasses only choose which list addForeignKey puts a key into. equals ignores the
   * subclass, but the two kinds never share a list.
   */
  private static class OwnedForeignKeyData extends ForeignKeyData {
    private OwnedForeignKeyData ( final String childEntityName, final String referringColumn ) {
      super(childEntityName, referringColumn);
    }
  }

  private static class UnownedForeignKeyData extends ForeignKeyData {
    private UnownedForeignKeyData ( final String childEntityName, final String referringColumn ) {
      super(childEntityName, referringColumn);
    }
  }
  
  /**
   * Information about a table needed to print the table as a group of records in a graph.
   */
  private static class EntityData {
    private final String entityName;
    private final String tableName;
    private final boolean isRoot;
    private final boolean isCustomerExtension;
    private final List<ForeignKeyData> listOfOwnedForeignKeys;
    private final List<ForeignKeyData> listOfUnownedForeignKeys;

    private EntityData ( final TableInfo ti, final TableGraph graph ) {
      entityName = ti.getEntityType().getRelativeName();
      tableName = TableMetadata.getTableMetadata(ti.getEntityType()).getTableName();
      // Root status is found by looking the table up again by entity name.
      isRoot = graph.getRoots().contains(graph.getTableByEntityName(entityName));
      isCustomerExtension = InternalMethods.asIEntityTypeInternal(ti.getEntityType()).isCustomerExtension();

      listOfOwnedForeignKeys = new LinkedList<ForeignKeyData>();
      listOfUnownedForeignKeys = new LinkedList<ForeignKeyData>();
    }

    /**
     * Duplicates are screened with a linear contains on each list.
     */
    private void addForeignKey(ForeignKeyData fkd) {
      if (fkd instanceof OwnedForeignKeyData) {
        if( !listOfOwnedForeignKeys.contains(fkd) ) {
          listOfOwnedForeignKeys.add( fkd );
        }
      }
      else if (fkd instanceof UnownedForeignKeyData) {
        if( !listOfUnownedForeignKeys.contains(fkd) ) {
          listOfUnownedForeignKeys.add( fkd );
        }
      }
      else {
        throw new RuntimeException("Encountered unknown subtype of ForeignKeyData");
      }
    }
  }

  private final TableGraph _graph;
  /**
   * Kept as a list so edges print in discovery order; the duplicate check is linear. The
   * LinkedHashMap likewise prints nodes in first-seen order.
   */
  private final List<String> links = new LinkedList<String>();
  private final Map<String, EntityData> entities = new LinkedHashMap<String, EntityData>();

  /**
   * State accumulates across calls. A repeated getGraph finds every edge already present, so it
   * adds nothing new.
   */
  public GraphDotPrinter( TableGraph graph ) {
    _graph = graph;
  }

  public String getAllInfo() {
    StringBuilder sb = new StringBuilder();
    sb.append( getConvertCommand() );
    sb.append( "\n" );
    sb.append( getLegend() );
    sb.append( "\n" );
    sb.append( getGraph() );
    return sb.toString();
  }

  public String getLegend() {
    return DisplayKey.get( "Web.InternalTools.InfoPages.ArchivingInfo.GraphLegend" );
  }

  public String getConvertCommand() {
    return DisplayKey.get( "Web.InternalTools.InfoPages.ArchivingInfo.DotFormatInstructions" );
  }

  public String getGraph() {
    StringBuilder sb = new StringBuilder();

    if ( _graph.getRoots().size() != 0 ) {
      for( TableInfo root : _graph.getRoots() ) {
        buildData( root );
      }
    }
    else {
      // Without roots, start from every table in insert order.
      for( TableInfo table : _graph.getTablesInInsertOrder() ) {
        buildData( table );
      }
    }

    // rankdir=RL lays the graph out right to left. shape=record makes the "|"-separated label
    // fields into ports, which edges address as Entity:port.
    sb.append( "digraph MyGraph { rankdir=RL ranksep=3.0 node [shape=record height=.1];\n" );

    getData( sb );

    sb.append("}");

    return sb.toString();
  }

  /**
   * Depth-first over owned links. The duplicate-edge check comes before recursing, so a cycle
   * stops once its edge text repeats.
   */
  private void buildData( TableInfo parentTableInfo ) {

    EntityData parentEntityData = new EntityData(parentTableInfo, _graph);

    for( TableLinkInfo tli : parentTableInfo.getLinksToOwned() ) {
      TableInfo childTableInfo = tli.getOwnedTable();
      EntityData childEntityData = new EntityData(childTableInfo, _graph);

      String referringColumn = InternalMethods.asIEntityPropInfoInternal(tli.getPropertyInfo()).getColumnName();
      boolean isToTableParent = tli.isToOwnerTable();
      boolean hasEdgeForeignKey = ((IEntityTypeInternal)tli.getPropertyInfo().getOwnersType()).isEdgeTableType();
      boolean hasAssociatedArray = !InternalMethods.asILinkPropInfoInternal(tli.getPropertyInfo()).getAssociatedArrays().isEmpty();
      boolean isCustomerExtension = InternalMethods.asIEntityPropInfoInternal(tli.getPropertyInfo()).isCustomerExtension();
      
      String link;
      Map<String, String> attrMap = new LinkedHashMap<String, String>();

      // For multicolumn keys we generate self-reference edges to the root table of the tree, these edges are notable
      if (hasEdgeForeignKey) {
        // only generate one self-reference edge per multicolumn foreign key
        if( !hasAssociatedArray ) {
          // Such a link is dropped entirely: no node, no edge, no recursion into the child.
          continue;
        }
        addEntity(parentEntityData);
        IEntityTypeInternal entityType = InternalMethods.asIEntityTypeInternal((IEntityType) tli.getPropertyInfo().getFeatureType());
        IEntityType rootType = entityType.getRootType();
        String tableWithEdgeForeignKey = rootType.getRelativeName();
        // Example: root type Foo gives "Foo:ID -> Foo:ID", a bold loop on the root.
        link = tableWithEdgeForeignKey + ":ID -> " + tableWithEdgeForeignKey + ":ID";
        attrMap.put("style", "bold");
      // for all other foreign keys we generate edges to the owner
      } else {
        addEntity(parentEntityData);
        addEntity(childEntityData);

        // The child holds the column, so the edge runs from the child's column port to the
        // parent's ID.
        if (isToTableParent) { // The child has the foreign key to the owner.
          UnownedForeignKeyData fkd = new UnownedForeignKeyData(childEntityData.entityName, referringColumn);

          // links with a many-sided associated array get a crow's foot tail
          if( hasAssociatedArray ) {
            // Only the first associated array decides the tail.
            IArrayPropertyInfo arrayPropInfo = (IArrayPropertyInfo) InternalMethods.asILinkPropInfoInternal(tli.getPropertyInfo()).getAssociatedArrays().iterator().next();
            if( !InternalMethods.asIArrayPropInfoInternal(arrayPropInfo).isOneToOneArray() ) {
              attrMap.put("dir", "both");
              attrMap.put("arrowtail", "crow");
              attrMap.put("arrowhead", "normal");
            }
          }

          link = childEntityData.entityName + ":\"" + referringColumn + "\" -> " + parentEntityData.entityName + ":ID";

          // The child was just added, but the map may hold an earlier instance under that name.
          // The key goes to the stored one.
          entities.get(childEntityData.entityName).addForeignKey(fkd);
        } else { // The owner has the reference to the child.
          OwnedForeignKeyData fkd = new OwnedForeignKeyData(childEntityData.entityName, referringColumn);
            
          // The owner holds the column. The edge runs from the child's ID to the owner's column
          // port, and is dashed.
          link = childEntityData.entityName + ":ID -> " + parentEntityData.entityName + ":" + referringColumn;
          attrMap.put("style", "dashed");

          entities.get(parentEntityData.entityName).addForeignKey(fkd);
        }
      }

      // Calculate the edge display attributes 
      if( isCustomerExtension ) {
        attrMap.put("color", "blue");
      }

      // Example: "A:ID -> B:col" with style=dashed then color=blue becomes "A:ID ->
      // B:col[style=dashed,color=blue]".
      link = attachAttrs( link, attrMap );

      // avoid duplicates
      if (links.contains(link)) {
        continue;
      }
      links.add(link);

      buildData(childTableInfo);
    }
  }
  
  private void addEntity( EntityData ed ) {
    if(!entities.containsKey(ed.entityName)){
      entities.put(ed.entityName, ed);
    }
  }

  private void getData( StringBuilder sb ) {

    /*
     * e.g.
     * Activity[style=filled,color=blue,label="..."]
     *
     */
    for (EntityData ed : entities.values()) {
      final Map<String, String> attrMap = new LinkedHashMap<String, String>();
      // Roots are drawn with diagonals and all other nodes filled. Blue marks customer extensions;
      // other nodes use an HSV colour string.
      attrMap.put("style", ed.isRoot ? "diagonals" : "filled");
      attrMap.put("color", ed.isCustomerExtension ? "blue" : "\".7 .3 1.0\"");
      attrMap.put("label", getNodeLabel(ed));

      final String s = attachAttrs( ed.entityName, attrMap);

      sb.append(s);
      sb.append("\n");
    }

    for (String link : links) {
      sb.append(link);
      sb.append("\n");
    }
  }

  /**
   * Attributes appear in map insertion order. An empty map leaves the text unchanged, with no
   * brackets.
   */
  private String attachAttrs( String link, Map<String, String> attrMap ) {
    if( attrMap.isEmpty() ) {
      return link;
    } else {
      // construct the attribute list label and attach the attributes
      StringBuilder sb = new StringBuilder();
      sb.append(link);
      boolean bFirst = true;
      for (String key : attrMap.keySet()) {
        if( bFirst ) {
          bFirst = false;
          sb.append("[");
        } else {
          sb.append(",");
        }
        sb.append(key);
        sb.append("=");
        sb.append(attrMap.get(key));
      }
      sb.append("]");
      return sb.toString();
    }
  }

  private String outputPort(String portName) {
    // Example: "ID" becomes "<ID>ID", a record field whose port name equals its text.
    return "<" + portName + ">" + portName;
  }

  private String getNodeLabel(EntityData ed) {
    StringBuilder sb = new StringBuilder();

    sb.append("\"");
    sb.append(outputPort(ed.entityName + " (Entity)"));
    sb.append("|");
    sb.append(outputPort(ed.tableName + " (Table)"));
    sb.append("|");
    sb.append(outputPort("ID"));
    
    // Write out the owned foreign keys, sorted by column name
    // so that they appear in a consistent order every time.
    Collections.sort(ed.listOfOwnedForeignKeys);
    for(ForeignKeyData fkd : ed.listOfOwnedForeignKeys) {
      sb.append("|");
      sb.append(outputPort(fkd.referringColumn));
    }
    
    // Write out the unowned foreign keys, sorted by column name
    // so that they appear in a consistent order every time.
    Collections.sort(ed.listOfUnownedForeignKeys);
    for(ForeignKeyData fkd : ed.listOfUnownedForeignKeys) {
      sb.append("|");
      sb.append(outputPort(fkd.referringColumn));
    }

    sb.append("\"");

    return sb.toString();
  }

}
