/*
 * Declares schema metadata for action widgets that work on the rows checked in a list view or
 * iterator: a per-row statement, an all-rows statement, a pick value, and a prohibited plain
 * action. The symbols these expressions can use are inferred from the node's editing context.
 * setupEditingContext stores the element config, and the symbol providers later read the iterator
 * element name and type from it. setupEditingContext must therefore run before any provider asks
 * for a symbol name or type.
 */
package com.elnovio.pl.web.schema.v2;

import com.elnovio.pl.web.action.CheckedValuesActionConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.schema.PCFXMLNodeMetadataBuilder;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.parser2.SingleInferredSymbolProvider;
import gw.xml.parser2.XMLAttributeDeclaration;

public abstract class CheckedValuesActionType extends ActionBaseNode {

  /**
   * The per-row statement sees one symbol whose name and type both come from the bound iterator;
   * e.g. an iterator entry named "contact" of type Contact lets the statement refer to contact as
   * a Contact.
   */
  public static final XMLAttributeDeclaration<String> CHECKED_ROW_ACTION
      = PCFXMLNodeMetadataBuilder.attribute("checkedRowAction", String.class)
      .asSubType("statement")
      .withGosuExpressionType("void")
      .withDescription("The checked row action is a Gosu expression that processes each row that is checked in the coresponding listview/iterator. Each row that is checked is passed through this expression.  The exposed symbol is the entry symbol defined in the listview/iterator " +
                       "After all rows have been processed and the page is in read-only mode, a new bundle is created and all changes are commited to the database.  If the page is in edit mode nothing is commited.")
      .withSpecialSymbol(new SingleInferredSymbolProvider<CheckedValuesActionType>() {
        // Resolved per node from that node's stored config, so two actions bound to different
        // iterators get different symbol names.
        protected String getName( CheckedValuesActionType node, ISymbolTable context ) {
          return node.getIteratorElementName();
        }

        protected IType getType( CheckedValuesActionType node, ISymbolTable context ) {
          return node.getIteratorElementType();
        }
      })
      .basic()
      .build();

  /**
   * Exposes two symbols: CheckedValues, an array of the iterator element type, and
   * CheckedValuesErrors, typed as a map.
   */
  public static final XMLAttributeDeclaration<String> ALL_CHECKED_ROWS_ACTION
      = PCFXMLNodeMetadataBuilder.attribute("allCheckedRowsAction", String.class)
      .basic()
      .asSubType("statement")
      .withGosuExpressionType("void")
      .withDescription("The all checked row action is a Gosu expression that processes all rows that are checked in the coresponding listview/iterator. " +
                       "The expression is passed a GosuShop.createSymbol named CheckedValues.  This symbol contains " +
                       "a list of values that are checked. Unlike \"checkedRowAction\", this expression does not commit the data changes " +
                       "for you. If the page is in edit mode, the changes will be committed when the page is committed.")
      .withSpecialSymbol( new CheckedValuesSymbolProvider() )
      .withSpecialSymbol("CheckedValuesErrors", IJavaType.MAP)
      .build();

  /**
   * Uses the same two symbols as the all-rows action, so both expressions can refer to the checked
   * values in the same way.
   */
  public static final XMLAttributeDeclaration<String> PICK_VALUE = PCFXMLNodeMetadataBuilder.attribute("pickValue", String.class)
      .basic()
      .asSubType("expression")
      .withGosuExpressionType(Object.class.getName())
      .withDescription("A Gosu expression which defines the value (or array of values) to return from the popup containing this widget when it is clicked.")
      .withSpecialSymbol( new CheckedValuesSymbolProvider() )
      .withSpecialSymbol("CheckedValuesErrors", IJavaType.MAP)
      .build();

  /**
   * The plain action attribute is declared prohibited here; row handling goes through the
   * checked-row attributes above instead.
   */
  public static final XMLAttributeDeclaration<String> ACTION = PCFXMLNodeMetadataBuilder.attribute("action", String.class).prohibited().build();

  @Override
  public void setupEditingContext( PCFElementConfig configForNode ) {
    // Base setup runs first; the config is kept only afterwards.
    super.setupEditingContext( configForNode );
    // Kept for the symbol providers. Until this runs, _config is null, and the getters below would
    // throw NullPointerException.
    _config = configForNode;
  }

  /**
   * Set only by setupEditingContext. It must be a CheckedValuesActionConfig when the getters run,
   * or their cast fails with ClassCastException.
   */
  private PCFElementConfig _config;

  private IType getIteratorElementType() {
    return ((CheckedValuesActionConfig) _config).getElementType();
  }

  private String getIteratorElementName() {
    return ((CheckedValuesActionConfig) _config).getIteratorElementName();
  }

  /**
   * Shared by ALL_CHECKED_ROWS_ACTION and PICK_VALUE. The symbol name is fixed, and only its type
   * depends on the node.
   */
  private static class CheckedValuesSymbolProvider extends SingleInferredSymbolProvider<CheckedValuesActionType> {
    @Override
    protected String getName( CheckedValuesActionType node, ISymbolTable context ) {
      return "CheckedValues";
    }

    @Override
    protected IType getType( CheckedValuesActionType node, ISymbolTable context ) {
      IType iteratorElementType = node.getIteratorElementType();
      // An unknown element type yields the error type instead of throwing; e.g. element type
      // Contact yields Contact[].
      return iteratorElementType == null ? TypeSystem.getErrorType() : iteratorElementType.getArrayType();
    }
  }

}
