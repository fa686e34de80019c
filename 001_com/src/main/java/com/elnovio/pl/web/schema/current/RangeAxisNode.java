/*
 * Declares the PCF schema metadata for the RangeAxis element. It adds two attributes, a dial
 * background color and a dial tick format expression, and a repeatable Interval child list.
 * getOrderedFields extends the inherited field ordering with that child list, and
 * getDefaultElementName supplies the element's tag.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldOrderingElement;

import java.util.ArrayList;
import java.util.List;

/**
 * This node <code>RangeAxis</code> is part of the PCF spec.
 *
 */
public class RangeAxisNode
  extends ChartAxisNode
{
  public static final XMLAttributeDeclaration<String> DIAL_BG_COLOR = PCFXMLNodeMetadataBuilder.attribute( "dialBgColor", String.class )
      .withCharacterMask( "^[A-Fa-f0-9][A-Fa-f0-9][A-Fa-f0-9][A-Fa-f0-9][A-Fa-f0-9][A-Fa-f0-9]$" )
      .withDescription( "Background color for the entire dial range in RGB format, e.g. FF0000. " +
              "Only applicable for Dial chart." )
      .build();
    
  public static final XMLAttributeDeclaration<String> DIAL_TICK_FORMAT = PCFXMLNodeMetadataBuilder.attribute( "dialTickFormat", String.class )
  .asSubType("expression").withGosuExpressionType(String.class.getName()).withDescription("An expression that returns the format pattern for dial tick label. See java.text.DecimalFormat for valid patterns.").build();
  
  public static final XMLChildListDeclaration<IntervalNode> INTERVAL = PCFXMLNodeMetadataBuilder.childList( "Interval", IntervalNode.class ).withDescription("Marks an interval range within the dial with a specific color and label. Only applicable for Dial chart.").build();

  public List<XMLFieldOrderingElement> getOrderedFields()
  {
    // Copies the inherited ordering so that appending leaves the parent's returned list untouched;
    // Interval children then come after every field the parent orders.
    final List<XMLFieldOrderingElement> fields = new ArrayList<XMLFieldOrderingElement>( super.getOrderedFields() );

    fields.add( INTERVAL );

    return fields;
  }
  
  public String getDefaultElementName()
  {
    return "RangeAxis";
  }

}
