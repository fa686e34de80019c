/*
 * Renders a TableGraph as GraphViz dot text. getGraph walks the graph depth-first from each root,
 * or from every table in insert order when there are no roots, and records one EntityData node per
 * entity name and one edge string per table link. It then prints all nodes followed by all edges.
 * Each node is a record whose fields are ports for the entity, the table, ID and each foreign-key
 * column, so edges can attach to a specific column. The entities and links collections are
 * instance state that persists across getGraph calls on the same printer.
 */
package com.elnovio.pl.domain.archiving;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Produces a GraphViz compatible representation of a given TableGraph object.
 * Use this to generate a graph picture of the archive tables.
 * 
 * Either save the output of this to a file and run graphviz on it,
 * or use the getConvertCommand() output to convert the console output directly to a 
 * picture.
 */
public class GraphDotPrinter
{
  private final TableGraph _graph;
  
  /**
   * Equality and hashing use both the child entity name and the column, while ordering uses only
   * the column; the ordering is used solely to sort a node's column ports.
   */
  private static class ForeignKeyData implements Comparable<ForeignKeyData>
  {
    protected final String childEntityName;
    protected final String referringColumn;
    
    private ForeignKeyData(String childEntityName, String referringColumn)
    {
      this.childEntityName = childEntityName;
      this.referringColumn = referringColumn;
    }
    
    public boolean equals(Object obj)
    {
      if ( obj instanceof ForeignKeyData )
      {
        ForeignKeyData fkd = (ForeignKeyData)obj;
        return (childEntityName.equals(fkd.childEntityName) &&
             referringColumn.equals(fkd.referringColumn));
      }
      return false;
    }
    
    /**
     * Uses the same two fields as equals, combined with the usual 31 multiplier, so equal keys
     * hash alike.
     */
    public int hashCode()
    {
      int hash = 1;
      hash = hash * 31 + childEntityName.hashCode();
      hash = hash * 31 + referringColumn.hashCode();
      return hash;
    }

    @Override
    public int compareTo(ForeignKeyData other)
    {
      return this.referringColumn.compareTo(other.referringColumn);
    }
    
  }
  
  /**
   * Marks a column that lives on the parent table of a link; the subtype alone decides which list
   * addForeignKey files it under.
   */
  private static class OwnedForeignKeyData extends ForeignKeyData
  {
    private OwnedForeignKeyData(String childEntityName, String referringColumn)
    {
      super(childEntityName, referringColumn);
    }
  }
  
  /**
   * Marks a column on the child table that points at its parent.
   */
  private static class UnownedForeignKeyData extends ForeignKeyData
  {
    private UnownedForeignKeyData(String childEntityName, String referringColumn)
    {
      super(childEntityName, referringColumn);
    }
  }
  
  /**
   * Per-node data for one entity; only the first instance registered for a name is printed, even
   * though buildData creates a new one per visit.
   */
  private static class EntityData
  {
    private final String entityName; 
    private final String tableName; 
    private final boolean isRoot;
    private final boolean isCustomerExtension;
    private final List<ForeignKeyData> listOfOwnedForeignKeys;
    private final List<ForeignKeyData> listOfUnownedForeignKeys;
          
    private EntityData(TableInfo ti, TableGraph graph)
    {
      this.entityName = ti.getEntityName();
      this.tableName = ti.getMetadata().getTableName();
      
      // Looks the table up again by entity name and checks whether it is among the graph's roots;
      // this drives the node style in getData.
      this.isRoot = graph.getRoots().contains( graph.getTableByEntityName(entityName) );
      
      this.isCustomerExtension = ((IEntityTypeInternal)ti.getEntityType()).isCustomerExtension();
      this.listOfOwnedForeignKeys = new LinkedList<ForeignKeyData>();
      this.listOfUnownedForeignKeys = new LinkedList<ForeignKeyData>();
    }
    
    /**
     * Skips a key already present by equals (a linear scan), so revisiting a link does not repeat
     * a port; any other ForeignKeyData subtype throws.
     */
    private void addForeignKey(ForeignKeyData fkd)
    {
      if ( fkd instanceof OwnedForeignKeyData )
      {
        if (!listOfOwnedForeignKeys.contains(fkd)) listOfOwnedForeignKeys.add(fkd);
      }
      else if ( fkd instanceof UnownedForeignKeyData )
      {
        if (!listOfUnownedForeignKeys.contains(fkd)) listOfUnownedForeignKeys.add(fkd);
      }
      else
      {
        throw new RuntimeException( "Encountered unknown subtype of ForeignKeyData");
      }
    }
  }
  
  /**
   * Edge strings in discovery order; it also serves as the visited set that stops the recursion in
   * buildData.
   */
  private final List<String> links = new LinkedList<String>(); 
  
  /**
   * Keyed by entity name in insertion order, so nodes print in the order the traversal first
   * reached them.
   */
  private final Map<String, EntityData> entities = new LinkedHashMap<String, EntityData>();
  
  public GraphDotPrinter(TableGraph graph)
  {
    _graph = graph;
  }
  
  public String getAllInfo()
  {
    StringBuilder sb = new StringBuilder();

    sb.append(getConvertCommand());
    sb.append( "\n" );
    sb.append(getLegend());
    sb.append( "\n" );
    
    sb.append(getGraph());
    return sb.toString();
  }
  
  public String getLegend()
  {
    return PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_GraphLegend.localize();
  }
  
  public String getConvertCommand()
  {
    return PLDisplayKeys.Web_InternalTools_InfoPages_ArchivingInfo_DotFormatInstructions.localize();
  }
  
  /**
   * Each call appends to the accumulated entities and links before printing them all.
   */
  public String getGraph()
  {
    StringBuilder sb = new StringBuilder();
    
    //Build entities node data
    if (_graph.getRoots().size() != 0)
    {
      for ( TableInfo root : _graph.getRoots() )
      {
        buildData(root);
      }  
    }
    else
    {
      //If there are no roots (possible if using a filter), we still want some output.
      //This will just output all unconnected tables in the order found.
      for (TableInfo table : _graph.getTablesInInsertOrder())
      {
        buildData(table);
      }  
    }
    
    // rankdir=RL lays the graph out right to left, and record shapes are what make the named ports
    // in node labels addressable.
    sb.append("digraph MyGraph { rankdir=RL ranksep=3.0 node [shape=record height=.1];\n");
    //Output entities node data
    getData(sb);
    
    sb.append("}");
    return sb.toString();
  }
  
  /**
   * Recurses into the child table of each link that yields an edge not already in links; because
   * the set of possible edge strings is finite, cycles terminate.
   */
  private void buildData(TableInfo parentTableInfo)
  {
    EntityData parentEntityData = new EntityData(parentTableInfo, _graph);
    for (TableLinkInfo tli : parentTableInfo.getLinksToChildren())
    {
      TableInfo childTableInfo = tli.getChildTable(); 
      
      EntityData childEntityData = new EntityData(childTableInfo, _graph);
      String referringColumn = tli.getPropertyInfo().getColumnName();
      
      boolean isToTableParent = tli.isToTableParent();
      // The link is owned by an edge-table type, which is drawn differently from an ordinary
      // foreign key.
      boolean hasEdgeForeignKey = ((IEntityTypeInternal)tli.getPropertyInfo().getOwnersType()).isEdgeTableType();
      boolean hasAssociatedArray = !tli.getPropertyInfo().getAssociatedArrays().isEmpty();
      boolean isCustomerExtension = ((IEntityPropInfoInternal)tli.getPropertyInfo()).isCustomerExtension();
      String link;
      Map<String, String> attrMap = new LinkedHashMap<String, String>();
      
      if (hasEdgeForeignKey) 
      {
        // Edge-table links without an associated array produce no node, no edge and no recursion.
        if (!hasAssociatedArray) continue;
        
        //*** Linked Types - appear inside the entity node data (the owner of the relationship) ***
        
        //Add this entity node to entities
        addEntity(parentEntityData);
        IEntityTypeInternal entityType = ((IEntityTypeInternal)tli.getPropertyInfo().getFeatureType());
        String tableWithEdgeForeignKey = entityType.getRootType().getRelativeName();
        // Draws a self-edge on the ID port of the linked type's root type; for a root type named
        // Foo this gives Foo:ID -> Foo:ID.
        link = tableWithEdgeForeignKey + ":ID -> " + tableWithEdgeForeignKey + ":ID";
        attrMap.put("style","bold");
      }
      else {
        
        //*** Entity to entity foreign key reference graph data ***
                
        addEntity(parentEntityData);
        //The child entity must be registered before a foreign key is added to it below
        addEntity(childEntityData);
        
        // The column is on the child and points to the parent, so the edge runs from the child's
        // column port to the parent's ID and the port is recorded on the child node.
        if ( isToTableParent )
        {
          ForeignKeyData fkd = new UnownedForeignKeyData(childEntityData.entityName, referringColumn); 
          
          if (hasAssociatedArray)
          {
            final IArrayPropInfoInternal arrayPropInfo =
                    ((IArrayPropInfoInternal) tli.getPropertyInfo().getAssociatedArrays().iterator().next());
            // A one-to-many array puts a crow's foot on the child end; one-to-one arrays keep the
            // default single arrow.
            if (!arrayPropInfo.isOneToOneArray())
            {
              attrMap.put("dir","both");
              attrMap.put("arrowtail","crow");
              attrMap.put("arrowhead","normal");
            }
          }
          
          link = childEntityData.entityName + ":" + 
                 "\"" + referringColumn + "\"" + 
                 " -> " + 
                 parentEntityData.entityName + ":ID"; 
          
          // Looks the node up by name rather than using childEntityData, because an earlier
          // EntityData for this name may be the one registered and printed.
          entities.get(childEntityData.entityName).addForeignKey(fkd);
        }
        else
        {
          // Here the column is on the parent, so the dashed edge runs from the child's ID to the
          // parent's column port and the port goes on the parent node.
          ForeignKeyData fkd = new OwnedForeignKeyData(childEntityData.entityName, referringColumn);
          
          link = childEntityData.entityName + ":ID" +
                     " -> " + 
                     parentEntityData.entityName + ":" + referringColumn;
          
          attrMap.put("style","dashed");
          
          entities.get(parentEntityData.entityName).addForeignKey(fkd);
        }
      }

      if (isCustomerExtension) attrMap.put("color","blue");
      
      // Attributes are attached before the duplicate check, so two links with the same endpoints
      // but different styles count as distinct.
      link = attachAttrs(link, attrMap);
      
      if (links.contains(link)) continue; //Don't traverse a link we've already seen before
      else links.add(link);
      
      //This line actually does the recursive buildData action
      buildData(childTableInfo);
    }
  }
  
  private void addEntity(EntityData ed)
  {
    if (!entities.containsKey(ed.entityName)) 
    {
      entities.put(ed.entityName, ed);
    }
  }
  
  private void getData(StringBuilder sb)
  {
    for (EntityData ed : entities.values())
    {
      Map<String, String> attrMap = new LinkedHashMap<String, String>();
      // Root nodes are drawn with diagonals, others filled; customer extensions are blue and
      // others get the quoted color value.
      attrMap.put("style",ed.isRoot ? "diagonals" : "filled");
      attrMap.put("color",ed.isCustomerExtension ? "blue" : "\".7 .3 1.0\"");
      attrMap.put("label",getNodeLabel(ed));
      String s = attachAttrs(ed.entityName, attrMap);
      sb.append(s);
      sb.append("\n");
    }
  
    for (String s : links)
    {
      sb.append(s);
      sb.append("\n");
    }
  }
  
  /**
   * Values are inserted verbatim, so callers must quote them; for link A -> B with style=dashed
   * and color=blue the result is A -> B[style=dashed,color=blue], and an empty map returns the
   * input unchanged.
   */
  private String attachAttrs(String link, Map<String, String> attrMap)
  {
    if (attrMap.isEmpty()) return link;
    
    StringBuilder sb = new StringBuilder();
    sb.append(link);
    boolean bFirst = true;
    for (String key : attrMap.keySet())
    {
      if (bFirst)
      {
        bFirst = false;
        sb.append("[");
      }
      else
      {
        sb.append(",");
      }
      sb.append(key);
      sb.append("=");
      sb.append(attrMap.get(key));
    }
    sb.append("]");
    return sb.toString();
  }
  
  /**
   * For ID this yields <ID>ID, a record field whose port name and visible text are the same.
   */
  private String outputPort(String portName)
  {
    return "<" + portName + ">" + portName;
  }
  
  /**
   * Builds a quoted record label whose fields are, in order, the entity, the table, ID, the owned
   * columns and then the unowned columns, each group sorted by column name in place.
   */
  private String getNodeLabel(EntityData ed)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("\"");     // |<entity> SubmissionISO (Entity)
    sb.append(outputPort(ed.entityName + " (Entity)"));
    sb.append("|");      // |<table> sb_submission (Table)
    sb.append(outputPort(ed.tableName + " (Table)"));
    sb.append("|");      // |<ID>ID
    sb.append(outputPort("ID"));
    
    Collections.sort(ed.listOfOwnedForeignKeys);
    for (ForeignKeyData fkd : ed.listOfOwnedForeignKeys)
    {
      sb.append("|");    // |<account_key>account_key
      sb.append(outputPort(fkd.referringColumn));
    }
    
    Collections.sort(ed.listOfUnownedForeignKeys);
    for (ForeignKeyData fkd : ed.listOfUnownedForeignKeys)
    {
      sb.append("|");    // |<account_key>account_key
      sb.append(outputPort(fkd.referringColumn));
    }
    sb.append("\"");     // "
    return sb.toString();
  }
}
