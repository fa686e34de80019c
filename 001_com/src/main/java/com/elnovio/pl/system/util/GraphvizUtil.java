package com.elnovio.pl.system.util;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A generator of Graphviz input files for Elnovio metadata files.
 */
public class GraphvizUtil {

  /**
   * The three maps persist for the life of the instance, so a second draw call on the same object
   * skips every edge it has already printed. Use a fresh instance for each output file.
   */
  public GraphvizUtil()
  {
    _linksDrew = new HashMap();
    _arraysDrew = new HashMap();
    _subtypesDrew = new HashMap();
  }

  /**
   * This method generates a Graphviz input file for all entities, each in its own subgraph.  Subtypes are drawn
   * with bold lines, links with dotted red lines and arrays with dotted (owned) or filled lines.
   *
   * @param out an printstream for the file.  It could be System.out or System.err for on screen or a FileOutputStream
   */
  public void drawAllEntityType(PrintStream out)
  {
    drawHeader(out);
    // Each entity gets its own subgraph named "sub_" plus its relative name.
    // drawEntityIntrinsicType also recurses into subtypes, so the drew maps are what keep an edge
    // reached twice from being printed twice.
    for (Iterator iter = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator(); iter.hasNext();) {
      IEntityTypeInternal entityType = (IEntityTypeInternal) iter.next();
      out.println("  subgraph sub_" + entityType.getRelativeName() + "  { ");
      drawEntityIntrinsicType(entityType, out);
      out.println("  } ");

    }
    drawFooter(out);

  }

  /**
   * This method generates a Graphviz file that shows, in red, the links and arrays that trigger validation.
   *
   * @param out
   */
  public void drawAllEntityTriggers(PrintStream out)
  {

    drawHeader(out);
    for (Iterator iter = MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().iterator(); iter.hasNext();) {
      IEntityTypeInternal entityType = (IEntityTypeInternal) iter.next();
      drawEntityTriggers(entityType, out);
    }
    drawFooter(out);
  }

  /**
   * Draws an edge from each link target or array component type to the entity that declares a
   * validation-triggering property, then recurses into subtypes. Only properties declared on this
   * exact type are used, so inherited ones are not repeated under every subtype.
   */
  private void drawEntityTriggers(IEntityTypeInternal entityType, PrintStream out)
  {
    String name = entityType.getRelativeName();
    String from, to, attributes;
    out.println();
    List properties = getDirectProperties(entityType);

    boolean hasTrigger = false;
    for (int i = 0; i < properties.size(); i++) {
      IEntityPropInfoInternal info = (IEntityPropInfoInternal) properties.get(i);
      if (triggersValidation(info)) {
        attributes = "[color=red]";
        to = name;
        // The arrow runs from the referenced type to this entity, the reverse of the direction
        // drawLink uses.
        from = (info.isLink()) ?
                info.asLink().getFeatureType().getRelativeName() :
                info.asArray().getComponentEntityType().getRelativeName();
        drawLine(out, from, to, attributes);
        hasTrigger = true;
      }
    }
    List immediateSubtypes = entityType.getImmediateSubtypes();
    // Subtype edges are drawn only when this type has a trigger of its own. Its subtypes are still
    // visited below either way.
    if (hasTrigger) {
      for (int i = 0; i < immediateSubtypes.size(); i++) {
        IEntityType subtype = (IEntityType) immediateSubtypes.get(i);
        drawSubtype(entityType, out, subtype.getRelativeName(), name);
      }
      out.print("\n\n");
    }
    for (int i = 0; i < immediateSubtypes.size(); i++) {
      IEntityTypeInternal subtype = (IEntityTypeInternal) immediateSubtypes.get(i);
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
    // LR lays the graph out left to right.
    out.println("     rankdir = LR; ");
    out.println("     center=true; ");
  }

  /**
   * Private method used by the drawAllEntityType method above.
   */
  private void drawEntityIntrinsicType(IEntityTypeInternal entityType, PrintStream out)

  {
    String name = entityType.getRelativeName();
    out.println();

    // Order here: subtype edges first, then this type's own links and arrays, then subtypes
    // recursively, then the dummy nodes.
    List immediateSubtypes = entityType.getImmediateSubtypes();
    for (int i = 0; i < immediateSubtypes.size(); i++) {
      IEntityType subtype = (IEntityType) immediateSubtypes.get(i);
      drawSubtype(entityType, out, subtype.getRelativeName(), name);
    }
    out.print("\n\n");

    int numDrew = 0;
    Iterator<IEntityPropInfoInternal> iter = entityType.getEntityProperties();
    while (iter.hasNext()) {
      IEntityPropertyInfo info = iter.next();
      if (info.isLink()) {
        // drawLink and drawArray return 1 even when the edge was already printed, and 0 for
        // inherited properties. So numDrew counts the properties this type declares.
        numDrew += drawLink(entityType, out, name, info, true);
      } else if (info.isArray()) {
        numDrew += drawArray(entityType, out, name, (IEntityPropInfoInternal)info, true);
      }

    }

    for (int i = 0; i < immediateSubtypes.size(); i++) {
      IEntityTypeInternal subtype = (IEntityTypeInternal) immediateSubtypes.get(i);
      drawEntityIntrinsicType(subtype, out);
    }
    // Runs after the subtype recursion, but numDrew only counts this type's own properties.
    drawDummy(entityType, out, numDrew);
  }

  /**
   * This private method create a hidden node that should help prevent to any entity node pumping out a lot of arrow
   * heads making it unclear what rectangle the end points go to.  All the field end points get drawn at this dummy node
   * instead.
   *
   * @param entityType the entity to draw the dummy node for.
   * @param out        output stream to write the text to.
   * @param numDrew    the number of lines that were drawn from a sub number of its properties
   */
  private void drawDummy(IEntityType entityType, PrintStream out, int numDrew)
  {
    // only root entity types with at most one immediate subtype get dummy nodes
    if (entityType.getRootType() != entityType || entityType.getImmediateSubtypes().size() > 1) {
      return;
    }
    String attribute = " [style=\"invis\"] ";
    String to = entityType.getRelativeName();
    String _level1_name = "_d" + to;
    String _level2_name = "_dd" + to;

    // "_d<name>" and "_dd<name>" are invisible nodes chained into the entity. More than one edge
    // adds the first; more than ten adds the second too. For example, 12 edges print both, and 1
    // prints neither.
    if (numDrew > 1) {

      out.println("  " + _level1_name + " -> " + to + attribute + " ; ");
      out.println("  " + _level1_name + attribute + " ;");
    }
    if (numDrew > 10) {
      out.println("   " + _level2_name + " -> " + _level1_name + attribute + " ; ");
      out.println("   " + _level2_name + attribute + " ;");
    }
  }

  /**
   * This private method draws the a property in a entity if it is a array and hasn't already be drawn.
   *
   * @param entityType the entity that the property belongs to
   * @param out        the printstream to write the graphviz code to
   * @param from       the name of the entity
   * @param property   an array property
   * @param useAlias   if it is true then it creates a unique node name so it shows the use in and field name
   * @return 0 if the property is owned by another type, 1 otherwise
   */
  private int drawArray(IEntityType entityType, PrintStream out, String from, IEntityPropInfoInternal property, boolean useAlias)
  {
    // Properties inherited from a supertype are skipped and count as 0.
    if (property.getOwnersType() != entityType) {
      return 0;
    }
    String hash;
    String to = property.asArray().getComponentEntityType().getRelativeName();
    // The key is "from_to", so two arrays from one entity to the same component type produce a
    // single edge.
    hash = from + "_" + to;
    if (_arraysDrew.get(hash) == null) {
      // Owned arrays are dotted; all others use "filled".
      String lineStyle =  (property.asArray().isOwned())?"dotted":"filled";
      String attribute = " [style=" + lineStyle+"] ";
      // if it is using an alias it needs to create a field too

      if (useAlias) {
        // The alias "<entity>_<component>" gives each entity its own labelled copy of the target
        // node, instead of every arrow converging on one shared node.
        String alias = entityType.getRelativeName() + "_" + to;
        out.println("    " + alias + " [ label = \"" + to + "\"];");
        out.println("    " + from + " -> " + alias + attribute + ";");
      }
      else
      {
        out.println("    " + from + " -> " + to + attribute + ";");
      }

      _arraysDrew.put(hash, Boolean.TRUE);
    }
    return 1;
  }

  /**
   * This private method draws the a property in a entity if it is a link and hasn't already be drawn.
   *
   * @param entityType the entity that the property belongs to
   * @param out        the printstream to write the graphviz code to
   * @param from       the name of the entity
   * @param property   an link property
   * @param useAlias   if it is true then it creates a unique node name so it shows the use in and field name
   * @return 0 if the property is owned by another type, 1 otherwise
   */
  private int drawLink(IEntityType entityType, PrintStream out, String from, IEntityPropertyInfo property, boolean useAlias)
  {
    // Properties inherited from a supertype are skipped and count as 0.
    if (property.getOwnersType() != entityType) {
      return 0;
    }
    String hash;
    String to = property.asLink().getFeatureType().getRelativeName();
    // The key is "from_to", so two links from one entity to the same target produce a single edge.
    hash = from + "_" + to;
    if (_linksDrew.get(hash) == null) {
      String attribute = " [style=dotted, color=red] ";
      if (useAlias) {
        String alias = entityType.getRelativeName() + "_" + to;
        out.println("    " + alias + " [ label = \"" + to + "\"];");
        out.println("    " + from + " -> " + alias + attribute + ";");
      }
      else
      {
        out.println("    " + from + " -> " + to + attribute + ";");
      }

      _linksDrew.put(hash, Boolean.TRUE);
    }
    return 1;
  }

  /**
   * Draws line between two nodes if it hasn't already been drawn, otherwise it doesn't.
   *
   * @param out
   * @param from
   * @param to
   * @param attributes
   */
  private void drawLine(PrintStream out, String from, String to, String attributes)
  {
    // Shares _linksDrew with drawLink, using the same "from_to" key format.
    String hash = from + "_" + to;
    if (_linksDrew.get(hash) == null) {

      out.println("    " + from + " -> " + to + attributes + ";");
      _linksDrew.put(hash, Boolean.TRUE);
    }
  }

  /**
   * This private method draws the table connections for a super typle.
   *
   * @param entityType the subtypelist that can be drew to
   * @param out        the printstream to write the graphviz code to
   * @param from       the subtypelist
   * @param to         the entity to draw too
   */
  private void drawSubtype(IEntityType entityType, PrintStream out, String from, String to)
  {
    // Draws a bold edge from the subtype to its supertype, once per pair.
    String hash = from + "_" + to;
    if (_subtypesDrew.get(hash) == null) {
      String attribute = " [style=bold] ";

      out.println("    " + from + " -> " + to + attribute + ";");
      _subtypesDrew.put(hash, Boolean.TRUE);
    }
  }

  /**
   * This method determines if a property trigger validation.
   *
   * @param property an entity property to determine if its has triggerValidation="false"
   * @return true if the property does trigger validation and false it the property doesn't
   */
  private boolean triggersValidation(IEntityPropInfoInternal property)
  {
    // A property that is neither a link nor an array never counts as triggering.
    return (property.isLink() && property.asLink().triggersValidation())
            || (property.isArray() && property.asArray().triggersValidation());
  }

  /**
   * This private method collects all the properties that were defined in the current entity.
   *
   * @param type the entity to get the properites for
   * @return the properties for the current entity and not its supertypes
   */
  private List getDirectProperties(IEntityTypeInternal type)
  {
    // Keeps only properties whose owner is exactly this type, in iteration order.
    List res = new ArrayList();
    Iterator<IEntityPropInfoInternal> iter = type.getEntityProperties();
    while (iter.hasNext()) {
      IEntityPropInfoInternal info = iter.next();
      if (info.getOwnersType() == type) {
        res.add(info);
      }
    }
    return res;
  }

  // Holds the drawn lines so that each one is drawn only once.
  private Map _linksDrew; // key = two names concatenated with "_" as the separator
  /**
   * The key format matches _linksDrew. Only the presence of a key matters; the value is always
   * Boolean.TRUE.
   */
  private Map _arraysDrew;
  private Map _subtypesDrew;
}
