/*
 * Declares, as static metadata built with XmlNodeMetadataBuilder and childList, the XML schema of
 * an account producer code handler element: one optional boolean attribute and a list of
 * ProducerStatusNode children.
 */
package com.elnovio.pl.permissions.codegen.schema.pc;

import com.elnovio.pl.permissions.codegen.schema.AbstractHandlerNode;
import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public class AccountProducerCodeHandlerNode extends AbstractHandlerNode
{
  /**
   * Optional; absent reads as false.
   */
  public static final XmlAttributeDeclaration<Boolean> BYPASS_PRODUCER_CODE_CHECK_ON_ACCOUNTS_WITH_NO_ACTIVE_POLICIES =
          XmlNodeMetadataBuilder.attribute("bypassProducerCodeCheckOnAccountsWithNoActivePolicies", Boolean.class)
                  .withDefault("false")
                  .build();

  /**
   * Each child element is a ProducerStatusNode, whose required code attribute names one accepted
   * status.
   */
  public static final XmlChildListDeclaration<ProducerStatusNode> PRODUCER_STATUSES =
          childList(ProducerStatusNode.class);

  public static String getClassDescription() {
    return "This will create a producer code handler for accounts";
  }
}
