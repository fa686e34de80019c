/*
 * Defines the schema for a ListDetailPanel element, a panel that names a selection symbol and
 * gives its type. It can preselect a value on entry and can lock the selection while editing. Its
 * children fill three ordered slots, which are appended after the inherited fields. When the class
 * is initialised, it adds itself to the shared AbstractTopElementNode.ALL_TOP_ELEMENTS collection.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.parser.ISymbolTable;
import gw.xml.IXMLNode;
import gw.xml.parser2.NameOnlySymbolProvider;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLFieldChoiceGroup;
import gw.xml.parser2.XMLFieldOrderingElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListDetailPanelNode extends WidgetBaseOptionalIDNode implements AbstractPanelDefNode {

  // The builder is instantiated once before the declarations below are built
  static
  {
    new PCFXMLNodeMetadataBuilder();
  }

  /**
   * The value is used as a symbol name; SELECTION_TYPE reads it on the same node to name the
   * symbol it types.
   */
  public static final XMLAttributeDeclaration<String> SELECTION_NAME
      = PCFXMLNodeMetadataBuilder.attribute("selectionName", String.class)
      .basic()
      .required()
      .withDescription("Name of the special \"selection\" symbol representing the selected value from the list. " +
              "The card set typically refers to this symbol to show information about it.")
      .build();

  /**
   * Registers an ignored symbol whose name is whatever selectionName holds on the same node; e.g.
   * selectionName="selected" yields a symbol named selected.
   */
  public static final XMLAttributeDeclaration<String> SELECTION_TYPE
      = PCFXMLNodeMetadataBuilder.attribute("selectionType", String.class)
      .basic()
      .asSubType("typeRef")
      .withIgnoredSymbol(new NameOnlySymbolProvider() {
        protected String getName(IXMLNode node, ISymbolTable context) {
          // Looked up by the declared attribute name rather than a literal, so a rename of
          // selectionName's attribute stays in step here.
          return node.getAttributeValue(SELECTION_NAME.getAttributeName());
        }
      })
      .required()
      .withDescription("Type of the selection symbol, usually the same as the type of element rendered by rows in the ListView")
      .build();

  /**
   * Typed as Object, so any value can be given; the non-null rule in the description is about
   * behaviour when the page is entered.
   */
  public static final XMLAttributeDeclaration<String> SELECTION_ON_ENTER
      = PCFXMLNodeMetadataBuilder.attribute("selectionOnEnter", String.class)
      .asSubType("expression")
      .withGosuExpressionType(Object.class.getName())
      .withDescription("If this expression evaluates to anything other than null, the list-detail panel will attempt " +
              "to select the result when this page is entered.  Typically this will be set to a variable which " +
              "is (optionally) passed in to this page.")
      .build();

  /**
   * The default is given as the string "false" even though the declared type is Boolean.
   */
  public static final XMLAttributeDeclaration<Boolean> LOCK_WHILE_EDITING
      = PCFXMLNodeMetadataBuilder.attribute("lockWhileEditing", Boolean.class)
      .withDefault("false")
      .withDescription("If true, then the user won't be allowed to change the selection while the current selection is being edited.")
      .build();

  public static final XMLChildListDeclaration<RequireNode> REQUIRES =
      PCFXMLNodeMetadataBuilder.childList("Require", RequireNode.class)
      .build();

  public static final XMLChildListDeclaration<VariableNode> VARIABLES =
      PCFXMLNodeMetadataBuilder.childList("Variable", VariableNode.class)
      .build();

  public static final XMLChildListDeclaration<AbstractPanelDefNode> ABSTRACT_PANEL_DEFS =
      PCFXMLNodeMetadataBuilder.childList("AbstractPanelDef", AbstractPanelDefNode.class)
      .build();

  public static final XMLChildListDeclaration<AbstractPanelNode> ABSTRACT_PANELS =
      PCFXMLNodeMetadataBuilder.childList("AbstractPanel", AbstractPanelNode.class)
      .build();

  public static final XMLChildElementDeclaration<CodeNode> CODE =
      PCFXMLNodeMetadataBuilder.childElement("Code", CodeNode.class)
      .build();

  /**
   * Three slots in order: requires and variables together, then panel definitions and panels
   * together, then a single code element.
   */
  public static final List<XMLFieldOrderingElement> FIELD_ORDER = Arrays.asList(
    new XMLFieldChoiceGroup( REQUIRES, VARIABLES ),
    new XMLFieldChoiceGroup( ABSTRACT_PANEL_DEFS, ABSTRACT_PANELS ),
    CODE
  );

  /**
   * This static block runs only when the class is initialised, after the declarations above it.
   * The class is in ALL_TOP_ELEMENTS only after that.
   */
  static
  {
    AbstractTopElementNode.ALL_TOP_ELEMENTS.add( ListDetailPanelNode.class );
  }

  @Override
  public List<XMLFieldOrderingElement> getOrderedFields() {
    // The parent's list is copied before FIELD_ORDER is appended, so the parent's fields come
    // first and its list is not modified.
    List<XMLFieldOrderingElement> fields = new ArrayList<XMLFieldOrderingElement>(super.getOrderedFields());
    fields.addAll(FIELD_ORDER);
    return fields;
  }

  public static String getClassDescription()
  {
    return "A special panel for displaying a ListView, followed by a CardView whose contents can depend " +
            "on the element selected in the ListView.";
  }

  @Override
  public String getDefaultElementName()
  {
    return "ListDetailPanel";
  }

}
