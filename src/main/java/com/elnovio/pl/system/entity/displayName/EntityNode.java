/*
 * Models the XML element for one entity's display-name definition: a required name attribute, a
 * required Columns child and at least one DisplayName child. These are declared once in the static
 * block and read through the PLXMLNode accessors. The node also derives the name implied by its
 * source file, orders itself by name, and builds parser symbols typed from each column's bean
 * path.
 */
package com.elnovio.pl.system.entity.displayName;

import com.elnovio.commons.metadata.beanpath.BeanPath;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;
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
    COLUMNS = XMLNodeMetadataBuilder.childElement("Columns", ColumnsNode.class).required().build();
    DISPLAY_NAMES =
            XMLNodeMetadataBuilder.childList("DisplayName", DisplayNameNode.class).atLeastOne().build();
    NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  }

  public ColumnsNode getColumns() {
    return this.getChildElement(COLUMNS);
  }

  public List<DisplayNameNode> getDisplayNames() {
    return this.getChildList(DISPLAY_NAMES);
  }

  public String getName() {
    return this.getAttributeValue(NAME);
  }

  public String getNameFromFile() {
    // With no location it returns the name attribute, so the file-name check in compile passes.
    // Otherwise the name is cut at the first dot, e.g. "Contact.en.xml" gives "Contact".
    if (getLocation() == null) {
      return getName();
    }
    String fname = getLocation().getFileName();
    int index = fname.indexOf('.');
    if (index > -1) {
      fname = fname.substring(0, index);
    }
    return fname;
  }

  @Override
  public int compareTo(EntityNode o) {
    // Orders nodes by their name attribute using case-sensitive String ordering.
    return this.getName().compareTo(o.getName());
  }

  public String getDefaultElementName() {
    return "Entity";
  }

  public List<ISymbol> getSymbols()
  {
    ArrayList<ISymbol> symbols = new ArrayList<ISymbol>();

    for( ColumnNode column : getColumns().getColumns() ) {
      // Columns without a bean path get no symbol. Display-name columns are typed String, and the
      // others take their leaf property's type.
      if (column.getBeanPath() != null) {
        final IType type = column.isDisplayName() ? JavaTypes.STRING() : getType( column.getBeanPath() );
        final String name = column.getName();
        symbols.add( GosuShop.createSymbol( name, type, null ) );
      }
    }

    return symbols;
  }

  public IType getType( String beanPathStr ) {
    // The global module is pushed for the lookup and popped in finally, so the module stack stays
    // balanced. Any failure to resolve the path yields the error type instead of throwing.
    TypeSystem.pushGlobalModule();
    IType type;
    try {
      type = new BeanPath( beanPathStr ).getLeafPropertyRaw().getFeatureType();
    } catch( Exception e ) {
      type = TypeSystem.getErrorType();
    } finally {
      TypeSystem.popGlobalModule();
    }

    return type;
  }

  @Override
  public String toString() {
    return getName();
  }
}
