/*
 * Document create-permission element whose class description is null.
 */
package com.elnovio.pl.permissions.codegen.schema;

public class DocumentCreatePermissionNode extends DocumentPermissionNode {

  public static String getClassDescription() {
    return null;
  }
}
