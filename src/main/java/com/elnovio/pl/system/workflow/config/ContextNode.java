/*
 * Holds the workflow's Context element, a list of Symbol children, and turns them into typed
 * entries of a SymbolSet. Its resource id is built from the parent's string form.
 */
package com.elnovio.pl.system.workflow.config;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.expression.SymbolSet;
import com.elnovio.pl.system.workflow.resource.WorkflowResource;

import gw.entity.IEntityType;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Context symbols for the workflow.
 */
public class ContextNode extends PLXMLNode implements WorkflowResource
{
  public static final XMLChildListDeclaration<SymbolNode> SYMBOLS;

  static {
    XMLNodeMetadataBuilder b = new XMLNodeMetadataBuilder();

    SYMBOLS  = XMLNodeMetadataBuilder.childList("Symbol",SymbolNode.class)

    
    .build();
  }

  public String getDefaultElementName() {
    return "Context" ;
  }

  public static String getClassDescription(){
    return "\n"+
      "Context symbols for the workflow.\n"+
      "";
  }

  public String getResourceId ()
  {
    // A node without a parent has no id; a parent printing as MyFlow gives MyFlow.<Context>.
    return getParent() == null ? null : getParent() + ".<Context>";
  }

  public List<SymbolNode> getSymbols ()
  {
    return getChildList(SYMBOLS);
  }

  /**
   * Given null, a fresh set is created; otherwise the caller's set is filled in and returned.
   */
  public SymbolSet addSymbols (SymbolSet symbols)
  {
    if (symbols == null)
      symbols = new SymbolSet();
    for (SymbolNode symbol : getSymbols())
    {
      // The type is read through EntityNode's declared attribute name, so both elements share the
      // same name.
      String typeString = symbol.getAttributeValue(EntityNode.TYPE.getAttributeName());
      IEntityType intrinsicType = typeString == null ? null : MetadataDependencies.getIntrinsicTypeFactory().getEntityIntrinsicType(typeString);
      // Symbols with no type, or a type name that resolves to no entity type, are skipped
      // silently.
      if (intrinsicType != null)
        symbols.add(symbol.getAttributeValue(SymbolNode.NAME), intrinsicType, null);
    }

    return symbols;
  }

  public SymbolNode newSymbol()
  {
    SymbolNode symbol = new SymbolNode();
    addChild(symbol);
    return symbol;
  }
}
