/*
 * Declares the typecode element: code and name are required, the other attributes are optional,
 * and category and categorylist elements may appear as children. Each attribute is a static
 * declaration built with XmlNodeMetadataBuilder. In it, required() makes the attribute mandatory,
 * asSubType("nmtoken") limits the value to an XML name token, and withDefault supplies the value
 * used when the attribute is absent.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildListDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "typecode")
public class TypecodeNode extends InternallyDefinedNodeBase {

  public static final XmlAttributeDeclaration<String> CODE =
      XmlNodeMetadataBuilder.attribute("code", String.class)
          .required()
          .asSubType("nmtoken")
          .withDescription("Unique, short string name for the typecode.  "
                  + "Think of this as the typecode's \"hotkeys\" or a set of keystrokes someone would use to refer "
                  + "to this typecode.  Categories and filters identify a typecode by its code.")
          .build();

  public static final XmlAttributeDeclaration<String> NAME =
      XmlNodeMetadataBuilder.attribute("name", String.class)
          .required()
          .withDescription("Name of the typecode.")
          .build();

  public static final XmlAttributeDeclaration<String> DESCRIPTION_ATTRIBUTE =
      XmlNodeMetadataBuilder.attribute("desc", String.class)
          .withDescription("Description of the typecode")
          .build();

  /**
   * The default is given as the text "-1" even though the attribute is declared as an Integer. By
   * the description, codes a and b at priority 5 come before c, which has no priority, and a comes
   * before b alphabetically.
   */
  public static final XmlAttributeDeclaration<Integer> PRIORITY =
      XmlNodeMetadataBuilder.attribute("priority", Integer.class)
          .withDefault("-1")
          .withDescription("Priority of the type code in the list.  Type codes with high priority appear in "
                  + "a list before those with lower priority or no priority defined.  Type Codes with the same "
                  + "priority are ordered alphabetically by their code.")
          .build();

  public static final XmlAttributeDeclaration<Boolean> RETIRED =
      XmlNodeMetadataBuilder.attribute("retired", Boolean.class)
          .withDefault("false")
          .build();

  /**
   * By its description, an identifierCode of abc yields TC_ABC. This keeps two codes apart that
   * would otherwise collapse to the same identifier once their illegal characters become
   * underscores.
   */
  public static final XmlAttributeDeclaration<String> IDENTIFIER_CODE =
      XmlNodeMetadataBuilder.attribute("identifierCode", String.class)
          .asSubType("nmtoken")
          .withDescription("Optional code to use for building the identifier to be defined on the " +
              "corresponding typekey type. If present, the identifier will be \"TC_\" followed by the value " +
              "of this attribute, converted to upper case. The primary purpose of this attribute is to " +
              "resolve conflicts that may occur when multiple typecodes resolve to the same identifier, " +
              "due to their having characters that are illegal in identifiers. In such cases, the illegal " +
              "characters are converted to underscores.")
          .build();

  /**
   * Categories and category lists sit directly under a typecode as child lists, each declared
   * separately.
   */
  public static final XmlChildListDeclaration<CategoryNode> CATEGORYS = childList(CategoryNode.class);

  public static final XmlChildListDeclaration<CategoryListNode> CATEGORYLISTS = childList(CategoryListNode.class);
}
