/*
 * Holds the settings of a tree-view widget and turns them into code for a generated class that
 * extends pcf.api.TreeView. Each setter takes an attribute string. Expression attributes go into
 * NoArgExpression holders, and their getters return the parsed BaseMethodCall. During type
 * population, the widget builds a one-argument statement that stores the chosen element into the
 * variable named by getElementName(). The code generator exposes that same variable at runtime
 * through the widget's element storage value.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.PCFSymbolScope;
import com.elnovio.pl.web.config.PCFType;
import com.elnovio.pl.web.config.SimpleVarCodeGenerator;
import com.elnovio.pl.web.config.codegen.GeneratesClassCode;
import com.elnovio.pl.web.config.codegen.PCFClassCodeGeneratorDelegate;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsBoolean;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.widget.WidgetConfig;

import gw.api.tree.TreeNode;
import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IPropertyAccessor;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.java.IJavaType;

import org.apache.commons.lang.StringUtils;

public class TreeViewWidgetConfig extends WidgetConfig implements GeneratesClassCode {
  /**
   * The root value expression; its third argument gives the TreeNode class name as the
   * expression's type.
   */
  private final NoArgExpression _value = new NoArgExpression( this, "value" /*NOREQTRANS*/, TreeNode.class.getName() );
  private boolean _entireTreeAtClient;
  private LazyType _elementType;
  private final NoArgExpression _elementLabel = new NoArgExpressionAsObject( this, "elementLabel" /*NOREQTRANS*/ );
  private ActionListener _onClickElement;
  private final NoArgExpression _canClickElement = new NoArgExpressionAsBoolean( this, "canClickElement" /*NOREQTRANS*/ );
  private final NoArgExpression _selectElementOnEnter = new NoArgExpressionAsBoolean( this, "selectElementOnEnter" /*NOREQTRANS*/ );
  /**
   * The body of this setter is not known until types are populated, so onPopulateTypes fills it
   * in; its argument is declared as Object.
   */
  private OneArgStatement _elementValueSetter = new OneArgStatement( this, "setElementValue" /*NOREQTRANS*/, "__VALUE", "Object", "elementType" );
  private PCFSymbolScope _scope;
  private LazyType _gosuClass;

  /**
   * Calls super first, then builds the setter body from the argument name; with argument name
   * __VALUE, element name node and element type Foo, the body becomes "node =  (__VALUE as Foo)",
   * and with no element type it is "node = __VALUE".
   */
  protected void onPopulateTypes(StandardSymbolTable symTable)
  {
    super.onPopulateTypes( symTable );
    CharSequence rValue = _elementValueSetter.getArgName();
    if( _elementType != null ) {
      rValue = " (" + rValue + " as " + _elementType.getName() + ')';
    }
    _elementValueSetter.set( getElementName() + " = " + rValue );
  }

  @Override
  public LazyType getTypeReference()
  {
    // Resolves the class by relative name only on the first call and caches it in _gosuClass.
    if( _gosuClass == null ) {
      _gosuClass = GosuShop.getTypeFromRelativeName( getGosuClassName(), null );
    }
    return _gosuClass;
  }

  @Override
  public CharSequence getPCFSuperClassName()
  {
    return "pcf.api.TreeView";
  }

  /**
   * Declares the element variable with its element type; the accessor routes reads and writes to
   * the widget instance that PCFType finds for the given context.
   */
  public PCFClassCodeGeneratorDelegate getCodeGenerator()
  {
    return new SimpleVarCodeGenerator( this, getElementName(), getElementType(),
        new IPropertyAccessor() {
          public Object getValue( Object ctx )
          {
            return ((TreeViewWidget)PCFType.getWidget(TreeViewWidgetConfig.this, ctx)).getElementStorageValue();
          }

          public void setValue( Object ctx, Object value )
          {
            ((TreeViewWidget)PCFType.getWidget(TreeViewWidgetConfig.this, ctx)).setElementStorageValue(value);
          }
        } );
  }

  public void setScope( PCFSymbolScope scope )
  {
    _scope = scope;
  }

  public PCFSymbolScope getScope()
  {
   return _scope;
  }

  private IType getElementType()
  {
    // With no element type configured, the element variable is typed as Object.
    return _elementType == null ? IJavaType.OBJECT : _elementType.get();
  }

  public void setElementType( String elementType )
  {
    // An empty string is passed on as null, the same as a missing value.
    _elementType = PebblesIntrinsicTypeReference.create( StringUtils.isEmpty( elementType ) ? null : elementType );
  }

  public BaseMethodCall getElementLabel()
  {
    return _elementLabel.get();
  }

  public void setElementLabel( String elementLabel )
  {
    _elementLabel.set( elementLabel );
  }

  public ActionListener getOnClickElement()
  {
    return _onClickElement;
  }

  public void setOnClickElement( String onClickElement )
  {
    // Only checked when assertions are enabled; otherwise a second call replaces the earlier
    // handler.
    assert _onClickElement == null : "Overriding existing click handler";
    // Builds the listener from the handler text, tagged with the attribute name onClickElement.
    _onClickElement = PLDependencies.getPCFClassMap().buildActionListener( this, onClickElement, "onClickElement" );
  }

  public BaseMethodCall getElementValueSetter()
  {
    return _elementValueSetter.get();
  }

  public BaseMethodCall getCanClickElement()
  {
    return _canClickElement.get();
  }

  public void setCanClickElement( String canClickElement )
  {
    _canClickElement.set( canClickElement );
  }

  public BaseMethodCall getSelectElementOnEnter()
  {
    return _selectElementOnEnter.get();
  }

  public void setSelectElementOnEnter( String selectElementOnEnter )
  {
    _selectElementOnEnter.set( selectElementOnEnter );
  }

  public void setValue( String value )
  {
    _value.set( value );
  }

  public BaseMethodCall getValue()
  {
    return _value.get();
  }

  public boolean isEntireTreeAtClient()
  {
    return _entireTreeAtClient;
  }

  public void setEntireTreeAtClient( boolean entireTreeAtClient )
  {
    _entireTreeAtClient = entireTreeAtClient;
  }

  public String getSmokeTestBaseType()
  {
    return "gw.smoketest.platform.web.TreeViewElement";
  }

  public boolean isTestable()
  {
    return true;
  }
}
