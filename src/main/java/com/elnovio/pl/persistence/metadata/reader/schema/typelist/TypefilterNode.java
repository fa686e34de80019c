/*
 * Declares the typefilter element, which selects typecodes. It has a required NMTOKEN name, a
 * required description, an includeAll flag that defaults to false, and category, include and
 * exclude children.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "typefilter")
public class TypefilterNode extends InternallyDefinedNodeBase {

  public static final XmlAttributeDeclaration<String> NAME =
      XmlNodeMetadataBuilder.attribute("name", String.class)
          .required()
          .asSubType("nmtoken")
          .withDescription("Name of the typefilter.")
          .build();

  /**
   * Unlike desc on typecode and typelist, the description of a filter is required.
   */
  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("desc", String.class)
          .required()
          .withDescription("Description of the typefilter.")
          .build();

  /**
   * With includeAll true, every typecode starts in the filter, so category and include children
   * add nothing; by the description, only exclude children change the result.
   */
  public static final XmlAttributeDeclaration<Boolean> INCLUDE_ALL =
      XmlNodeMetadataBuilder.attribute("includeAll", Boolean.class)
          .withDefault("false")
          .withDescription("Whether or not to include all typecodes before filtering. If true, any CATEGORY or INCLUDE elements are redundant.")
          .build();

  public static final XmlChildListDeclaration<CategoryNode> CATEGORYS = childList(CategoryNode.class);
  public static final XmlChildListDeclaration<IncludeNode> INCLUDES = childList(IncludeNode.class);
  public static final XmlChildListDeclaration<ExcludeNode> EXCLUDES = childList(ExcludeNode.class);
}
