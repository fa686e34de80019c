/*
 * Maps a mimetype XML element to typed accessors over its four attributes. Name, extensions and
 * icon are declared required, and description is optional. The setters write the same declarations
 * that the getters read. getDescription resolves a display label in three steps: a localized
 * property looked up by a key derived from the name, then the description attribute, then the raw
 * name.
 */
package com.elnovio.pl.system.server.config;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class Mimetype extends PLXMLNode
{
  static public String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "mimetype";
  }

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  public static final XMLAttributeDeclaration<String> EXTENSIONS = XMLNodeMetadataBuilder.attribute("extensions", String.class).required().build();
  public static final XMLAttributeDeclaration<String> ICON = XMLNodeMetadataBuilder.attribute("icon", String.class).required().build();
  public static final XMLAttributeDeclaration<String> DESCRIPTION = XMLNodeMetadataBuilder.attribute("description", String.class).build();

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getExtensions() {
    return getAttributeValue(EXTENSIONS);
  }

  public String getIcon() {
    return getAttributeValue(ICON);
  }

  public String getDescription() {
    // NAME is declared required, and the replace calls below depend on it being set.
    String mimetypeName = getAttributeValue(NAME);
    // The key is the mimetype name with slashes and dashes converted to underscores.
    String descriptionKey = mimetypeName.replace('/', '_').replace('-', '_');

    // For example, a name of text/x-csv is looked up as Mimetype.text_x_csv in the current locale,
    // and a null result moves on to the attribute.
    String description = PLDependencies.getLocales().getRawPropertyInLocale(PLDependencies.getCommonDependencies().getLocale(),
        "Mimetype." + descriptionKey, false);

    if (description != null) {
      return description;
    }
    else {
      // Only reached when no localized text exists, so a translation always takes precedence over
      // the attribute.
      description = getAttributeValue(DESCRIPTION);

      if (description != null) {
        return description;
      }
      else {
        // Use the mimetype itself as the description.
        return mimetypeName;
      }
    }
  }

  public void setName(String mimetype) {
    setAttributeValue(NAME, mimetype);
  }

  public void setExtensions(String extensions) {
    setAttributeValue(EXTENSIONS, extensions);
  }

  public void setIcon(String icon) {
    setAttributeValue(ICON, icon);
  }

  public void setDescription(String description) {
    setAttributeValue(DESCRIPTION, description);
  }
}
