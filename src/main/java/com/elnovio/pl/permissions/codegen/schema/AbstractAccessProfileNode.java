/*
 * Shared duplicate-permission check for access profile schema nodes; subclasses supply the
 * identifying attribute and the message key used in errors.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexml.api.IXmlElement;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.validation.SchemaValidationResults;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractAccessProfileNode extends XmlElementSchema
{
  protected abstract String getAttributeString(IXmlElement<?> element);


  protected abstract String getDuplicatePermissionDisplayKey();

  /**
   * Walks every child of element and reads its permission attribute, skipping children that lack
   * one. Each repeat adds an error with the value, the child's name and the profile's attribute.
   * Children a, b, a, a give two errors, on the third and fourth.
   */
  protected <T extends ActionPermissionConfigNode> void validateXMLForOneAction(
          XmlChildListDeclaration<T> actionPerm,
          SchemaValidationResults results,
          IXmlElement<?> element)
  {
    Iterable<? extends IXmlElement> permissions = element.getChildren();
    Set<String> seenPerms = new TreeSet<>();
    for (IXmlElement<?> permissionNode : permissions) {
      String sysPermType = permissionNode.getAttribute(ActionPermissionConfigNode.PERMISSION.getAttributeName());
      if (sysPermType != null)
      {
        if (seenPerms.contains(sysPermType))
        {
          results.addError(permissionNode,
                  getDuplicatePermissionDisplayKey(),
                  sysPermType,
                  permissionNode.getName(),
                  getAttributeString(element));
        }
        seenPerms.add(sysPermType);
      }
    }
  }
}
