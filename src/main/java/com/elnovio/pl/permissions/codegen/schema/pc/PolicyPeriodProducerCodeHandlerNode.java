/*
 * Declares the XML schema of a policy period producer code handler element: an optional boolean
 * attribute defaulting to false and a list of ProducerStatusNode children.
 */
package com.elnovio.pl.permissions.codegen.schema.pc;

import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class PolicyPeriodProducerCodeHandlerNode extends AbstractHandlerNode
{
  /**
   * Optional; absent reads as false.
   */
  public static final XmlAttributeDeclaration<Boolean> IS_ALLOWED_FOR_P_C_OF_RECORD =
          XmlNodeMetadataBuilder.attribute("isAllowedForPCOfRecord", Boolean.class)
                  .withDefault("false")
                  .build();

  /**
   * The children carry the accepted status codes; the boolean attribute above adds no children of
   * its own.
   */
  public static final XmlChildListDeclaration<ProducerStatusNode> PRODUCER_STATUSES =
          childList(ProducerStatusNode.class);

  public static String getClassDescription() {
    return "This will create a producer code handler for policy periods";
  }
}
