/*
 * Defines the root PCF element of a page file. Its children are top elements, which getTopElements
 * returns through the declared child list. Validation adds one rule to the inherited checks: an
 * empty root is an error.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.AbstractPCFXMLNode;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.xml.parser2.SchemaValidationError;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;

import java.util.List;

public class PCFNode extends AbstractPCFXMLNode {

  // The builder is instantiated once before the declarations below are built
  static
  {
    // The new instance is not kept anywhere.
    new PCFXMLNodeMetadataBuilder();
  }

  public static final XMLChildListDeclaration<AbstractTopElementNode> ABSTRACT_TOP_ELEMENTS =
      PCFXMLNodeMetadataBuilder.childList("AbstractTopElement", AbstractTopElementNode.class)
      .build();

  public static String getClassDescription()
  {
    return "Top-level element of all PCF files.";
  }

  @Override
  public String getDefaultElementName()
  {
    return "PCF";
  }

  public List<AbstractTopElementNode> getTopElements()
  {
    // Returns only children held in the top-element list, typed as AbstractTopElementNode.
    return getChildList(ABSTRACT_TOP_ELEMENTS);
  }

  @Override
  protected void onValidateSchema( SchemaValidationResults results )
  {
    super.onValidateSchema( results );

    // Checks all children, not just the top-element list, so any child at all avoids this error.
    if( getChildren().isEmpty() )
    {
      results.addError(new SchemaValidationError( this, "PCF file can not be empty" ));
    }
  }

}
