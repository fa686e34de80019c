/*
 * Shared base for access profile XML nodes that map actions to system permissions. Subclasses name
 * the attribute identifying the profile and the display key used for duplicate errors. One helper
 * turns a list of permission child nodes into a SystemPermissionType array. The other reports the
 * same permission repeated within one action's child list.
 */
package com.elnovio.pl.system.security.config;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.SchemaValidationResults;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLParseError;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import typekey.SystemPermissionType;

public abstract class AbstractAccessProfileNode extends PLXMLNode {

  /**
   * Text that identifies this profile inside a duplicate-permission error message.
   */
  protected abstract String getAttributeString();

  /**
   * Message key used when one action lists the same permission twice.
   */
  protected abstract DisplayKey getDuplicatePermissionDisplayKey();

  /**
   * The array keeps child order. A child whose code is unknown leaves a null entry.
   */
  protected <T extends ActionPermissionConfigNode> SystemPermissionType[] generateSystemPermissionTypeArray(List<T> permissionNodes) {

    // An absent or empty list gives null rather than an empty array, so callers must handle null.
    if (permissionNodes == null || permissionNodes.size() == 0) {
      return null;
    }

    SystemPermissionType[] sysPermArray = new SystemPermissionType[permissionNodes.size()];
    for (int i = 0 ; i < permissionNodes.size() ; i++) {
      ActionPermissionConfigNode actionPermissionConfigNode = permissionNodes.get(i);
      sysPermArray[i] = actionPermissionConfigNode.getSystemPermission();
    }

    return sysPermArray;
  }

  /**
   * Reports every repeat after the first, so a permission listed three times under one action adds
   * two errors.
   */
  protected <T extends ActionPermissionConfigNode> void validateXMLForOneAction(XMLChildListDeclaration<T> actionPerm, SchemaValidationResults results) {
    List<T> permissions = getChildList(actionPerm);

    Set<SystemPermissionType> seenPerms = new TreeSet<>();

    for(ActionPermissionConfigNode permissionNode : permissions) {
      SystemPermissionType sysPermType = permissionNode.getSystemPermission();
      // Unknown codes are skipped here; ActionPermissionConfigNode reports those on its own.
      if (sysPermType != null) {
        if (seenPerms.contains(sysPermType)) {
          results.addError(new XMLParseError(permissionNode,
              getDuplicatePermissionDisplayKey(),
              permissionNode.getSystemPermissionString(),
              permissionNode.getElementName(),
              getAttributeString()));
        }
        seenPerms.add(sysPermType);
      }
    }
  }
}
