/*
 * Adds nothing to ActionPermissionConfigNode, so profiles can list it as its own child type.
 */
package com.elnovio.pl.permissions.codegen.schema.bizrules;

import com.elnovio.pl.permissions.codegen.schema.ActionPermissionConfigNode;

public class RuleViewPermissionNode extends ActionPermissionConfigNode {}
