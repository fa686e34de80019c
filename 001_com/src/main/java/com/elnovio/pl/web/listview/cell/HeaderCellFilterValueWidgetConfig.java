/*
 * Configures the header filter dropdown from the column's own value widget config and data type.
 * Its value getter and setter are Java method calls that read and write the widget's stored value.
 * It is always editable, offers a "none selected" entry, posts on change, and uses one shared
 * listener that reapplies the column filter. After types are populated, the property info is
 * copied from the source config, and verification reports an error unless it is a type-key
 * property.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.iterator.ChangeIteratorDisplayEntriesActionListener;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.value.TypeKeyValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.ClassUtil;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;

public class HeaderCellFilterValueWidgetConfig extends TypeKeyValueWidgetConfig {

  /**
   * A single static listener serves every filter widget; each callback casts its event source to
   * HeaderCellFilterValueWidget.
   */
  private static final ChangeIteratorDisplayEntriesActionListener ON_CHANGE_LISTENER = new ChangeIteratorDisplayEntriesActionListener() {
    @Override
    public void onAction_impl(SymbolProviderElement eventSource, WidgetEvent event) {
      ((HeaderCellFilterValueWidget) eventSource).setColumnFilter();
    }

    @Override
    protected IteratorWidget getIteratorWidget(SymbolProviderElement eventSource) {
      return ((HeaderCellFilterValueWidget) eventSource).getIteratorWidget();
    }

    @Override
    public boolean isPermitted(SymbolProviderElement eventSource) {
      // Adds to the inherited check the rule that the iterator must not be editable.
      return super.isPermitted(eventSource) && !getIteratorWidget(eventSource).isEditable(null);
    }
  };

  private final ValueWidgetConfig _valueWidgetConfig;
  private final IType _dataValueType;

  public HeaderCellFilterValueWidgetConfig(ValueWidgetConfig xVWConfig, IType xDataType)
  {
    _valueWidgetConfig = xVWConfig;
    _dataValueType = xDataType;

    initFromOtherElement(_valueWidgetConfig, xDataType);

    // The getter returns the value held by the widget instance passed as the context.
    setValue(new JavaMethodCall(new IMethodCallHandler() {
      @Override
      public Object handleCall(Object ctx, Object... args) {
        return ((HeaderCellFilterValueWidget) ctx).getValue();
      }
    }));

    // The setter stores the first argument on the widget and returns nothing useful.
    setDefaultSetter(new JavaMethodCall(new IMethodCallHandler() {
      @Override
      public Object handleCall(Object ctx, Object... args) {
        ((HeaderCellFilterValueWidget) ctx).setValue(args[0]);
        return null;
      }
    }));

    setAlwaysEditable(true);

    setShowNoneSelected(true);
    // The label is given as a display key reference built from the key's tag.
    setNoneSelectedLabel("displaykey." + PLDisplayKeys.Java_ListView_ColumnFilter.getTag());

    setPostOnChange(true);
    setOnChange(ON_CHANGE_LISTENER);
  }

  /**
   * Reports the data type given to the constructor rather than the type inherited from the copied
   * config.
   */
  @Override
  public IType getValueType() {
    return _dataValueType;
  }

  @Override
  public void onPopulateTypes(StandardSymbolTable kidMap){
    super.onPopulateTypes(kidMap);

    // Property info is copied only once types are populated, since the source config supplies it
    // at that stage.
    setPropertyInfo(_valueWidgetConfig.getPropertyInfo());
  }

  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl verificationContext) {
    super.onVerifyWithTypesPopulated(verificationContext);

    // Only type-key properties can be filtered; any other property type produces a verification
    // error naming its class.
    if (!(getPropertyInfo() instanceof ITypekeyPropInfoInternal)) {
      verificationContext.addError(this, "Can not filter a column with data type " +
              ClassUtil.getNameNoPackage((getPropertyInfo().getClass())), null);
    }
  }
}
