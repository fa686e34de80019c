/*
 * Declares an element holding a list of ExposurePermissionNode children, built on the same
 * security config base as AccessProfileNode, and its description method returns null.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

import com.elnovio.pl.permissions.codegen.schema.AbstractSecurityConfigElementNode;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

public class ExposurePermissionsNode extends AbstractSecurityConfigElementNode
{
  public static final XmlChildListDeclaration<ExposurePermissionNode> EXPOSURE_PERMISSIONS =
      childList(ExposurePermissionNode.class);

  public static String getClassDescription() {
    return null;
  }
}
