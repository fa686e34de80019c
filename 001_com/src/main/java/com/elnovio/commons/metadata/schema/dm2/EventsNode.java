/*
 * Represents an "events" element inside an entity or extension definition. getEvents merges the
 * explicitly declared event children with three standard lifecycle events named after the owning
 * entity. getEntityName resolves that owner through the parent node. During the DELEGATE loading
 * stage, the node supplies a generator that attaches an "EventAware" implements-entity declaration
 * to that same parent.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.internal.loader2.EntityLoader;
import com.elnovio.commons.metadata.internal.loader2.GeneratesMetadata;
import com.elnovio.commons.metadata.internal.loader2.InMemoryXMLSource;
import com.elnovio.commons.metadata.internal.loader2.MetadataGenerator;
import com.elnovio.commons.metadata.internal.loader2.Stage;
import com.elnovio.commons.metadata.internal.loader2.XMLSource;
import com.elnovio.commons.metadata.internal.loader2.XMLSourceType;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventsNode extends PLXMLNode implements GeneratesMetadata
{
   /**
    * Declares the repeated "event" child elements; getEvents reads them through getChildList.
    */
   public static final XMLChildListDeclaration<EventNode> EVENTS;

   static
   {
      new XMLNodeMetadataBuilder();
      EVENTS = XMLNodeMetadataBuilder.childList("event", EventNode.class)
            .build();
   }

   @Override
   public String getDefaultElementName()
   {
      return "events";
   }

   public List<EventNode> getEvents()
   {
      // Copies the declared children into a fresh list, so appending the standard events below
      // leaves the node's own child list unchanged.
      ArrayList<EventNode> result = new ArrayList<EventNode>(
            getChildList(EVENTS));
      // For an owner named "Policy", this appends PolicyAdded, PolicyChanged and PolicyRemoved,
      // described as "Policy was added", "Policy was changed" and "Policy was removed".
      String entityName = getEntityName();
      result
            .add(new EventNodeBuilder().withName(entityName + "Added")
                  .withDescription(entityName + " was added").create());
      result
            .add(new EventNodeBuilder().withName(entityName + "Changed")
                  .withDescription(entityName + " was changed").create());
      result
            .add(new EventNodeBuilder().withName(entityName + "Removed")
                  .withDescription(entityName + " was removed").create());
      return result;
   }

   /**
    * Returns the owning entity name for this events node, which may be a real
    * Entity or an extension
    */
   public String getEntityName()
   {
      // Assumes the parent is either an entity or an extension; the else branch casts without
      // checking.
      if (getParent() instanceof EntityNodeBase)
      {
         return ((EntityNodeBase) getParent()).getEntityName();
      }
      else
      {
         return ((ExtensionNodeBase) getParent()).getEntityName();
      }
   }

   public static String getClassDescription()
   {
      return "The events tag is used to tell the system this table raises events.";

   }

   public MetadataGenerator getGeneratorForStage(Stage stage)
   {
      MetadataGenerator thisGen;
      // Only the DELEGATE stage yields a generator; every other stage returns null, which callers
      // must handle.
      switch (stage)
      {
      case DELEGATE:
         thisGen = new DelegateGenerator();
         break;
      default:
         thisGen = null;
         break;
      }
      return thisGen;
   }

   private class DelegateGenerator implements MetadataGenerator
   {
      public Iterable<? extends XMLSource> generate(EntityLoader entityLoader)
      {
         ImplementsEntityNode implementsEntity = new ImplementsEntityNodeBuilder()
               .withName("EventAware").create();
         // Emits one in-memory data-model source that adds the EventAware implements-entity node
         // to this events node's parent, the owning entity.
         Iterable<? extends XMLSource> result = Collections
               .singleton(new InMemoryXMLSource(
                     "Auto-generated delegate for entity", implementsEntity,
                     (PLXMLNode) EventsNode.this.getParent(),
                     XMLSourceType.DATAMODEL));
         return result;
      }
   }

}
