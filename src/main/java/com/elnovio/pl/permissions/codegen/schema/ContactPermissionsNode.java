/*
 * Top-level contact permission schema, holding a list of access profiles keyed by entity subtype
 * and a list keyed by tag; each profile runs its own duplicate-permission validation.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;

public class ContactPermissionsNode extends AbstractSecurityConfigElementNode {

  public static final XmlChildListDeclaration<ContactSubtypeAccessProfileNode> CONTACT_SUBTYPE_ACCESS_PROFILES =
    childList(ContactSubtypeAccessProfileNode.class);
  public final static XmlChildListDeclaration<ContactTagAccessProfileNode> CONTACT_TAG_ACCESS_PROFILES =
    childList(ContactTagAccessProfileNode.class);

  public static String getClassDescription() {
    return "Contact-related permissions";
  }
}
