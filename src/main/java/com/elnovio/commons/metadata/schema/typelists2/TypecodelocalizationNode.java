/*
 * Maps a typecodelocalization child of a typecode, which holds the name and description to show
 * for one locale. Locale and name are required and desc is optional; each getter and setter reads
 * or writes the matching declared attribute as text. TypecodeNode.getLocalization picks one of
 * these nodes by comparing its locale, ignoring case.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader.typelists.ITypecodelocalization;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class TypecodelocalizationNode
  extends InternallyDefinedNodeBase
  implements ITypecodelocalization
{
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/typelists", "typecodelocalization");
  /**
   * Typed as an nmtoken, so the locale code must be a single token without whitespace, such as
   * en_US.
   */
  public static final XMLAttributeDeclaration<String> LOCALE = new XMLNodeMetadataBuilder()
    .attribute("locale", String.class)
    .withDescription( "Code of a valid locale." )
    .required()
    .asSubType("nmtoken")
    .build();
  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
    .attribute("name", String.class)
    .required()
    .withDescription( "Name of the typecode appropriate for this locale." )
    .build();
  /**
   * Unlike locale and name, this attribute is not required, so a localization may carry no
   * description.
   */
  public static final XMLAttributeDeclaration<String> DESC = new XMLNodeMetadataBuilder()
    .attribute("desc", String.class)
    .withDescription( "Description of the typecode appropriate for this locale." )
    .build();

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getLocale() {
    return getAttributeValue(LOCALE);
  }

  @Override
  public void setLocale(String locale) {
    setAttributeValue(TypecodelocalizationNode.LOCALE, locale);
  }

  @Override
  public void setName(String name) {
    setAttributeValue(TypecodelocalizationNode.NAME, name);
  }

  @Override
  public void setDesc(String desc) {
    setAttributeValue(TypecodelocalizationNode.DESC, desc);
  }

  @Override
  public String getName() {
    return getAttributeValue(TypecodelocalizationNode.NAME);
  }

  @Override
  public String getDesc() {
    return getAttributeValue(TypecodelocalizationNode.DESC);
  }

  public boolean isFacade(){
    return false;
  }
}
