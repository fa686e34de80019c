/*
 * Configures a row iterator whose entries form a tree. It holds a one-argument label expression
 * and a one-argument action statement for container nodes, plus lazily resolved container and
 * content types. When types are populated, both expressions take the entry name as their argument
 * name and, if a container type is set, that type's name as their argument type. Cells are typed
 * by the content type instead of the entry type, which is forced to the error type. Verification
 * rejects query values, requires a TreeNode value and reports a missing or unresolvable content
 * type.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.system.expression.PebblesIntrinsicTypeReference;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgStatement;
import com.elnovio.pl.web.iterator.IteratorEntryWidgetConfig;

import gw.api.database.IQueryBeanResult;
import gw.api.tree.TreeNode;
import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

public class RowTreeWidgetConfig extends RowIteratorWidgetConfig {
  private OneArgExpression _containerLabel;
  private OneArgStatement _containerAction;
  /**
   * Both type references stay null until their setters run; the getters turn null into null and
   * into the error type respectively.
   */
  private LazyType _containerType;
  private LazyType _contentType;
  /**
   * Becomes true only through setContainerLabel; the default label set in the constructor leaves
   * it false.
   */
  private boolean _containerLabelSet = false;

  public RowTreeWidgetConfig() {
    // The label defaults to code returning an empty string, so a container row has a label even
    // when none is configured.
    _containerLabel = new OneArgExpression(
        this, // outerScopeElt
        "entry_containerLabel", // subPropertyHint
        "String", // returnTypeRefHint
        "foo",
        "Object",
        "containerLabel"); // argumentName

    // default containerLabel
    _containerLabel.set("return \"\""); // NON-NLS

    _containerAction = new OneArgStatement(
        this, // outerScopeElt
        "entry_containerAction", // subPropertyHint
        "String", // returnTypeRefHint
        "foo",
        "containerAction"); // argumentName
  }

  public BaseMethodCall getChildrenExpression() {
    return null;
  }

  public BaseMethodCall getContainerLabel() {
    return _containerLabel.get();
  }

  public OneArgExpression getContainerLabelExpression() {
    return _containerLabel;
  }

  public void setContainerLabel(String containerLabel) {
    _containerLabel.set(containerLabel);
    _containerLabelSet = true;
  }

  public BaseMethodCall getContainerAction() {
    return _containerAction.get();
  }

  public OneArgStatement getContainerActionExpression() {
    return _containerAction;
  }

  public void setContainerAction(String containerAction) {
    _containerAction.set(containerAction);
  }

  public boolean isContainerLabelSet() {
    return _containerLabelSet;
  }

  // Factory Method : creates a RowTreeEntryWidgetConfig
  @Override
  public IteratorEntryWidgetConfig createEntryConfig() {
    return new RowTreeEntryWidgetConfig();
  }

  // Returns the container type, or null if none was set
  public IType getContainerType() {
    // The cast assumes the lazy reference resolves to an IType.
    return _containerType == null ? null : (IType) _containerType.get();
  }

  // Sets the container type
  public void setContainerType(String containerType) {
    _containerType = PebblesIntrinsicTypeReference.create(containerType);
  }

  public LazyType getContainerTypeReference() {
    return _containerType;
  }

  /**
   * An unset content type yields the error type rather than null, so callers test for IErrorType
   * and then check _contentType to tell "unset" from "unresolvable".
   */
  public IType getContentType() {
   return _contentType == null ? TypeSystem.getErrorType() : (IType) _contentType.get();
  }

  public LazyType getContentTypeRef() {
    return _contentType;
  }

  public void setContentType(String contentType) {
    _contentType = PebblesIntrinsicTypeReference.create(contentType);
  }

  /**
   * Cells are bound to the content type, not to the entry type that resolveEntryType forces to the
   * error type.
   */
  @Override
  public IType getEntryTypeForCells() {
    return getContentType();
  }

  @Override
  public LazyType getEntryTypeForCellsReference() {
    return getContentTypeRef();
  }

  /**
   * The tree entry's own type is not used, so it is pinned to the error type instead of being
   * resolved from the value.
   */
  @Override
  protected void resolveEntryType() {
    // unused for RowTree
    setEntryType(TypeSystem.getErrorType());
  }

  @Override
  public void onPopulateTypes(StandardSymbolTable kidMap) {
    super.onPopulateTypes(kidMap);
    // The entry symbol lives only in this pushed scope; the finally block pops it even if a call
    // fails, keeping the symbol table balanced.
    kidMap.pushScope();
    try {
      kidMap.putSymbol(GosuShop.createSymbol(getEntryConfig().getEntryName(), getEntryType(), null));
      _containerLabel.setArgName(getEntryName());
      _containerAction.setArgName(getEntryName());
      // Without a container type the argument types keep the values given in the constructor.
      if (getContainerType() != null) {
        _containerLabel.setArgType(getContainerType().getName());
        _containerAction.setArgType(getContainerType().getName());
      }
    } finally {
      kidMap.popScope();
    }
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    IType type = getValueType();
    // A value counts as a query when its type is an IQueryType, or when it is a parameterized type
    // assignable to IQueryBeanResult.
    if (type instanceof IQueryType ||
            (TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(type) && type.isParameterizedType())) {
      context.addError(this, "RowTree can't use a query as its \"value\".", null);
    }

    // Example: contentType never set gives "No contentType was specified."; contentType set to a
    // name that does not resolve gives "The type <name> is not valid.".
    if( getContentType() instanceof IErrorType )
    {
      // has contentType not been assigned?
      if( _contentType == null )
      {
        context.addError( this, "No contentType was specified.", "contentType", null );
      }
      else
      {
        context.addError( this, "The type " + _contentType.getName() + " is not valid.", "contentType", null );
      }
    }
  }

  @Override
  protected void verifyValueType(PCFVerificationContextImpl context) {
    // valueType must implement TreeNode
    IType type = getValueType();
    // The value type must be assignable to TreeNode, since the tree is walked through that
    // interface.
    if (!TypeSystem.get(TreeNode.class).isAssignableFrom(type)) {
      context.addError(this, "The \"value\" of a RowTree must be a " + TreeNode.class.getName(), null);
    }

    // a missing contentType is reported separately
    if( getContentType() instanceof IErrorType && _contentType != null )
    {
      context.addError( this, "The type " + _contentType.getName() + " is not valid.", "contentType", null );
    }
  }

  @Override
  public RowTreeEntryWidgetConfig getEntryConfig() {
    // The cast holds when the entry config was built by createEntryConfig, which returns a
    // RowTreeEntryWidgetConfig.
    return (RowTreeEntryWidgetConfig)super.getEntryConfig();
  }
}
