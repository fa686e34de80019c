/*
 * Models a typefilter element: required name and desc attributes, an includeAll flag that defaults
 * to false, and three child lists of category, include and exclude elements. Each getter reads
 * through its static declaration, and the child names in these declarations agree with the
 * getDefaultElementName values of CategoryNode, IncludeNode and ExcludeNode.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * A named subset of a typelist's typecodes: all of them if includeAll is set, else those in the
 * listed categories plus the included codes, less the excluded codes.
 */
public class TypefilterNode extends InternallyDefinedNodeBase {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .withDescription("Name of the typefilter.")
      .build();
  public static final XMLAttributeDeclaration<String> DESC = XMLNodeMetadataBuilder.attribute("desc", String.class)
      .required()
      .withDescription("Description of the typefilter.")
      .build();
  /**
   * With the default of false, a filter made only of exclude children selects nothing; with true,
   * the excludes come out of the full typelist, e.g. includeAll true plus one exclude gives every
   * typecode but that one.
   */
  public static final XMLAttributeDeclaration<Boolean> INCLUDE_ALL = XMLNodeMetadataBuilder.attribute("includeAll", Boolean.class)
      .withDefault("false")
      .withDescription("Whether or not to include all typecodes before filtering. If true, any CATEGORY or INCLUDE elements are redundant.")
      .build();
  public static final XMLChildListDeclaration<CategoryNode> CATEGORIES = XMLNodeMetadataBuilder.childList("category", CategoryNode.class).build();
  public static final XMLChildListDeclaration<IncludeNode> INCLUDES = XMLNodeMetadataBuilder.childList("include", IncludeNode.class).build();
  public static final XMLChildListDeclaration<ExcludeNode> EXCLUDES = XMLNodeMetadataBuilder.childList("exclude", ExcludeNode.class).build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "typefilter";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getDesc() {
    return getAttributeValue(DESC);
  }

  /**
   * Turns the includeAll attribute into a primitive boolean through Boolean.valueOf, so callers
   * get true or false rather than a boxed value.
   */
  public boolean isIncludeAll() {
    return Boolean.valueOf(getAttributeValue(INCLUDE_ALL));
  }

  public List<CategoryNode> getCategories() {
    return getChildList(CATEGORIES);
  }

  public List<IncludeNode> getIncludes() {
    return getChildList(INCLUDES);
  }

  public List<ExcludeNode> getExcludes() {
    return getChildList(EXCLUDES);
  }
}
