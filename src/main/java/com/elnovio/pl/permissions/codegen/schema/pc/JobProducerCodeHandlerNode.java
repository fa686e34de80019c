/*
 * Declares the XML schema of a job producer code handler element: a required jobType attribute
 * limited to the nmtoken subtype, and a list of ProducerStatusNode children.
 */
package com.elnovio.pl.permissions.codegen.schema.pc;

import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class JobProducerCodeHandlerNode extends AbstractHandlerNode
{
  /**
   * The job subtype the handler is for; it is also the handler's entity name.
   */
  public static final XmlAttributeDeclaration<String> JOB_TYPE =
          XmlNodeMetadataBuilder.attribute("jobType", String.class)
                  .asSubType("nmtoken")
                  .required()
                  .build();

  /**
   * The same child declaration as the account and policy period handlers, so all three accept the
   * same status elements.
   */
  public static final XmlChildListDeclaration<ProducerStatusNode> PRODUCER_STATUSES =
          childList(ProducerStatusNode.class);

  public static String getClassDescription() {
    return "This will create a producer code handler for jobs";
  }
}
