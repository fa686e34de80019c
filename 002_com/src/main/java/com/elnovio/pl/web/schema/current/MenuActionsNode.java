/*
 * Describes the MenuActions top-level schema element and registers it in the shared
 * ALL_TOP_ELEMENTS collection. It also declares a Boolean visible expression, a default element
 * name and a class description.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;

  public class MenuActionsNode extends HierarchicalActionSetTypeNode implements AbstractTopElementNode, MenuContainerAttributes, OnDemandAttributes {
    static {
      new PCFXMLNodeMetadataBuilder();
      // Runs once, at class initialization, so this class is in ALL_TOP_ELEMENTS only after
      // something first loads it.
      ALL_TOP_ELEMENTS.add(MenuActionsNode.class);
    }


    public static final XMLAttributeDeclaration<String> VISIBLE = PCFXMLNodeMetadataBuilder
        .attribute("visible", String.class)
        .asSubType("expression")
        .withGosuExpressionType(Boolean.class.getName())
        .withDescription("Boolean expression which, if false, completely hides the widget and all its children")
        .build();


  public String getDefaultElementName() {
      return "MenuActions";
    }

    public static String getClassDescription() {
      return "An element containing all \"action links\" in the left menu bar";
    }
  }
