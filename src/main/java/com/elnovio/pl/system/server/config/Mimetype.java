/*
 * Maps a mimetype element to typed accessors for its name, extensions, icon and description
 * attributes, which the static block declares once. The schema requires name, extensions and icon,
 * and leaves description optional. Getters and setters read and write the node's attribute store.
 * getDescription is the only method with extra logic: it prefers a localized message over the
 * attribute.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A registered mimetype with its name, file extensions, icon and description.
 */
public class Mimetype extends PLXMLNode {
  static public final XMLAttributeDeclaration<java.lang.String> NAME;
  static public final XMLAttributeDeclaration<java.lang.String> EXTENSIONS;
  static public final XMLAttributeDeclaration<java.lang.String> ICON;
  static public final XMLAttributeDeclaration<java.lang.String> DESCRIPTION;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  NAME = XMLNodeMetadataBuilder.attribute("name", java.lang.String.class).required().build();
  EXTENSIONS = XMLNodeMetadataBuilder.attribute("extensions", java.lang.String.class).required().build();
  ICON = XMLNodeMetadataBuilder.attribute("icon", java.lang.String.class).required().build();
  DESCRIPTION = XMLNodeMetadataBuilder.attribute("description", java.lang.String.class).build();
}

  static public String getClassDescription() {
    return null;
  }

  /**
   * Supplies a plain element name, whereas the sibling node classes return a namespaced QName.
   */
  public String getDefaultElementName() {
    return "mimetype";
  }

  public java.lang.String getName() {
    return getAttributeValue(NAME);
  }
  public java.lang.String getExtensions() {
    return getAttributeValue(EXTENSIONS);
  }
  public java.lang.String getIcon() {
    return getAttributeValue(ICON);
  }
  public java.lang.String getDescription()
  {
    String name = getAttributeValue(NAME);
    // Builds the lookup key from the name by turning slashes and hyphens into underscores. For
    // example, text/x-java gives the key Mimetype.text_x_java, which is read for the current
    // language.
    String key = name.replace('/','_').replace('-','_');
    final String msg = PLDependencies.getLanguages().getRawPropertyInLocale(
        MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage(),
            "Mimetype." + key, false);
    if(msg != null){
      return msg;
    }
    // Without a localized message, falls back to the description attribute, and then to the name
    // itself when there is no description either.
    String d = getAttributeValue(DESCRIPTION);
    return d != null ? d : name;
  }

  public void setName(final java.lang.String name) {
    setAttributeValue(NAME, name);
  }

  public void setExtensions(final java.lang.String extensions) {
    setAttributeValue(EXTENSIONS, extensions);
  }

  public void setIcon(final java.lang.String icon) {
    setAttributeValue(ICON, icon);
  }

  public void setDescription(final java.lang.String description) {
    setAttributeValue(DESCRIPTION, description);
  }
}
