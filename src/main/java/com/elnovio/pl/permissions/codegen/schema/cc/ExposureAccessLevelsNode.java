/*
 * Declares a container whose only declared children are a list of AccessLevelNode entries, the
 * same shape as the activity container.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

public class ExposureAccessLevelsNode extends XmlElementSchema
{
  public static final XmlChildListDeclaration<AccessLevelNode> ACCESS_LEVELS =
      childList(AccessLevelNode.class);
}
