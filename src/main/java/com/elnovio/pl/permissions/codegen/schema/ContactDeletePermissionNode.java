/*
 * Delete-action element that only inherits the required permission attribute.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class ContactDeletePermissionNode extends ActionPermissionConfigNode
{
}
