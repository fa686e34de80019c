/*
 * Indexes PCF XML nodes as they are created, so that pages, location groups, entry points and
 * toolbar button sets can be looked up by id. nodeCreated stores each PCFNode root by file and
 * passes every node to indexNode, which fills case-insensitive id maps for top-level elements and
 * also indexes group membership, parent expressions and button set references. nodeRemoved clears
 * these indexes and rebuilds them by revisiting every remaining root. The page lookups walk
 * location groups and parent expressions through these indexes, and isValidType and
 * loadConfigForType split a type name into an id and a mode and then pick the matching definition.
 */
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.current.AbstractLocationNode;
import com.elnovio.pl.web.schema.current.EntryPointNode;
import com.elnovio.pl.web.schema.current.ForwardNode;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.schema.current.LocationRefIteratorNode;
import com.elnovio.pl.web.schema.current.LocationRefNode;
import com.elnovio.pl.web.schema.current.MenuItemIteratorNode;
import com.elnovio.pl.web.schema.current.MenuItemNode;
import com.elnovio.pl.web.schema.current.MenuLinksNode;
import com.elnovio.pl.web.schema.current.PCFNode;
import com.elnovio.pl.web.schema.current.PageNode;
import com.elnovio.pl.web.schema.current.ToolbarButtonSetRefNode;

import gw.util.CaseInsensitiveHashMap;
import gw.xml.IXMLNodeParserCallbacks;
import gw.xml.XMLNodeCreationCallback;
import gw.xml.XMLNodeVisitor;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.IntRange;

/**
 * Serves as the node creation callback: each node handed to nodeCreated is indexed right away, and
 * roots are also kept by file so that the indexes can be rebuilt later.
 */
public class PCFNodeMap implements XMLNodeCreationCallback
{

  /**
   * Top-level nodes (direct children of a PCF root) other than entry points, keyed by id ignoring
   * case; each list holds at most one node per mode value, because indexNode drops an older node
   * with the same mode.
   */
  private Map<String, ArrayList<PLXMLNode>> _nodesByIDMap = new CaseInsensitiveHashMap();
  /**
   * For ids whose root has more than one child, maps each mode to the lines from the node's start
   * up to the line before its next sibling; unlike the id maps, this one is keyed
   * case-sensitively.
   */
  private Map<String, Map<String, IntRange>> _modeLocationsMap = new HashMap<String,Map< String, IntRange>>();
  /**
   * Same shape as _nodesByIDMap, but it holds only EntryPointNode elements.
   */
  private Map<String, ArrayList<PLXMLNode>> _entryPointsByIDMap = new CaseInsensitiveHashMap();
  /**
   * Location id, taken from a LocationRef expression up to "(", mapped to the id of the enclosing
   * LocationGroup; the last group indexed wins.
   */
  private Map<String, String> _locationToLocationGroupIndex = new CaseInsensitiveHashMap();
  /**
   * Location group id mapped to the location ids its LocationRefs name, in visit order.
   */
  private Map<String, List<String>> _locationToChildLocationsFromRefsIndex = new CaseInsensitiveHashMap();
  /**
   * Parent id from a location's "parent" attribute, cut at "(", mapped to the ids of the locations
   * that name it.
   */
  private Map<String, List<String>> _locationToChildLocationsFromParentExpressionsIndex = new CaseInsensitiveHashMap();
  /**
   * Button set id mapped to the ids of top-level elements that reference it; there is one entry
   * per reference, so an id can repeat.
   */
  private Map<String, List<String>> _buttonSetReferenceIndex = new HashMap<String,List< String>>();
  /**
   * Parsed PCF roots keyed by file; a root without a file gets a made-up placeholder key.
   */
  private Map<File, PCFNode> _allFiles = new HashMap<File, PCFNode>();

  public PCFNodeMap()
  {
  }

  /**
   * Records a PCFNode root under its file and then indexes the node. A fileless root is keyed by
   * the current map size: with 3 entries already present it becomes EmptyFile3.dummy. Every
   * argument is cast to PLXMLNode, so only such nodes may be passed in.
   */
  public void nodeCreated(IXMLNodeParserCallbacks xmlNode)
  {
    if (xmlNode instanceof PCFNode) {
      File f = xmlNode.getLocation().getFile();
      if (f == null) {
        f = new File("EmptyFile" + _allFiles.size() + ".dummy");
      }

      synchronized(this) {
        _allFiles.put(f, (PCFNode) xmlNode);
      }
    }
    indexNode((PLXMLNode) xmlNode);
  }

  /**
   * Since the indexes keep no record of which file contributed an entry, removing one root means
   * clearing and rebuilding all of them from the remaining roots.
   */
  public void nodeRemoved(PCFNode pcfNode) {
    synchronized(this) {
      _allFiles.remove(pcfNode.getLocation().getFile());
      rebuildIndexes();
    }
  }

  /**
   * Collects the schema problems of every registered root into a single new result object.
   */
  public SchemaValidationResults validate() {
    SchemaValidationResults results = new SchemaValidationResults();
    for (PCFNode node : getAllPCFNodes()) {
      node.validateSchema(results);
    }
    return results;
  }

  /**
   * Exact key lookup; a fileless root can only be found under its placeholder name.
   */
  public PCFNode getNodeForFile(File f) {
    return _allFiles.get(f);
  }

  /**
   * Unlike nodeRemoved, this leaves the indexes untouched, so entries from the file stay until the
   * next rebuild.
   */
  public void fileRemoved(File f) {
    synchronized(this) {
      _allFiles.remove(f);
    }
  }

  /**
   * Leaves _allFiles and the mode line ranges in place, so buildIndexes can refill the other
   * indexes from the kept roots.
   */
  public void clearIndexes() {
    _nodesByIDMap.clear();
    _entryPointsByIDMap.clear();
    _locationToLocationGroupIndex.clear();
    _locationToChildLocationsFromRefsIndex.clear();
    _locationToChildLocationsFromParentExpressionsIndex.clear();
    _buttonSetReferenceIndex.clear();
  }

  /**
   * Builds the indexes by visiting every node of all known PCF files.
   */
  public void buildIndexes()
  {
    XMLNodeVisitor<PLXMLNode> visitor = new XMLNodeVisitor<PLXMLNode>() {
      public void visit(PLXMLNode node) {
        indexNode(node);
      }
    };
    synchronized(this) {
      // Iterates over a copy of the roots rather than over the map's own values view.
      for (PCFNode node : new ArrayList<PCFNode>(_allFiles.values())) {
        node.each(visitor);
      }

      // Once all nodes are in, trims the spare capacity from each id list.
      for (ArrayList<PLXMLNode> plxmlNodes : _nodesByIDMap.values()) {
        plxmlNodes.trimToSize();
      }
    }
  }

  /**
   * Indexes a single root without clearing first and without adding it to _allFiles. A top-level
   * node with the same id and mode replaces the earlier one, and this raises no error when both
   * come from the same file.
   */
  public void buildIndexes(PCFNode node)
  {
    XMLNodeVisitor<PLXMLNode> visitor = new XMLNodeVisitor<PLXMLNode>() {
      public void visit(PLXMLNode node) {
        indexNode(node);
      }
    };
    node.each(visitor);
  }

  public void rebuildIndexes() {
    clearIndexes();
    buildIndexes();
  }

  /**
   * Updates each index the node qualifies for, so one node can take several branches: for example,
   * a top-level location with a parent expression lands both in the id map and in the parent
   * index.
   */
  private void indexNode(PLXMLNode xmlNode)
  {
    // Only direct children of a PCF root count as top-level definitions keyed by id.
    if (xmlNode.getParent() instanceof PCFNode)
    {
      synchronized(this) {
        Map<String, ArrayList<PLXMLNode>> map;
        // Entry points are kept apart so that an entry point and a page can share an id without
        // replacing each other.
        if (xmlNode instanceof EntryPointNode) {
          map = _entryPointsByIDMap;
        }
        else {
          map = _nodesByIDMap;
        }
        String id = xmlNode.getAttributeValue("id");
        ArrayList<PLXMLNode> nodes = (ArrayList<PLXMLNode>) map.get(id);
        if (nodes == null) {
          nodes = new ArrayList<PLXMLNode>();
          map.put(id, nodes);
        }
        //remove nodes with the same matching mode
        for (Iterator<PLXMLNode> iterator = nodes.iterator(); iterator.hasNext();) {
          PLXMLNode node = iterator.next();
          // Null modes equal each other, so a second mode-less definition of an id replaces the
          // first; the replaced node is reported unless both come from the same file.
          if (ObjectUtils.equals(node.getAttributeValue("mode"), xmlNode.getAttributeValue("mode"))) {
            checkDuplicateNode(xmlNode, node);
            iterator.remove();
          }
        }
        int siblings = ((PLXMLNode) xmlNode.getParent()).getChildren().size();
        if (siblings > 1) {
          int index = ((PLXMLNode) xmlNode.getParent()).getChildren().indexOf(xmlNode);
          int start = xmlNode.getLocation().getLineNumber();
          int end = Integer.MAX_VALUE;
          if (index < siblings - 1) {
            end = ((PLXMLNode)(((PLXMLNode) xmlNode.getParent()).getChildren().get(index + 1))).getLocation().getLineNumber() - 1;
          }
          IntRange range = new IntRange(start, end);
          Map<String, IntRange> entry = (Map<String, IntRange>) _modeLocationsMap.get(id);
          if (entry == null) {
            entry = new HashMap<String, IntRange>();
            _modeLocationsMap.put(id, entry);
          }
          String mode = xmlNode.getAttributeValue("mode");
          // A node without a mode gets no range entry, although the inner map for its id is still
          // created.
          if (mode != null) {
            entry.put(mode, range);
          }
        }

        // The add comes after the same-mode removal, so the newest definition of an id and mode is
        // the one kept.
        nodes.add(xmlNode);
      }
    }

    if (xmlNode instanceof LocationRefNode)
    {
      synchronized(this) {
        LocationRefNode locationRefNode = (LocationRefNode) xmlNode;
        // The LocationRef is expected to sit inside a LocationGroup, since the group's id is read
        // without a null check.
        LocationGroupNode locationGroup = (LocationGroupNode) locationRefNode.getAncestor(LocationGroupNode.class);
        String locationExpression = locationRefNode.getAttributeValue(LocationRefNode.LOCATION);

        //----------------------------------------------------------------------
        // Parse out just the ID part of the expression
        //----------------------------------------------------------------------
        String locationID = extractIDFromConstructorExpression(locationExpression);

        String groupID = locationGroup.getAttributeValue("id");
        // When a different group already claims the location, an error is reported but the index
        // is still overwritten. The same group naming it again raises no error.
        if (_locationToLocationGroupIndex.containsKey(locationID) &&
            !StringUtils.equals(_locationToLocationGroupIndex.get(locationID), groupID)) {
          PCFVerificationContextImpl.getCurrent().addError(locationRefNode.getLocation(),
              locationID + " is already included in " + _locationToLocationGroupIndex.get(locationID) + ", so it can't " +
              "be included here as well.",
              null);
        }
        _locationToLocationGroupIndex.put(locationID, groupID);
        List<String> children = _locationToChildLocationsFromRefsIndex.get(groupID);
        if (children == null) {
          children = new ArrayList<String>();
          _locationToChildLocationsFromRefsIndex.put(groupID, children);
        }
        // Keyed by group id; a location referenced twice in a group appears twice.
        children.add(locationID);

      }
    }
    if (xmlNode instanceof AbstractLocationNode &&
        xmlNode.getAttributeValue("parent") != null) {
          String parentID = xmlNode.getAttributeValue("parent");
          // Drops any argument list, so a parent of "Foo(x)" files the location under "Foo".
          if (parentID.indexOf("(") != -1) {
            parentID = parentID.substring(0, parentID.indexOf("("));
          }
          List<String> children = _locationToChildLocationsFromParentExpressionsIndex.get(parentID);
          if (children == null) {
            children = new ArrayList<String>();
            _locationToChildLocationsFromParentExpressionsIndex.put(parentID, children);
          }
          children.add(xmlNode.getAttributeValue("id"));
    }

    if (xmlNode instanceof ToolbarButtonSetRefNode &&
        xmlNode.getAttributeValue(ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE) != null) {
          String ref = xmlNode.getAttributeValue(ToolbarButtonSetRefNode.TOOLBAR_BUTTON_SET_ATTRIBUTE);
          if (ref.indexOf("(") != -1) {
            ref = ref.substring(0, ref.indexOf("("));
          }
          PLXMLNode topLevelNode;
          // This loop has an empty body: it climbs parents until the node's parent is a PCF root,
          // giving the top-level element whose id is recorded.
          for (topLevelNode = xmlNode; !(topLevelNode.getParent() instanceof PCFNode); topLevelNode = (PLXMLNode) topLevelNode.getParent()) {}
          List<String> strings = _buttonSetReferenceIndex.get(ref);
          if (strings == null) {
            strings = new ArrayList<String>();
            _buttonSetReferenceIndex.put(ref, strings);
          }
          strings.add(topLevelNode.getAttributeValue("id"));
    }

  }

  /**
   * Reports a replaced definition unless both nodes have the same non-null file, which means the
   * same file was indexed again. When either file is unknown, the error is still raised, but
   * without the file paths.
   */
  private void checkDuplicateNode(PLXMLNode xmlNode, PLXMLNode node)
  {
    File dupNodeFile = node.getLocation().getFile();
    File thisNodeFile = xmlNode.getLocation().getFile();
    String errorMsg = "Found duplicate pcf files with the same id: '" + node.getAttributeValue("id") + "'.";
    if (dupNodeFile != null && thisNodeFile != null) {
      if (dupNodeFile.equals(thisNodeFile)) {
        //this is okay - the same file is being indexed again
        errorMsg = null;
      }
      else {
        errorMsg += "  The file located at " + thisNodeFile + " will be the one registered in the pcf node map.  " +
            "The one located at " + dupNodeFile + " will be discarded.";
      }
    }
    if (errorMsg != null) {
      PCFVerificationContextImpl.getCurrent().addError(errorMsg, null);
    }
  }

  /**
   * Returns the map's live values view, so later additions and removals show through it.
   */
  public Collection<PCFNode> getAllPCFNodes() {
    return _allFiles.values();
  }

  /**
   * Returns the live index list, or an immutable empty list for an unknown id; the id match
   * ignores case.
   */
  public List<PLXMLNode> getNodesByID(String id)
  {
    List<PLXMLNode> nodes = (List<PLXMLNode>) _nodesByIDMap.get(id);
    if (nodes == null) {
      return Collections.emptyList();
    }
    return nodes;
  }

  /**
   * Returns null when the id never had a multi-child root or the mode has no recorded range; the
   * id must match in case here.
   */
  public IntRange getRangeForMode(String id, String mode)
  {
    Map<String, IntRange> entry = (Map<String, IntRange>) _modeLocationsMap.get(id);
    if (entry != null)
      return (IntRange) entry.get(mode);
    else
      return null;
  }

  /**
   * Only non-entry-point top-level ids count as valid here.
   */
  public boolean isValidID(String id) {
    return _nodesByIDMap.containsKey(id);
  }

  /**
   * A list in the map is never empty, because indexNode always adds after removing, so the first
   * remaining definition is returned.
   */
  public PLXMLNode getSingleNodeById(String id) {
    List<PLXMLNode> list = (List<PLXMLNode>) _nodesByIDMap.get(id);
    return list == null ? null : (PLXMLNode) list.get(0);
  }

  /**
   * Without a mode, this falls back to the first definition. With a mode, the match is exact and
   * case-sensitive, unlike the type lookups below, which ignore case and cut the mode at '|'.
   */
  public PLXMLNode getNodeByConfig(PCFElementConfig config) {
    String id = config.getId();
    String mode = config.getModeString();
    if (mode == null) {
      return getSingleNodeById(id);
    }
    else {
      for (PLXMLNode node : getNodesByID(id)) {
        if (mode.equals(node.getAttributeValue("mode"))) {
          return node;
        }
      }
      return null;
    }

  }
  /**
   * Returns all elements that reference a given toolbar button set by
   * ID.  The elements returned are the root elements of the files, not the
   * actual elements referencing the buttons.
   *
   * @param toolbarButtonSetID the ID of the toolbar button set to look up
   * @return a list of Strings (may be empty, but not null)
   */
  public List<String> getTopLevelElementsReferencingToolbarButtonSet(String toolbarButtonSetID) {
    // Returns the live index list, which can hold the same top-level id more than once.
    if (_buttonSetReferenceIndex.containsKey(toolbarButtonSetID)) {
      return _buttonSetReferenceIndex.get(toolbarButtonSetID);
    }
    else {
      return Collections.emptyList();
    }
  }

  /**
   * Returns the location group that the location sits in.  There can
   * only be one location group per location -- this method assumes
   * that there is only one location group that contains the given
   * location.
   *
   * @param locationID the ID of the node to find the location group for
   */
  public LocationGroupNode getLocationGroupForLocation(String locationID) {
    // Holds the group id, despite its name.
    String locationId = (String) _locationToLocationGroupIndex.get(locationID);
    if (locationId == null) {
      return null;
    }
    // An IllegalStateException follows when the recorded group id now resolves to no node or to a
    // node that isn't a group.
    PLXMLNode locationNode = getSingleNodeById(locationId);
    if (locationNode instanceof LocationGroupNode) {
      return (LocationGroupNode) locationNode;
    }
    else {
      throw new IllegalStateException("The element " + locationId + " does not " +
                                      "correspond to a location group, " +
                                      "but is in the locationToLocationGroupIndex for location " + locationID);
    }
  }

  /**
   * Returns the IDs of all child locations of the given location, taken from
   * location refs and from parent expressions.
   */
  public List<String> getChildLocationsForLocation(String locationID)
  {
    // Ref-derived children come first, in ref order, followed by parent-expression children not
    // already present. Duplicates within the ref list are kept, and a new list is returned on each
    // call.
    List<String> result = new ArrayList<String>();
    if (_locationToChildLocationsFromRefsIndex.containsKey(locationID)) {
      result.addAll((List<String>) _locationToChildLocationsFromRefsIndex.get(locationID));
    }

    List<String> childrenFromParentExpressions = _locationToChildLocationsFromParentExpressionsIndex.get(locationID);
    if (childrenFromParentExpressions != null) {
      for (Iterator<String> iterator = childrenFromParentExpressions.iterator(); iterator.hasNext();) {
        String child = iterator.next();
        if (!result.contains(child)) {
          result.add(child);
        }
      }
    }

    return result;
  }

  /**
   * Returns the tab config to use for the given page node.  The nearest
   * LocationGroup in the page's hierarchy is used; for a nested page without
   * a LocationGroup, the hierarchy of its parent is used.  If there is no tab
   * config to use, we return null.
   */
  public PLXMLNode getTabConfigForLocation(PageNode pageNode)
  {
    // Resolves LocationGroupNode.TAB_BAR through the group and parent walk in
    // getAttributeFromPageHierarchy.
    return getAttributeFromPageHierarchy(pageNode, LocationGroupNode.TAB_BAR);
  }

  /**
   * Returns the node of the menu actions to use for the given page node.  The
   * algorithm here iterates over parent nodes until a menu actions can be used
   * or none can.
   */
  public PLXMLNode getMenuActionsConfigForLocation(PageNode pageNode)
  {
    return getAttributeFromPageHierarchy(pageNode, LocationGroupNode.MENU_ACTIONS);
  }

  /**
   * Returns the node of the accelerated menu actions to use for the given page node.  The
   * algorithm here iterates over parent nodes until accelerated menu actions can be used
   * or none can.
   */
  public PLXMLNode getAcceleratedMenuActionsConfigForLocation(PageNode pageNode)
  {
    return getAttributeFromPageHierarchy(pageNode, LocationGroupNode.ACCELERATED_MENU_ACTIONS);
  }

  public PLXMLNode getMenuTreeConfigForLocation(PageNode pageNode)
  {
    // Resolves LocationGroupNode.MENU_TREE through the same group and parent walk used for tab
    // bars and menu actions.
    return getAttributeFromPageHierarchy(pageNode, LocationGroupNode.MENU_TREE);
  }

  /**
   * Returns the node of the menu links to use for the given page node.  If a
   * Location Group in the page's hierarchy defines menu links, they are used.
   * If not, a menu links node is created from the location refs of the page's
   * Location Group.  If no Location Group was found, it returns null.
   */
  public PLXMLNode getMenuLinksConfigForLocation(PageNode pageNode) {
    PLXMLNode explicitMenuLinks = getAttributeFromPageHierarchy(pageNode, LocationGroupNode.MENU_LINKS);
    if (explicitMenuLinks != null) {
      return explicitMenuLinks;
    }

    //assume that children links will take care of inheritance - here we just use what we find directly.
    MenuLinksNode inheritedMenuLinks = new MenuLinksNode();
    // The synthetic MenuLinks node built here isn't attached to any tree. The group lookup uses
    // pageNode.getId(), while the hierarchy walk above uses the "id" attribute.
    LocationGroupNode groupNode = getLocationGroupForLocation(pageNode.getId());
    if (groupNode == null) {
      return null;
    }
    inheritedMenuLinks.setAttributeValue(MenuLinksNode.ID, groupNode.getAttributeValue(LocationGroupNode.ID));

    for (PLXMLNode groupChild : groupNode.getChildren()) {

      if (groupChild instanceof LocationRefNode) {
        MenuItemNode item = new MenuItemNode();
        // When there is no label, the target's title is used, or else the raw location expression:
        // "Foo(x)" looks up Foo and takes its title if it has one. If Foo isn't a known id, the
        // label stays null.
        String label = groupChild.getAttributeValue(LocationRefNode.LABEL);
        if (label == null) {
          String location = groupChild.getAttributeValue(LocationRefNode.LOCATION);
          String locationId = location;
          if (locationId.contains("(")) {
            locationId = locationId.substring(0, locationId.indexOf("("));
          }
          PLXMLNode target = getSingleNodeById(locationId);
          if (target != null) {
            String title = target.getAttributeValue("title");
            if (title != null) {
              label = title;
            } else {
              label = location;
            }
          }
        }
        item.setAttributeValue(MenuItemNode.LABEL, label);
        inheritedMenuLinks.addChildElement(MenuLinksNode.ABSTRACT_MENU_ITEMS, item);
      }
      else if (groupChild instanceof LocationRefIteratorNode) {
        // Items under an iterator copy only each ref's label, with no fallback to the title.
        MenuItemIteratorNode iterator = new MenuItemIteratorNode();
        for (LocationRefNode iterLoc : (List<LocationRefNode>) groupChild.getChildList(LocationRefIteratorNode.LOCATION_REFS)) {
          MenuItemNode item = new MenuItemNode();
          item.setAttributeValue(MenuItemNode.LABEL, iterLoc.getAttributeValue(LocationRefNode.LABEL));
          iterator.addChildElement(MenuItemIteratorNode.ABSTRACT_MENU_ITEMS, item);
        }
        inheritedMenuLinks.addChildElement(MenuLinksNode.ABSTRACT_MENU_ITEMS, iterator);
      }
    }

    return inheritedMenuLinks;
  }

  /**
   * Returns the info bar to use for the given page node.  An info bar set on
   * the page itself takes precedence over one found in its hierarchy.
   */
  public PLXMLNode getInfoBarConfigForLocation(PageNode pageNode)
  {
    // The page's own INFO_BAR attribute is resolved first, before the hierarchy is consulted.
    PLXMLNode infoBar = getAttributeAsNode(pageNode, PageNode.INFO_BAR);
    if (infoBar != null) {
      return infoBar;
    }
    else {
      return getAttributeFromPageHierarchy(pageNode, LocationGroupNode.INFO_BAR);
    }
  }

  /**
   * Same-mode duplicates are already collapsed during indexing, so this throws only when entry
   * points with differing modes share the id.
   */
  public PLXMLNode getEntryPointByID(String id) {
    List<PLXMLNode> list = (List<PLXMLNode>) _entryPointsByIDMap.get(id);
    if (list == null || list.isEmpty()) {
      return null;
    }
    else if (list.size() > 1) {
      throw new IllegalArgumentException("Multiple entry points with id " + id);
    }
    else {
      return (PLXMLNode) list.get(0);
    }
  }

  /**
   * When the node belongs to a group, the group's attribute is used if set; otherwise the walk
   * repeats with the group as the node, climbing from group to group. When the node has no group,
   * its "parent" is followed: a page or forward parent restarts the walk, a group parent is
   * checked directly, and any other parent yields null.
   */
  private PLXMLNode getAttributeFromPageHierarchy(PLXMLNode pageNode, XMLAttributeDeclaration<String> attribute) {
    LocationGroupNode groupNode = getLocationGroupForLocation(pageNode.getAttributeValue("id"));

    if (groupNode != null) {
      PLXMLNode node = getAttributeAsNode(groupNode, attribute);
      if (node != null) {
        return node;
      }
      else {
        return getAttributeFromPageHierarchy(groupNode, attribute);
      }
    }
    else {
      String locationParent = extractIDFromConstructorExpression(pageNode.getAttributeValue("parent"));
      PLXMLNode xmlNode = getSingleNodeById(locationParent);
      if (xmlNode instanceof PageNode || xmlNode instanceof ForwardNode) {
        //if a nested page - check its parent
        return getAttributeFromPageHierarchy(xmlNode, attribute);
      }
      else if (xmlNode instanceof LocationGroupNode) {
        //a tab config on a parent location group should be used for a nested page
        return getAttributeAsNode(xmlNode, attribute);
      }
      return null;
    }
  }

  /**
   * The attribute value is a constructor-like expression, and it resolves to the first node whose
   * id is the text before "(".
   */
  private PLXMLNode getAttributeAsNode(PLXMLNode groupNode, XMLAttributeDeclaration<String> attribute) {
    String attrExpression = groupNode.getAttributeValue(attribute);
    if (attrExpression == null) {
      return null;
    }

    return getSingleNodeById(extractIDFromConstructorExpression(attrExpression));
  }

  /**
   * Returns the text before the first "(": "Foo(a, b)" gives "Foo", text without "(" is returned
   * unchanged, and null stays null.
   */
  private String extractIDFromConstructorExpression(String expression) {
    if (expression == null) {
      return null;
    }

    if (expression.contains("(")) {
      return expression.substring(0, expression.indexOf("("));
    }
    else {
      return expression;
    }
  }

  /**
   * Reads from the service's node map rather than from this instance. It returns the first
   * definition whose mode equals the given one, where null matches null, or null if there is none.
   */
  public static PLXMLNode getModalNode(String defId, String mode) {
    PLXMLNode modeNode = null;
    for (PLXMLNode node : PLDependencies.getPCFService().getPCFNodeMap().getNodesByID(defId)) {
      if (ObjectUtils.equals(node.getAttributeValue("mode"), mode)) {
        modeNode = node;
        break;
      }
    }
    return modeNode;
  }

  /**
   * Copies the keys under the lock, so callers get a snapshot rather than a live view.
   */
  public Collection<String> getTopLevelIDs() {
    synchronized(this) {
      return new ArrayList<String>(_nodesByIDMap.keySet());
    }
  }

  /**
   * Runs the same resolution as loadConfigForType through the service's node map, but without
   * building a config. The first four characters are skipped, and trailing "_" segments are peeled
   * off until a known id remains. For "abc.Foo_Edit_New" with Foo the only known id, baseName
   * becomes Foo and mode becomes "Edit_New" (substring from 3 + 5 = 8).
   */
  public boolean isValidType(String type) {
    PCFNodeMap nodeMap = PLDependencies.getPCFService().getPCFNodeMap();
    String baseName = type.substring(4);
    String mode = null;
    while (!nodeMap.isValidID(baseName) && baseName.lastIndexOf('_') != -1) {
      baseName = baseName.substring(0, baseName.lastIndexOf('_'));
      mode = type.substring(baseName.length() + 5);
    }
    List<PLXMLNode> nodes = nodeMap.getNodesByID(baseName);

    // When no page matches, an id ending in "entrypoint" (in any case) is tried as an entry point
    // with the last ten characters removed: "LoginEntryPoint" gives "Login", and "allPages"
    // becomes "*".
    if (nodes.isEmpty() && baseName.toLowerCase().endsWith("entrypoint")) {
      String entryPointId = baseName.substring(0, baseName.length() - "EntryPoint".length());
      if ("allPages".equalsIgnoreCase(entryPointId)) {
        entryPointId = "*";
      }

      PLXMLNode entryPoint = nodeMap.getEntryPointByID(entryPointId);
      nodes = entryPoint == null ? Collections.<PLXMLNode>emptyList() : Collections.singletonList(entryPoint);
    }

    if (nodes.isEmpty()) {
      return false;
    }
    PLXMLNode configNode = null;

    // When there are several definitions, or a single modal one, any non-empty node list gives
    // true, since the first node is used when no mode matches. A single non-modal definition
    // counts only when no mode was peeled off.
    if (nodes.size() > 1 || nodes.get(0).getAttributeValue("mode") != null) {
      if (mode != null) {
        for (PLXMLNode node : nodes) {
          String modeFromNode = node.getAttributeValue("mode");
          if (!StringUtils.isEmpty(modeFromNode)) {
            // Only the text before the first '|' of a node's mode is compared, so "edit|view"
            // matches a requested mode of "edit" but not "view".
            int barIndex = modeFromNode.indexOf('|');
            if (barIndex != -1) {
              modeFromNode = modeFromNode.substring(0, barIndex);
            }
          }
          if (mode.equalsIgnoreCase(modeFromNode)) {
            configNode = node;
            break;
          }
        }
      }
      if (configNode == null) {
        configNode = nodes.get(0);
      }
    }
    else {
      if (mode == null) {
        assert nodes.size() == 1;
        configNode = nodes.get(0);
      }
      // else - a mode was requested, but there are no modal definitions in
      // the pcf for it
    }
    return configNode != null;
  }

  public PCFElementConfig loadConfigForType(String type) {
    PCFNodeMap nodeMap = PLDependencies.getPCFService().getPCFNodeMap();

    String baseName = type.substring(4);
    String mode = null;
    while (!nodeMap.isValidID(baseName) && baseName.lastIndexOf('_') != -1) {
      baseName = baseName.substring(0, baseName.lastIndexOf('_'));
      mode = type.substring(baseName.length() + 5);
    }

    //if the context is not initialized, then initialize it and make sure to destroy it before we leave.
    boolean initialized = false;
    // Creates a verification context only if none is current, and the finally block destroys only
    // that one, so a caller's context survives this call.
    if (PCFVerificationContextImpl.getCurrent() == null) {
      initialized = true;
      PCFVerificationContextImpl.initializeContext();
    }
    try {

      // Id resolution and the entry-point fallback work as in isValidType.
      List<PLXMLNode> nodes = nodeMap.getNodesByID(baseName);

      if (nodes.isEmpty() && baseName.toLowerCase().endsWith("entrypoint")) {
        String entryPointId = baseName.substring(0, baseName.length() - "EntryPoint".length());
        if ("allPages".equalsIgnoreCase(entryPointId)) {
          entryPointId = "*";
        }

        PLXMLNode entryPoint = nodeMap.getEntryPointByID(entryPointId);
        nodes = entryPoint == null ? Collections.<PLXMLNode>emptyList() : Collections.singletonList(entryPoint);
      }

      if (nodes.isEmpty()) {
        return null;
      }
      // Set when the definitions are modal but none matches the requested mode, including when no
      // mode was requested; the first node's config is then built as the modal base.
      boolean returnModalBase = false;
      PLXMLNode configNode = null;

      if (nodes.size() > 1 || nodes.get(0).getAttributeValue("mode") != null) {
        if (mode != null) {
          for (PLXMLNode node : nodes) {
            String modeFromNode = node.getAttributeValue("mode");
            if (!StringUtils.isEmpty(modeFromNode)) {
              int barIndex = modeFromNode.indexOf('|');
              if (barIndex != -1) {
                modeFromNode = modeFromNode.substring(0, barIndex);
              }
            }
            if (mode.equalsIgnoreCase(modeFromNode)) {
              configNode = node;
              break;
            }
          }
        }
        if (configNode == null) {
          returnModalBase = true;
          configNode = nodes.get(0);
        }
      } else {

        if (mode == null) {
          assert nodes.size() == 1;
          configNode = nodes.get(0);
        }
        // else - we need to create a config for the modal base, but there
        // aren't any definitions in the pcf for it --- just return null
      }

      // Null here means a mode was requested but the id has a single definition without a mode.
      if (configNode == null) {
        return null;
      }

      // Every indexed node is assumed to be an AbstractPCFXMLNode.
      return ((AbstractPCFXMLNode) configNode).getConfig(returnModalBase);
    } finally {
        if (initialized) {
          PCFVerificationContextImpl.destroyContext();
        }
    }
  }

}
