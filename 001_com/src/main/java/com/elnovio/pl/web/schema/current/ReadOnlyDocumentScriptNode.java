/*
 * Declares the ReadOnlyDocumentScript element with no attributes beyond those it inherits, a
 * getClassDescription that returns null rather than text, and its element name.
 */
package com.elnovio.pl.web.schema.current;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

/**
 * This node <code>ReadOnlyDocumentScript</code> is part of the PCF spec.
 *
 */
public class ReadOnlyDocumentScriptNode
  extends ValueInputTypeNode
  implements AbstractInputNode
{
  static
  {
    final PCFXMLNodeMetadataBuilder builder = new PCFXMLNodeMetadataBuilder();
  }

  public static String getClassDescription()
  {
    return null;
  }
  
  public String getDefaultElementName()
  {
    return "ReadOnlyDocumentScript";
  }

}
