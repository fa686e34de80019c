/*
 * Configures a selection widget whose options come from a range expression, with optional label
 * and group-label expressions that receive each option as VALUE. The range expression's type must
 * be resolved first. onPopulateTypes resolves it, then runs the superclass step, then types the
 * label arguments from the option type. Verification then checks the range's return type against
 * the widget's value type. Whether the widget is multi-select is worked out on first request from
 * the resolved range type and the value type, and then cached.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IQueryType;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;

import gw.api.database.IQueryBeanResult;
import gw.config.CommonServices;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.reflect.IPlaceholder;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ExpressionRangeValueWidgetConfig extends RangeValueWidgetConfig {
  protected NoArgExpression _valueRange;
  /**
   * Null until onPopulateTypes resolves a non-null range expression; isMultiSelect reads it.
   */
  private LazyType _valueRangeType ;
  private final OneArgExpression _optionLabel;
  private final OneArgExpression _optionGroupLabel;
  /**
   * Defaults to false; only setSortValueRange changes it.
   */
  private boolean _sortValueRange;
  private Boolean _multiSelect = null;  // true if the value type is an array and the value range is not

  public ExpressionRangeValueWidgetConfig() {
    // Declared as returning Object until onPopulateTypes replaces the return type with the
    // resolved type's name.
    _valueRange = new NoArgExpression(this, "valueRange", "Object");
    _valueRangeType = null;
    _optionLabel = new OneArgExpression(this, "optionLabel", "String");
    _optionGroupLabel = new OneArgExpression(this, "optionGroupLabel", "String");
    setElementClass(ExpressionRangeValueWidget.class);
  }

  public void setValueRange(String valueRangeExpression) {
    _valueRange.set(valueRangeExpression);
  }

  public void setValueRange(BaseMethodCall valueRange) {
    _valueRange.set(valueRange);
  }

  public void setOptionLabel(String optionLabelExpression) {
    _optionLabel.set(optionLabelExpression);
  }

  public void setOptionGroupLabel(String optionGroupLabel) {
    _optionGroupLabel.set(optionGroupLabel);
  }

  public void setSortValueRange(boolean sortValueRange) {
    _sortValueRange = sortValueRange;
  }

  public BaseMethodCall getOptionLabel() {
    return _optionLabel.get();
  }

  public BaseMethodCall getOptionGroupLabel() {
    return _optionGroupLabel.get();
  }

  public boolean isSortValueRange() {
    return _sortValueRange;
  }

  public BaseMethodCall getValueRange() {
    return _valueRange.get();
  }

  public boolean isMultiSelect() {
    // The first call fixes the answer for the life of this config. A call made while the range
    // type is still null gets true whenever the value type is an array.
    if (_multiSelect == null) {
      // only compute the multi-select attribute the first time that it's required
      _multiSelect = isMultiselectType(_valueRangeType == null ? null : (IType)_valueRangeType.get(),
                                                getValueType());
    }
    return _multiSelect;
  }

  public void onPopulateTypes(StandardSymbolTable symbolTable) {
    if( _valueRange.get() != null ) {
      // The resolved type is kept for isMultiSelect and also written back as the expression's
      // declared return type.
      _valueRangeType = _valueRange.get().resolveType(symbolTable);
      _valueRange.setReturnType(_valueRangeType.getNameFromType() );
    }

    super.onPopulateTypes(symbolTable); // we must do this after cracking the value range type, as this may trigger
                                        // a call to isMultiSelect which relies upon the value range type

    _optionLabel.setArgName("VALUE");
    _optionGroupLabel.setArgName("VALUE");

    IType value = getValueType();
    if (value != null) {
      // Argument types are set only when a value type exists; otherwise the labels keep their
      // defaults.
      String optionType = getOptionType();
      _optionLabel.setArgType(optionType);
      _optionGroupLabel.setArgType(optionType);
    }
  }

  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);

    IType valueType = getValueType();

    // verify value range type -- required & must equal the value type
    if(getValueRange() == null) {
      context.addError(this, "needs to define a valueRange expression", null);
    } else {
      // Array ranges are checked in two ways: in multi-select the whole array type is compared,
      // and in single-select its component type is compared.
      IType type = getValueRange().getReturnType();
      if (type.isArray()) {
        if (isMultiSelect()) {
          // multi-select; the array components must be subclasses of the value type
          verifyValueRangeComponentType( context, valueType, type);
        } else {
          // single select; the component type of the array must equal the value type
          IType rangeComponentType = type.getComponentType();
          verifyValueRangeComponentType(context, valueType, rangeComponentType);
        }
      } else if ( type instanceof IQueryType) {
        // A query range is treated like an array of its entity type; multi-select compares the
        // entity's array type.
        IType rangeComponentType = ((IQueryType)type).getEntityType();
        if (isMultiSelect()) {
          // multi-select; the array components must be subclasses of the value type
          verifyValueRangeComponentType( context, valueType, rangeComponentType.getArrayType());
        } else {
          // single select; the component type of the array must equal the value type
          verifyValueRangeComponentType(context, valueType, rangeComponentType);
        }
      } else if (TypeSystem.get(List.class).isAssignableFrom(type)) {        
      } else if (TypeSystem.get(IQueryBeanResult.class).isAssignableFrom(type)) {        
      } else if (type instanceof IPlaceholder && ((IPlaceholder)type).isPlaceholder()) {
        // ignore placeholders here (for now)
      } else {
        // Any other range type that is not an unresolved placeholder is reported as unusable.
        context.addError(this, "has a value range of type \"" + getValueRange().getReturnType()
                + "\", but needs an array, queryprocessor, or query type", null);
      }
    }
    
    // A radio-button parent can pick only one option, so a multi-select widget under it is an
    // error.
    if (StringUtils.equals(getParent().getNodeName(), "RangeRadioInput") && isMultiSelect()) {
      context.addError(this, "RangeRadioInput can not be used for a multi-select widget.", null);      
    }
  }

  /**
   * Does nothing when either type is null. A mismatch error is added only when the coercion
   * manager throws ParseIssue for types that cannot be compared.
   */
  private void verifyValueRangeComponentType(PCFVerificationContext context, IType valueType, IType rangeComponentType) {
    if (valueType != null && rangeComponentType != null) {
      String typeMissMatch = "has a value range of array or query of type \"" + rangeComponentType + "\", but expects type \"" + valueType + "\"";
      try {
        CommonServices.getCoercionManager().verifyTypesComparable(valueType, rangeComponentType, false);
        if (!valueType.isAssignableFrom(rangeComponentType)) {
        }
      } catch (ParseIssue e) {
        context.addError(this, typeMissMatch, 0, null);
      }    
    }
  }
  
  /**
   * Example: value type Foo[] with range Foo[] gives component Foo, which Foo[] cannot take, so
   * the result is true (pick several Foo). With range Foo[][] the component Foo[] fits, so the
   * result is false. A non-array value type always gives false.
   */
  public static boolean isMultiselectType( IType rangeType, IType valueType ) {
    boolean rangeIsArrays = false;

    if(rangeType != null && valueType != null) {
      if( rangeType.isArray()) {
        rangeIsArrays = valueType.isAssignableFrom( rangeType.getComponentType());
      } else if( rangeType instanceof IQueryType) {        
        rangeIsArrays = valueType.isAssignableFrom( ((IQueryType)rangeType).getEntityType());
      }
    }

    boolean isMultiSelect = valueType != null && valueType.isArray() && !rangeIsArrays;
    return isMultiSelect;
  }
}
