/*
 * Keeps the inherited required permission attribute unchanged and returns null as its description.
 */
package com.elnovio.pl.permissions.codegen.schema.cc;

public class ClaimOwnPermissionNode extends OwnPermissionNode
{
  public static String getClassDescription() {
    return null;
  }
}
