/*
 * Declares a search typekey that copies the value of a named typekey on the source entity. Its
 * typelist and typelist data come from the source typekey found through sourceTypekey. It has no
 * default, no typefilter, no keyfilters and is never required.
 */
package com.elnovio.commons.metadata.schema.dm2;

import com.elnovio.commons.metadata.schema.typelists2.TypelistNode;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.Collections;
import java.util.List;

public class SearchTypekeyNode extends SearchFieldNode implements ITypekeyNode {
  public static final XMLAttributeDeclaration<String> SOURCE_TYPEKEY = new XMLNodeMetadataBuilder().attribute("sourceTypekey", String.class)
      .required()
      .withDescription("Name of the typekey on the source entity, whose value this typekey will copy")
      .build();

  public String getDefaultElementName() {
    return "searchTypekey";
  }

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getSourceFieldName() {
    return getAttributeValue(SOURCE_TYPEKEY);
  }

  @Override
  public TypelistNode getTypelistData() {
    // The source field must be a TypekeyNode for this cast; a missing source gives null here and
    // in getTypelist.
    TypekeyNode sourceTypekey = (TypekeyNode)getSourceField();
    return sourceTypekey == null ? null : sourceTypekey.getTypelistData();
  }

  @Override
  public String getDefault() {
    return null;
  }

  @Override
  public String getTypelist() {
    TypekeyNode sourceTypekey = (TypekeyNode)getSourceField();
    return sourceTypekey == null ? null : sourceTypekey.getTypelist();
  }

  @Override
  public String getTypefilter() {
    return null;
  }

  @Override
  public List<? extends KeyfilterNode> getKeyfilters() {
    // An empty list, so no keyfilters restrict the copied value.
    return Collections.emptyList();
  }

  @Override
  public boolean isSoapNullok() {
    return false;
  }

  @Override
  public boolean allowInitialValueForUpgrade() {
    return false;
  }

  @Override
  public boolean isRequired() {
    return false;
  }
}
