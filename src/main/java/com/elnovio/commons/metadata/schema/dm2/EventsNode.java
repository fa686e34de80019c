package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The events tag is used to tell the system this table raises events.
 */
public class EventsNode extends PLXMLNode {

  // EventNode events that this table raises. There will implicitly be an “added”, “changed” and “removed”
  // event implicitly defined for this table.
  public static final XMLChildListDeclaration<EventNode> EVENTS;
  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();
    EVENTS = b.childList("event", EventNode.class).build();
  }

 public String getDefaultElementName() {
    return "events";
  }

  public static String getClassDescription() {
    return "The events tag is used to tell the system this table raises events.";
  }

  /**
   * Declared events come first, followed by the three implicit ones in the order Added, Changed,
   * Removed. For example, entity "Claim" yields ClaimAdded, ClaimChanged and ClaimRemoved.
   */
  public List<EventNode> getEvents() {
    // Copied into a new list so that appending the implicit events never alters the node's own
    // children.
    ArrayList<EventNode> eventsList = new ArrayList<EventNode>(getChildList(EVENTS));
    String entityName = getEntityName();
    eventsList.add(
      new EventNodeBuilder()
        .withName(entityName + "Added")
        .withDescription(entityName + " was added")
        .create());
    eventsList.add(
      new EventNodeBuilder()
        .withName(entityName + "Changed")
        .withDescription(entityName + " was changed")
        .create());
    eventsList.add(
      new EventNodeBuilder()
        .withName(entityName + "Removed")
        .withDescription(entityName + " was removed")
        .create());
    return eventsList;
  }

  public String getEntityName() {
    if (getParent() instanceof EntityNodeBase) {
      return ((EntityNodeBase)getParent()).getEntityName();
    }
    // A parent that is neither an entity node nor an extension node fails here with
    // ClassCastException.
    return ((ExtensionNodeBase)getParent()).getEntityName();
  }
}
