/*
 * Models the Entity element of a display-names file: a required Columns child, one or more
 * DisplayName children and a required name attribute, declared once in the static block and read
 * through typed getters. getSymbols and getType resolve column bean paths against the type system
 * to produce typed symbols, and nodes order by name.
 */
package com.elnovio.pl.system.entity.displayName;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.ArrayList;
import java.util.List;

public class EntityNode extends PLXMLNode implements Comparable<EntityNode> {

  public static final XMLChildElementDeclaration<ColumnsNode> COLUMNS;
  public static final XMLChildListDeclaration<DisplayNameNode> DISPLAY_NAMES;
  public static final XMLAttributeDeclaration<String> NAME;

  static {
    new XMLNodeMetadataBuilder();
    
    COLUMNS = XMLNodeMetadataBuilder.childElement("Columns", ColumnsNode.class)
                                    .required()
                                    .build();
    DISPLAY_NAMES = XMLNodeMetadataBuilder.childList("DisplayName", DisplayNameNode.class)
                                          .atLeastOne()
                                          .build();
    NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
                                 .required()
                                 .build();
  }

  public ColumnsNode getColumns() {
    return getChildElement(COLUMNS);
  }

  public List<DisplayNameNode> getDisplayNames() {
    return getChildList(DISPLAY_NAMES);
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  /**
   * Ordering is by the name string only, so two nodes with equal names compare as 0.
   */
  public int compareTo(EntityNode o) {
    return getName().compareTo(o.getName());
  }

  @Override
  public String getDefaultElementName() {
    return "Entity";
  }

  public List<ISymbol> getSymbols() {
    ArrayList<ISymbol> symbols = new ArrayList<ISymbol>();
    for (ColumnNode column : getColumns().getColumns()) {
      // Columns without a bean path produce no symbol, so the list can be shorter than the column
      // list.
      if (column.getBeanPath() != null) {
        // Display-name columns are typed as String; others take the type reached by walking their
        // bean path.
        IType type = column.isDisplayName() ? IJavaType.STRING : getType(column.getBeanPath());
        String name = column.getName();
        symbols.add(GosuShop.createSymbol(name, type, null));
      }
    }
    return symbols;
  }

  /**
   * Walks a dotted bean path: the first segment names an entity type, and each later segment is a
   * property whose feature type becomes the current type. For "A.b.c" it looks up entity.A, then
   * property b on it, then property c on b's type. A failed entity lookup or a missing property
   * returns the error type instead of throwing.
   */
  public IType getType(String beanPathStr) {
    String[] beanPath = beanPathStr.split("\\.");
    IType type;
    try {
      type = TypeSystem.getByFullName("entity." + beanPath[0]);
    } catch (Exception e) {
      return TypeSystem.getErrorType();
    }
    for (int i = 1; i < beanPath.length; i++) {
      String s = beanPath[i];
      // Once the error type is reached, the walk stops and returns it.
      if (type == TypeSystem.getErrorType()) {
        break;
      }
      IPropertyInfo propertyInfo = type.getTypeInfo().getProperty(s);
      if (propertyInfo == null) {
        return TypeSystem.getErrorType();
      }
      type = propertyInfo.getFeatureType();
    }
    return type;
  }


}
