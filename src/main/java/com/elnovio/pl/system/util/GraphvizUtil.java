/*
 * Writes Graphviz DOT digraphs of entity metadata to a PrintStream: one graph of every entity type
 * with its subtype, link and array edges, and one of the links and arrays that trigger validation.
 * Both walk each type from the metadata factory and recurse through immediate subtypes. Three maps
 * keyed by "from_to" record edges already printed; they live on the instance, so an edge printed
 * once is skipped by any later draw on the same object, even in another graph.
 */
package com.elnovio.pl.system.util;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GraphvizUtil{

  /**
   * A non-null entry means the link edge was printed; drawLine shares this map, so a trigger edge
   * and a link edge with the same ends print once.
   */
  private Map _linksDrew = new HashMap();
  private Map _arraysDrew = new HashMap();
  private Map _subtypesDrew = new HashMap();

  /**
   * Draw a graph with all entity types.
   *
   */
  public void drawAllEntityType(PrintStream out)
  {
    drawHeader(out);
    Iterator<IEntityType> iter = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();
    while (iter.hasNext())
    {
      IEntityTypeInternal entityType = InternalMethods.asIEntityTypeInternal(iter.next());
      // The recursive draw below prints subtypes inside this same subgraph block.
      out.println( "  subgraph sub_" + entityType.getRelativeName() + "  { ");
      drawEntityIntrinsicType(entityType, out);
      out.println("  } ");
    }
    drawFooter(out);
  }

  public void drawAllEntityTriggers(PrintStream out)
  {
    drawHeader(out);
    Iterator<IEntityType> iter = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator();
    while (iter.hasNext())
    {
      IEntityTypeInternal entityType = InternalMethods.asIEntityTypeInternal(iter.next());
      // No subgraph here; recursion into subtypes happens inside drawEntityTriggers.
      drawEntityTriggers(entityType, out);
    }
    drawFooter(out);
  }

  private void drawEntityTriggers(IEntityTypeInternal entityType, PrintStream out)
  {
    String name = entityType.getRelativeName();
    out.println();

    // Only properties declared on this type, so a subtype reports just its own triggers, not
    // inherited ones.
    List properties = getDirectProperties(entityType);
    boolean hasTrigger = false;
    for (int i = 0; i < properties.size(); i++)
    {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) properties.get(i));
      if (triggersValidation(info)){
        String attributes = "[color=red]";
        String to = name;
        String from = null;
        // The edge points from the referenced type into this type: the feature type for a link,
        // the element type for an array.
        if (info.isLink())
          from = info.asLink().getFeatureType().getRelativeName();
        else
          from = info.asArray().getComponentEntityType().getRelativeName();
        drawLine(out, from, to, attributes);
        hasTrigger = true;
      }
    }

    List<IEntityType> immediateSubtypes = entityType.getImmediateSubtypes();
    // Subtype edges appear only for types with at least one trigger, but the recursion below runs
    // regardless.
    if (hasTrigger){
      for (int i = 0; i < immediateSubtypes.size(); i++){
        IEntityType subtype = immediateSubtypes.get(i);
        drawSubtype(entityType, out, subtype.getRelativeName(), name);
      }
      out.print("\n\n");
    }

    for (int i = 0; i < immediateSubtypes.size(); i++){
      IEntityTypeInternal subtype = InternalMethods.asIEntityTypeInternal(immediateSubtypes.get(i));
      drawEntityTriggers(subtype, out);
    }

  }

  private void drawFooter(PrintStream out)
  {
    out.println("}");
  }

  private void drawHeader(PrintStream out)
  {
    out.println("digraph G { ");
    // Lays the graph out left to right.
    out.println("     rankdir = LR; ");
    out.println("     center=true; ");
  }

  private void drawEntityIntrinsicType(IEntityTypeInternal entityType, PrintStream out)
  {
    String name = entityType.getRelativeName();
    out.println();

    List<IEntityType> immediateSubtypes = entityType.getImmediateSubtypes();
    for (int i = 0; i < immediateSubtypes.size(); i++){
      IEntityType subtype = immediateSubtypes.get(i);
      // Subtype edges point from each subtype to this type.
      drawSubtype(entityType, out, subtype.getRelativeName(), name);
    }
    out.print("\n\n");

    // Counts link and array properties owned by this type, one each even when the edge was already
    // printed; drawDummy reads it.
    int numDrew = 0;
    Iterator<IEntityPropertyInfo> iter = entityType.getEntityProperties();
    while (iter.hasNext()){
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal(iter.next());
      if (info.isLink()){
        numDrew += drawLink(entityType, out, name, info, true);
      }
      else if (info.isArray()){
        numDrew += drawArray(entityType, out, name, InternalMethods.asIEntityPropInfoInternal(info), true);
      }
    }

    for (int i = 0; i < immediateSubtypes.size(); i++){
      IEntityTypeInternal subtype = InternalMethods.asIEntityTypeInternal(immediateSubtypes.get(i));
      drawEntityIntrinsicType(subtype, out);
    }

    // Runs after the subtypes are drawn, so padding nodes come last for this type.
    drawDummy(entityType, out, numDrew);
  }

  private void drawDummy(IEntityType entityType, PrintStream out, int numDrew)
  {
    // Only root types with at most one immediate subtype are padded; for example numDrew 12 prints
    // _dX -> X and _ddX -> _dX, numDrew 2 prints only the first, numDrew 1 prints nothing.
    if (!(entityType.getRootType() == entityType && entityType.getImmediateSubtypes().size() <= 1))
      return;
    String attribute = " [style=\"invis\"] ", to = entityType.getRelativeName();
    String _level1_name = "_d" + to;
    String _level2_name = "_dd" + to;
    if (numDrew > 1){
      out.println("  " + _level1_name + " -> " + to + attribute + " ; ");
      out.println("  " + _level1_name + attribute + " ;");
    }
    if (numDrew > 10){
      out.println("   " + _level2_name + " -> " + _level1_name + attribute + " ; ");
      out.println("   " + _level2_name + attribute + " ;");
    }
  }

  private int drawArray(IEntityType entityType, PrintStream out, String from,
                         IEntityPropInfoInternal info, boolean useAlias)
  {
    // Inherited arrays return 0 and draw nothing, so each array is drawn and counted on its owning
    // type.
    if (((IQueryablePropertyInfoDataInternal) info).getOwnersType_Entity() != entityType)
      return 0;
    String to = info.asArray().getComponentEntityType().getRelativeName();
    String key = from + "_" + to;
    if (_arraysDrew.get(key) == null){
      // Owned arrays draw dotted, all others "filled".
      String lineStyle = info.asArray().isOwned() ? "dotted" : "filled";
      String attribute = " [style=" + lineStyle + "] ";
      // The alias gives each owner a separate node named owner_target labeled with the target, so
      // edges from many types to one shared type don't converge on a single node.
      if (useAlias){
        String alias = entityType.getRelativeName() + "_" + to;
        out.println("    " + alias + " [ label = \"" + to + "\"];");
        out.println("    " + from + " -> " + alias + attribute + ";");
      }
      else{
        out.println("    " + from + " -> " + to + attribute + ";");
      }
      _arraysDrew.put(key, Boolean.TRUE);
    }
    return 1;
  }

  private int drawLink(IEntityType entityType, PrintStream out, String from,
                        IEntityPropertyInfo info, boolean useAlias)
  {
    // Same ownership rule as drawArray: inherited links count 0.
    if (info.getOwnersType_Entity() != entityType)
      return 0;
    String to = InternalMethods.asIEntityPropInfoInternal(info).asLink().getFeatureType().getRelativeName();
    String key = from + "_" + to;
    if (_linksDrew.get(key) == null){
      String attribute = " [style=dotted, color=red] ";
      if (useAlias){
        String alias = entityType.getRelativeName() + "_" + to;
        out.println("    " + alias + " [ label = \"" + to + "\"];");
        out.println("    " + from + " -> " + alias + attribute + ";");
      }
      else{
        out.println("    " + from + " -> " + to + attribute + ";");
      }
      _linksDrew.put(key, Boolean.TRUE);
    }
    return 1;
  }

  private void drawLine(PrintStream out, String from, String to, String attributes)
  {
    String key = from + "_" + to;
    if (_linksDrew.get(key) == null){
      out.println("    " + from + " -> " + to + attributes + ";");
      _linksDrew.put(key, Boolean.TRUE);
    }
  }

  private void drawSubtype(IEntityType entityType, PrintStream out, String from, String to)
  {
    // The "from_to" key also keeps a subtype edge from repeating when a type is reached twice.
    String key = from + "_" + to;
    if (_subtypesDrew.get(key) == null){
      String attribute = " [style=bold] ";
      out.println("    " + from + " -> " + to + attribute + ";");
      _subtypesDrew.put(key, Boolean.TRUE);
    }
  }

  private boolean triggersValidation(IEntityPropInfoInternal property)
  {
    // A property counts if it is a link or an array and that link or array is marked as triggering
    // validation.
    return (property.isLink() && property.asLink().triggersValidation()) || (property.isArray() && property.asArray().triggersValidation());
  }

  private List getDirectProperties(IEntityTypeInternal type)
  {
    List res = new ArrayList();
    Iterator iter = type.getEntityProperties();
    while (iter.hasNext())
    {
      IEntityPropInfoInternal info = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) iter.next());
      // Keeps only properties whose owning type is exactly this one.
      if (((IQueryablePropertyInfoDataInternal) info).getOwnersType_Entity() == type)
        res.add(info);
    }
    return res;
  }

}
