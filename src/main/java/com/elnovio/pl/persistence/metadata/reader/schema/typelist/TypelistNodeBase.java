/*
 * Holds what every typelist and typelist extension element shares: a required name attribute plus
 * typecode and typefilter child lists, declared once here for the subclasses.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

public abstract class TypelistNodeBase extends InternallyDefinedNodeBase {

  /**
   * Unlike the typefilter name, this name has no nmtoken subtype, so the value may contain
   * whitespace.
   */
  public static final XmlAttributeDeclaration<String> NAME =
      XmlNodeMetadataBuilder.attribute("name", String.class)
          .required()
          .withDescription("Name of the typelist; "
                  + "a typekey (see TYPEKEY in datamodel.xsd) refers to this name.")
          .build();

  public static final XmlChildListDeclaration<TypecodeNode> TYPECODES = childList(TypecodeNode.class);
  public static final XmlChildListDeclaration<TypefilterNode> TYPEFILTERS = childList(TypefilterNode.class);
}
