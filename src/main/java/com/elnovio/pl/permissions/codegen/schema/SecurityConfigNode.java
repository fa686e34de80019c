/*
 * Root schema element with a list of AbstractSecurityConfigElementNode children. This lets
 * document and note permission sections, among other subtypes, appear under it.
 */
package com.elnovio.pl.permissions.codegen.schema;

import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

public class SecurityConfigNode extends XmlElementSchema {
    public static final XmlChildListDeclaration<AbstractSecurityConfigElementNode> ABSTRACT_SECURITY_CONFIG_ELEMENTS = childList(AbstractSecurityConfigElementNode.class);

    public static String getClassDescription() {
        return null;
    }
}
