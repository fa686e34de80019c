/*
 * Reuses ActionPermissionConfigNode unchanged, giving profiles a separate child element type.
 */
package com.elnovio.pl.permissions.codegen.schema.bizrules;

import com.elnovio.pl.permissions.codegen.schema.ActionPermissionConfigNode;

public class RuleDeployPermissionNode extends ActionPermissionConfigNode {}
