package com.elnovio.pl.web.value;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.expression.JavaMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.layout.IStackedWidget;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectRequest;
import com.elnovio.pl.web.value.reflect.Reflector;

import entity.Editable;
import entity.KeyableBean;

import gw.api.util.TypeUtil;
import gw.api.web.color.GWColor;
import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import org.apache.commons.collections.CollectionUtils;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClassInstance;
import gw.lang.reflect.java.JavaTypes;
import gw.pl.util.ArgCheck;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;

/**
 * Provides the basic functionality required by all select list style widgets.
 */
public abstract class RangeValueWidget<T extends RangeValueWidgetConfig> extends ValueWidget<T> 
    implements IStackedWidget<T>, IWidgetWithIcon<T>
  {
  
  /**
   * The client-side value used in the &lt;option&gt; tags to represent no 
   * selected value.
   */
  static final String NONE_SELECTED_KEY = "";
  
  /**
   * The client-side value used in the &lt;option&gt; tags to represent a new value 
   * in the drop down list.
   */
  private static final String NEW_VALUE_KEY = "__new" ;  // must not be a valid key string

  private static final String LABEL_PROP = "label";
  private static final String KEY_PROP = "key";
  private static final String GROUP_LABEL ="groupLabel";

  /** cache containing the current values of modelValueRange & noneSelectedLabel */
  protected List<RangeValueOption> _optionList;

  /** The value supplied by the client side for a multi select type widget (i.e. shuttle list). */
  private List<String> _valuesFromRequest;

  /** new instance for which new label will be displayed in the RangeValueWidget. Can be cleared at end of request */
  private Object _newValueInstance;

  /** The first value range seen, used to detect later changes of the range. */
  private List _originalValueRange;



  public RangeValueWidget(T config) {
    super(config);
  }



  /** @return The list of values that are represented by the select list options. */
  protected abstract List getModelValueRange();

  /**
   * @param modelValue The value as found in the backing data model.
   * @return A string representation of the supplied value that will be used for
   *  the underlying value of the &lt;option&gt; tag used to represent it.
   */
  protected String getModelValueKey(Object modelValue) {
    // A null model value shares the none-selected key, so it renders as "nothing selected".
    if (modelValue == null) {
      return NONE_SELECTED_KEY;
    }

    // The identity check against the new-value instance has to come before the KeyableBean branch.
    // Otherwise an entity new value would be keyed by its encoded ID instead of NEW_VALUE_KEY.
    // Calling getNewValueInstance here may evaluate the newValue expression and add the result to
    // the location's bundle.
    if (modelValue == getNewValueInstance()) {
      return NEW_VALUE_KEY;
    }
    else if (modelValue instanceof KeyableBean) {
      return KeyUtil.encodeToString(((KeyableBean) modelValue).getID());
    }
    else if (modelValue instanceof TypeKey) {
      return ((TypeKey) modelValue).getCode();
    }
    else {
      return modelValue.toString();
    }
  }

  /**
   * Returns a handle to an expression that will, when invoked, return the display
   * label to be used for the supplied model value.  By default, this simply returns
   * the toString() value of the supplied model value ... override this method if this
   * is not suitable.
   * <p/>
   * Avoid overriding this method unnecessarily, to prevent the unpacking/invoking/wrapping
   * overhead of every such expression.  In most cases, it is expected this method will
   * be overridden by support widgets that can configure the exact label to use for each
   * option, as opposed to relying on the default of the modelValue's toString().
   *
   * @param modelValue The model value to get the option label expression for.
   * @return A handle to the expression to be used to resolve the label.
   */
  protected IMethodHandle getModelValueLabelExpression(final Object modelValue) {
    IMethodHandle result;
    if(modelValue == null) {
      result = new JavaMethodHandle() {
        public Object invoke(PCFThisSymbolProvider thisPtr, Object... args) {
          return "";
        }
      };
    }
    else if(modelValue instanceof TypeKey){
      result = new JavaMethodHandle() {
        public Object invoke(PCFThisSymbolProvider thisPtr, Object... args) {
          return ((TypeKey)modelValue).getDisplayName();
        }
      };
    }
    else if(modelValue instanceof IEntityType){
      result = new JavaMethodHandle() {
        public Object invoke(PCFThisSymbolProvider thisPtr, Object... args) {
          IEntityType entityType = (IEntityType) modelValue;
          return entityType.getTypeInfo_Entity().getDisplayName();
        }
      };
    }

    else{
      result = new JavaMethodHandle() {
        public Object invoke(PCFThisSymbolProvider thisPtr, Object... args) {
          return modelValue.toString();
        }
      };
    }
    return result;
  }

  /**
   * Return a handle to an expression that will, when invoked, return the group label to be used for the supplied model
   * value. If null is returned, the model value's option will be grouped with other options with a null group label.
   */
  protected IMethodHandle getModelValueGroupLabelExpression(Object modelValue) {
    return null;
  }

  /**
   * If true, options should be grouped within the widget
   */
  protected boolean hasOptionGroups() {
    return false;
  }


  /**
   * @param modelValue The value as found in the backing data model.
   * @return True if this option has been marked as retired. Retired elements should
   *  be rendered grayed out (subject to flags and logic available elsewhere) and should
   *  not be selectable by the user.
   * @see RangeValueOption#isRetired()
   */
  protected boolean isModelValueRetired(Object modelValue) {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public String getRenderIdForReflection()
  {
    // If the widget is editable then use the actual widget render ID,
    // otherwise we will assume the reflection is for the hidden backing
    // input field associated to this range widget.
    if(isEditable(null)) {
      return super.getRenderIdForReflection();
    }

    return getRangeWidgetIdForReflection();
  }


  /**
   * Returns the renderId for the read-only hidden input field which store the selected option(s) as a value.
   */
  final String getRangeWidgetIdForReflection()
  {
    return getRenderId();
  }


  /**
   * @return The value range expression as filtered for use by the current page.
   */
  public final List<RangeValueOption> getCurrentOptionList() {
    if (_optionList == null) {
      List valueRange = getModelValueRange();
      // This must run before getOptionList. The VALUE_RANGE_CHANGED flag it may set decides,
      // through isExcludingOutOfRangeModelValue, whether selected values outside the range are
      // still listed.
      detectValueRangeChange(valueRange);
      _optionList = getOptionList(valueRange, getModelValue());
    }
    return _optionList;
  }

  @Override
  protected boolean needsToUpdateModelForTriggersFirst() {
    // When the client reflected new options, the model is updated before triggers run.
    return isAspectChangedByClientReflection(ReflectAspectType.OPTIONS) ||
        super.needsToUpdateModelForTriggersFirst();
  }

  private void detectValueRangeChange(List newValueRange) {
    // The first range seen is kept as the baseline. The flag is only ever set here, never cleared,
    // so one change keeps the widget in "changed" state. Comparison ignores order but counts
    // duplicates: [A,B] vs [B,A] is unchanged, while [A,B] vs [A,A,B] is a change.
    if (_originalValueRange == null) {
      _originalValueRange = newValueRange;
    } else if (!getFlag(PCFElementFlag.VALUE_RANGE_CHANGED)
        && !CollectionUtils.isEqualCollection(_originalValueRange, newValueRange)) {
        setFlag(PCFElementFlag.VALUE_RANGE_CHANGED, true);
    }
  }

  private boolean isExcludingOutOfRangeModelValue() {
    // Out-of-range selections are dropped only when the range has changed and the widget has no
    // menu-item children.
    return getFlag(PCFElementFlag.VALUE_RANGE_CHANGED) && isBounded();
  }

  private boolean isBounded() {
    return getChildren(PCFElementByClassCriteria.MENU_ITEM_WIDGET).isEmpty();
  }

  /**
   * @return Whether this range value widget should be rendered as a pair of lists,
   * so that the user can move items across lists to indicate their choices.
   */
  public boolean isShuttleList() {
    return getConfig().isShuttleList();
  }


  public Object convertReflectionValueFromRequest(ReflectRequest reflectRequest, boolean coerceToReflectionType) {
    Object modelValue;
    String id = getRenderId();
    final String userValue = reflectRequest.getTriggerValue(id);
    modelValue = convertReflectionValueFromString(userValue, coerceToReflectionType);
    // Conversion failed for a non-empty key. The OPTIONS reflection expression is evaluated again
    // so that a key returned only by dynamic options can still be resolved. An empty key is never
    // looked up this way.
    if (modelValue == null && !StringUtils.isEmpty(userValue)) {
      // perhaps the user selected an option added by the dynamic options expression
      Optional<Object> modelValueCandidate = findReflectElement().
          flatMap(reflectElement -> reflectElement.executeReflectionExpression(reflectRequest, ReflectAspectType.OPTIONS, this, coerceToReflectionType)).
          map(reflectionValue -> reflectionValue.map((expr, value) -> {
            List<?> modelValueRange = ExpressionUtil.getResultValueAsList(reflectionValue.get(), reflectionValue.getExpression().toString());
            return getOptionListSortedByGroups(modelValueRange, null);
          })).
          map(reflectionValue -> {
            RangeValueOption option = lookupOptionByKey(userValue, reflectionValue.get());
            return (option != null ? option.getModelValue() : null);
          });
      if (modelValueCandidate.isPresent()) {
        modelValue = modelValueCandidate.get();
      }
    }
    return modelValue;
  }

  /**
   * Returns the proper option list for the supplied model value.  This will filter
   * out any retired elements except the one matching the supplied modelValue, so
   * that the modelValue can be rendered in its true selected state.  Similarly, if
   * the widget is configured so that none selected is a possible option, that
   * option will be included.
   *
   * @param valueRange The model value range to get the option list for.
   * @param modelValue The model value to get the option list for
   * @return The filtered list of options to display to the user, given this modelValue state.
   */
  public final List<RangeValueOption> getOptionList(List valueRange, Object modelValue) {
    // apply defined value set first
    valueRange = filterModelValueRange(valueRange);

    // The extra capacity covers the none-selected option, an out-of-range current value and the
    // new-value option.
    List<RangeValueOption> optionList = new ArrayList<>(valueRange.size() + 3) ;   // allow for 3 additional elements

    // Built even when not shown, so the same instance can be inserted at index 0 further down and
    // found by the contains check.
    RangeValueOption noneSelectedOption = new RangeValueOption(NONE_SELECTED_KEY, null, getNoneSelectedLabel(), null, false, true);
    if (isShowNoneSelected(modelValue)) {
      optionList.add(noneSelectedOption);
    }

    // This is a local copy that is nulled once the new instance is already in the list. That keeps
    // it from being appended a second time at the end.
    Object newValueInstance = getNewValueInstance();

    if (modelValue != null && isMultiSelect()) {
      Object[] modelValues;
      if (modelValue instanceof IGosuArrayClassInstance) {
        modelValues = ((IGosuArrayClassInstance) modelValue).getObjectArray();
      }
      else { // Java array
        modelValues = (Object[]) modelValue;
      }

      RangeValueOption[] currentOptions = new RangeValueOption[modelValues.length];
      for (int i = 0; i < modelValues.length; i++) {
        currentOptions[i] = modelValueToOption(modelValues[i]);
      }

      boolean[] containsCurrent = new boolean[currentOptions.length];
      for (Object valueRangeItem : valueRange) {
        RangeValueOption option = modelValueToOption(valueRangeItem);
        // If one of the 'selected' options is in the option list, keep it.  if it's not in the list, add
        // it and it will be needed in the client selectedIndices array, otherwise the widget will think
        // it's not selected when in fact it is.
        boolean equalsCurrent = false;
        for (int i = 0; i < currentOptions.length; i++) {
          RangeValueOption currentOption = currentOptions[i];
          if (StringUtils.equals(option.getKey(), currentOption.getKey())) {
            equalsCurrent = true;
            containsCurrent[i] = true;
            break;
          }
        }
        // An option is kept if it is not retired, or retired options are allowed, or it is one of
        // the selected values and out-of-range values are not being excluded.
        if (!option.isRetired() || isRetiredOptionAllowed() || (equalsCurrent && !isExcludingOutOfRangeModelValue())) {
          optionList.add(option);
          if (newValueInstance != null && newValueInstance.equals(valueRangeItem)) {
            newValueInstance = null;
          }
        }
      }
      // Selected values whose keys matched nothing in the range are appended after the range
      // options, unless out-of-range values are excluded.
      for (int i = 0; i < currentOptions.length; i++) {
        RangeValueOption currentOption = currentOptions[i];
        if (!containsCurrent[i] && !isExcludingOutOfRangeModelValue()) {
          optionList.add(currentOption);
          if (newValueInstance != null && newValueInstance.equals(modelValues[i])) {
            newValueInstance = null;
          }
        }
      }
    }
    else {
      RangeValueOption currentOption = modelValueToOption(modelValue);
      boolean containsCurrent = false;
      for (Object valueRangeItem : valueRange) {
        RangeValueOption option = modelValueToOption(valueRangeItem);
        // Matching is by option key, not object equality. Two distinct objects that produce the
        // same key count as the current value.
        final boolean equalsCurrent = StringUtils.equals(option.getKey(), currentOption.getKey());
        if (!option.isRetired() || isRetiredOptionAllowed() || (equalsCurrent && !isExcludingOutOfRangeModelValue())) {
          optionList.add(option);
          if (newValueInstance != null && newValueInstance.equals(valueRangeItem)) {
            newValueInstance = null;
          }
          if (equalsCurrent) {
            containsCurrent = true;
          }
        }
      }
      // ensure we always include the current value - even if null and none selected isn't a possible choice - otherwise,
      // the user may cause this value to become out of sync with the modelValue on the client side and an error
      // will arise during the model update.
      if (modelValue != null && !containsCurrent) {
        // When out-of-range values are excluded, the stale selection is not listed. Instead the
        // none-selected option goes first, but only if it would be shown for a null value and is
        // not already present. For example, a required widget holding a value starts without it
        // and gains it here.
        if (!isExcludingOutOfRangeModelValue()) {
          optionList.add(currentOption);
          if (newValueInstance != null && newValueInstance.equals(modelValue)) {
            newValueInstance = null;
          }
        }
        else if (isShowNoneSelected(null) && !optionList.contains(noneSelectedOption)) {
          optionList.add(0, noneSelectedOption);
        }
      }
    }
    // The new value, when not already present, always goes last and uses the "new" label rather
    // than its own label.
    if (newValueInstance != null) {
      optionList.add(new RangeValueOption(getModelValueKey(newValueInstance), newValueInstance, getNewLabel(), getModelValueGroupLabelExpression(newValueInstance), isModelValueRetired(newValueInstance), false));
    }
    return optionList;
  }

  public final List<RangeValueOption> getOptionListSortedByGroups(List valueRange, Object modelValue) {
    List<RangeValueOption> optionList = getOptionList(valueRange, modelValue);
    if (hasOptionGroups()) {
      // The sort is stable, so options keep their range order within each group label.
      Collections.sort(optionList, (o1, o2) -> o1.getGroupLabel(this).compareTo(o2.getGroupLabel(this)));
    }
    return optionList;
  }


  protected boolean isRetiredOptionAllowed() {
    return false;
  }

  /**
   * Converts the supplied model value into an equivalent RangeValueOption based
   * upon calls to the various getModelValue* methods.
   *
   * @param modelValue The value to convert.
   * @return The option created for the supplied model value.
   */
  public final RangeValueOption modelValueToOption(Object modelValue) {
    if(modelValue == null) {
      // A null value becomes an option with the none-selected key and an empty label.
      return new RangeValueOption(NONE_SELECTED_KEY, null, new JavaMethodHandle() {
        public Object invoke(PCFThisSymbolProvider thisPtr, Object... args) {
          return "";
        }
      },null,false,false);
    }
    IMethodHandle label = getModelValueLabelExpression(modelValue);
    IMethodHandle groupLabel = getModelValueGroupLabelExpression(modelValue);
    String key = getModelValueKey(modelValue);
    boolean retired = isModelValueRetired(modelValue);

    return new RangeValueOption(key, modelValue, label,groupLabel, retired, false);
  }

  public final Object convertReflectionValueToString(Object modelValue) {
    return convertValueToClientValue(modelValue, true);
  }

  /**
   * {@inheritDoc}
   */
  protected String internalConvertValueToString(Object modelValue, @SuppressWarnings("unused") boolean forReflection)
  {
    return StringUtil.asStringOrNull(convertValueToClientValue(modelValue, false));
  }

  /**
   * For single select drop down widget returns a string - the key of the <option> element, or "" if not in the list.
   * For multi select shuttle lists, returns an array with one such string per selected modelValue if it is in the list.
   */
  private Object convertValueToClientValue( Object modelValue, boolean allowOutOfRangeValue ) {
    // Each array element is converted recursively into a JSON array of keys. For example, two
    // selections where the second is out of range give one real key followed by NONE_SELECTED_KEY.
    if( isMultiSelect() && modelValue != null && TypeSystem.getFromObject( modelValue ).isArray() ) {
      ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
      Object[] values = (Object[])iCoercionManager.convertValue( modelValue, JavaTypes.OBJECT().getArrayType() );
      JSONArray valueStrings = new JSONArray();
      for( Object value : values ) {
        valueStrings.put(convertValueToClientValue(value, allowOutOfRangeValue));
      }
      return valueStrings;
    }
    String modelValueKey = getModelValueKey( modelValue );
    // Outside reflection, a key missing from the current option list is sent as NONE_SELECTED_KEY.
    // Reflection passes the key through unchanged.
    return allowOutOfRangeValue || getOptionByKey(modelValueKey) != null ? modelValueKey : NONE_SELECTED_KEY;
  }

  @Override
  protected boolean needsToSetRequestValue(String valueFromRequest) {
    // An empty request value also counts as a change when the model currently has a value. For
    // example, model key "abc" with an empty request value returns true, which lets the user clear
    // the selection.
    return super.needsToSetRequestValue(valueFromRequest) ||
        NONE_SELECTED_KEY.equals(valueFromRequest) && !NONE_SELECTED_KEY.equals(getModelValueKey(getModelValue()));
  }

  /**
   * Determines the proper model value to return based upon the supplied client
   * side representation, based upon the underlying use of the &lt;option&gt;
   * tag value.
   * <p/>
   * For non-multi-select types of range widgets, the modelValue will be looked up
   * and returned based upon the matching key as provided by getModelValueKey method.
   * <p/>
   * For multi-select range widgets, the entire JSON array of keys is looked up
   * and returned as an array of the component type of the widget's value type.
   *
   * @param requestValue The value as returned from the client.
   * @return The modelValue that corresponds to the given client-side value.
   */
  public final Object convertValueFromString( String requestValue ) {
    if( isMultiSelect() ) {

      List<Object> values = new ArrayList<Object>();
      // Keys not found in the current option list are dropped, so the array can be shorter than
      // the request. For example, ["a","zz","b"] with "zz" unknown gives a two-element array. Its
      // component type comes from the widget's value type.
      JSONArray valueStrings = new JSONArray(requestValue);
      for( int i = 0; i < valueStrings.length(); i++ ) {
        String stringValue = valueStrings.getString(i);
        Object value = convertSingleValueFromString(stringValue);
        if( value != null ) {
          values.add( value );
        }
      }

      IType arrayType= getValueType();
      int length = values.size();
      Object[] typedArray = (Object[]) arrayType.getComponentType().makeArrayInstance( length );
      for( int i = 0; i < length; i++ ) {
        typedArray[i] = values.get(i);
      }
      return typedArray;
    }
    else {
      return convertSingleValueFromString( requestValue );
    }
  }

  protected Object convertSingleValueFromString( String requestValue ) {
    // Resolves only keys present in the current, cached option list. Anything else becomes null.
    RangeValueOption selection = getOptionByKey(requestValue);
    return selection == null ? null : selection.getModelValue();
  }



  /**
   * {@inheritDoc}
   */
  public String getCurrentValueForDisplay()
  {
    return getCurrentOptionLabel();
  }

  /** @return The label to use for the currently selected option for this range widget. */
  public String getCurrentOptionLabel() {
    String value = getCurrentValueAsString();

    if (isMultiSelect()) {
      JSONArray valueStrings = new JSONArray(value);
      for( int i = 0; i < valueStrings.length(); i++ ) {
        // Each key is replaced in place by its label. Unknown keys become empty labels.
        valueStrings.put(i, getLabelFromOptionValue(valueStrings.getString(i)));
      }
      return valueStrings.toString();
    }
    else {
      return getLabelFromOptionValue(value);
    }
  }

  private String getLabelFromOptionValue(String value) {
    RangeValueOption option = getOptionByKey(value);
    return option == null ? "" : option.getLabel(this);
  }

  private RangeValueOption getOptionByKey(String key) {
    // Empty or null keys never match, so the none-selected option is never returned by lookup.
    if (StringUtils.isEmpty(key)) {
      // optimize for the common case of no value selected
      return null;
    }

    return lookupOptionByKey(key, getCurrentOptionList());
  }

  private static RangeValueOption lookupOptionByKey(String key, List<RangeValueOption> options) {
    for (RangeValueOption rangeValueOption : options) {
      if (key.equals(rangeValueOption.getKey())) {
        return rangeValueOption;
      }
    }
    return null;
  }

  @Override
  protected void doModelUpdate() {
    // The cache is dropped before the update, so request keys are resolved against an option list
    // rebuilt from the current range.
    refreshOptionList();
    super.doModelUpdate();
  }

  @Override
  protected void onPreCancel() {
    super.onPreCancel();
    removeNewValueInstance();
  }

  @Override
  public void onPreCommit() {
    super.onPreCommit();
    removeNewValueInstance();
  }

  private void removeNewValueInstance() {
    if( _newValueInstance != null ) {
      // Evict only an Editable that sits in the current bundle and is not the selected model
      // value. A new instance the user actually chose stays in the bundle.
      if (_newValueInstance instanceof Editable && getLocation().getBundle().equals(((Editable)_newValueInstance).getBundle()) && _newValueInstance != getModelValue()) {
        // If the new value is in the current location's bundle there may be persistent instances that has become orphan
        InternalMethods.asBundleInternal(getLocation().getBundle()).evict(((Editable)_newValueInstance).getID());
      }
      // An Editable new instance held in a different bundle is kept rather than cleared.
      // getNewValueInstance later adds it to the current bundle.
      if(hasValidNewValueInstance()) {
        _newValueInstance = null;
      }
    }
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // Rebuilds options each render, so range changes made since the last request are picked up.
    refreshOptionList();
    return super.onPreRender(visible);
  }
  
  private void refreshOptionList()
  {
    // drop the cached options so they are recalculated on next access
    _optionList = null;
  }

  /**
   * Filter the valueRange by filter function defined in LList
   */
  protected final List filterModelValueRange(List modelValueRange) {
    if (getConfig().getFilter() == null) {
      return modelValueRange;
    }

    List filteredRange;
    // For a list-typed filter, the whole range is passed as one array of the widget's value type,
    // and the returned list replaces the range. Otherwise the filter runs per item, and only a
    // Boolean.TRUE result keeps the original, unconverted item.
    if (TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.LIST(), getConfig().getFilterType())) {
      // results from getModelValueRange will be converted to java types using the backing data model type, so support
      // lists of that value; however, we pass the values along to the filter function as the Gosu type of the widget's
      // value type
      Object arr = getValueType().makeArrayInstance(modelValueRange.size());
      for (int i = 0; i < modelValueRange.size(); i++) {
        Object value = modelValueRange.get(i);
        getValueType().setArrayComponent(arr, i, CommonServices.getCoercionManager().convertValue(value, getValueType()));
      }
      filteredRange = (List) getConfig().getFilter().invoke(this, (Object[]) null, arr);
    } else {
      filteredRange = new ArrayList<>();
      for (Object modelValueRangeItem : modelValueRange) {
        Object convertedVal = CommonServices.getCoercionManager().convertValue(modelValueRangeItem, getValueType());
        Boolean filterResult = (Boolean) getConfig().getFilter().invoke(this, convertedVal, null);
        if (Boolean.TRUE.equals(filterResult)) {
          filteredRange.add(modelValueRangeItem);
        }
      }
    }
    return filteredRange;
  }

  /**
   * Determines whether the none selected option is shown for the supplied model value.
   *
   * @return <code>true</code> if the option is supported for this single select widget and either
   *  the widget is not required or the model value is null.
   */
  public final boolean isShowNoneSelected( Object modelValue )
  {
    // Multi-select never shows it. For single select: if not required it is always shown; if
    // required it is shown only while the value is null.
    if( isNoneOptionSupported() && !isMultiSelect() ) {
      if( !isRequired() ) {
        return true;
      }
      return modelValue == null;
    }
    else {
      return false;
    }
  }

  protected boolean isNoneOptionSupported() {
    return true;
  }

  /**
   * @return The expression handle to invoke to get the label of the none selected option.
   */
  final IMethodHandle getNoneSelectedLabel() {
    return getConfig().getNoneSelectedLabel();
  }
  
  /**
   * @return the label expression of the "new" option
   */
  public IMethodHandle getNewLabel() {
    return getNewLabelExpression();
  }


  /**
   * Returns the expression handle to be used to resolve the display label used
   * to represent the "new" option (i.e. to add a new value) in the drop down list.
   *
   * @return The new value label provider.
   */
  public IMethodHandle getNewLabelExpression() {
    return getConfig().getNewLabel();
  }

  /**
   * Returns the (presumably unassociated) model instance that will be shown in the drop down list as the "new" value.
   * This method memoizes the return value of the new value expression, and adds an editable instance to the
   * current location's Bundle whenever it is not already in that Bundle.
   *
   * @return The new value instance, or null if no new value expression is configured.
   */
  private Object getNewValueInstance() {
    // The expression is invoked at most once while a value is held. A held Editable from another
    // bundle is not re-created, only added to the current bundle.
    if(getNewValueExpression() != null && !hasValidNewValueInstance()) {
      if (_newValueInstance == null) {
        _newValueInstance = getNewValueExpression().invoke(this);
        // This check applies only when assertions are enabled.
        assert _newValueInstance != null : "\"newValue\" expression must not return null: " ;
      }

      if (_newValueInstance instanceof Editable) {
        // The bundle's add result replaces the field, so later identity checks in getModelValueKey
        // compare against the instance that lives in the bundle.
        _newValueInstance = getLocation().getBundle().add((Editable) _newValueInstance); // merge the new value into the bundle
      }
    }
    return _newValueInstance;
  }

  private boolean hasValidNewValueInstance() {
    if( _newValueInstance == null ) {
      return false;
    }
    else if( _newValueInstance instanceof Editable) {
      // Bundles are compared by identity.
      return ((Editable)_newValueInstance).getBundle() == getLocation().getBundle();
    }
    else {
      return true;
    }
  }

  @Override
  protected boolean isRequiredIfBackingDataIsNonNullable() {
    // Only a single-select widget becomes required because of non-nullable backing data.
    return !isMultiSelect();
  }

  @Override
  protected boolean isModelValueNull() {
    if (super.isModelValueNull()) {
      return true;
    }
    if (isMultiSelect()) {
      // an empty selection of a multi select widget counts as no value
      Object modelValue = getModelValue();
      // An empty Object[] selection counts as no value. Other multi-select value types fall
      // through to false.
      if (modelValue instanceof Object[]) {
        return ((Object[]) modelValue).length == 0;
      }
    }
    return false;
  }

  /**
   * Returns the expression handle to be used to get the model value displayed in the drop down
   * list as the "new" option.
   * @return The new value handle.
   */
  public IMethodHandle getNewValueExpression() {
    return getConfig().getNewValue();
  }

  /**
   *
   * @return If this widget allows more than one value to be chosen.
   */
  public final boolean isMultiSelect() {
    return getConfig().isMultiSelect();
  }

  /**
   * Returns an optional fixed number of rows for a multi select widget
   */
  public Optional<Integer> getNumRows() {
    return getConfig().getNumRows();
  }

  /**
   * Sets the values supplied by the client for a multi select widget.
   */
  void setValueFromRequest( List<String> valueFromRequest, ValueUpdateContext context ) {
    ArgCheck.nonNull(valueFromRequest, "valueFromRequest");
    // Change detection compares the JSON form of the submitted key list.
    if( needsToSetRequestValue(new JSONArray(valueFromRequest).toString()) ) {
      _valuesFromRequest = valueFromRequest;
      postSetValueFromRequest();
    }
    // The onChange check runs whether or not the value was stored.
    queueOnChangeEventIfNeeded(context);
  }

  @Override
  public void clearValueFromRequest() {
    if( isMultiSelect() ) {
      _valuesFromRequest = null;
    }
    else {
      super.clearValueFromRequest();
    }
  }

  @Override
  public boolean isValueFromRequestSet() {
    return (isMultiSelect() && _valuesFromRequest != null) || super.isValueFromRequestSet();
  }

  @Override
  public boolean helptextBecomesDropdownOnFocus() {
    return false;
  }

  @Override
  public String getCurrentValueAsString() {
    if( isMultiSelect() && isValueFromRequestSet() ) {
      // Values submitted by the client take precedence over the model value for multi-select.
      return new JSONArray(_valuesFromRequest).toString();
    }
    return super.getCurrentValueAsString();
  }

  public boolean isSelected(String key) {
    if (isMultiSelect()) {
      if (isValueFromRequestSet()) {
        // Using user selected values
        for (String value : _valuesFromRequest) {
          if (StringUtils.equals(value, key)) {
            return true;
          }
        }
        return false;
      } else {
        // Using selected values from the model value
        Object[] modelValue;
        Object mv = getModelValue();
        if (mv instanceof IGosuArrayClassInstance) {
          modelValue = ((IGosuArrayClassInstance)mv).getObjectArray();
        } else {
          modelValue = (Object[]) getModelValue();
        }
        if (modelValue != null) {
          for (Object value : modelValue) {
            if (convertValueToString(value).equals(key)) {
              return true;
            }
          }
        }
        return false;
      }
    } else {
      return StringUtils.equals(getCurrentValueAsString(), key);
    }
  }

  public Optional<String> getCurrentOptionIcon() {
    if (isMultiSelect()) {
      // A single current icon is only defined for single select.
      throw new UnsupportedOperationException("getCurrentOptionIcon() is not supported for multi select widget.");
    }
    if (getConfig().getIcon().isPresent()) {
      return getIconForOption(getOptionByKey(getCurrentValueAsString()));
    }
    return Optional.empty();
  }

  public Optional<String> getIconForOption(RangeValueOption option) {
    if (option == null) {
      return Optional.empty();
    }
    return getConfig().getIcon()
        .map(i -> i.invoke(this, option.getModelValue()))
        .map(String.class::cast);
  }

  public Optional<String> getIconAltTextForOption(RangeValueOption option) {
    if (option == null) {
      return Optional.empty();
    }
    String iconAltText = getConfig().getIconAltText()
        .map(i -> i.invoke(this, option.getModelValue()))
        .map(String.class::cast)
        .orElse(null);

    // If no alt text expression is configured, or it yields null, the icon value itself is used as
    // alt text.
    return iconAltText != null ? Optional.of(iconAltText) : getIconForOption(option);
  }

  public Optional<GWColor> getIconColorForOption(RangeValueOption option) {
    if (option == null) {
      return Optional.empty();
    }

    return getConfig().getIconColor()
        .map(ic -> ic.invoke(this, option.getModelValue()))
        .map(GWColor.class::cast);
  }

  @Override
  public Optional<Reflector.ReflectionValue> getReflectionValue(ReflectAspectType aspectType, ReflectRequest request) {
    // Only the OPTIONS aspect is remapped into key/label maps. Other aspects keep the superclass
    // behaviour.
    if (aspectType != ReflectAspectType.OPTIONS) {
      // call super to wrap/unwrap the "content" property since we need to access & update the raw value
      // of the reflection value, which is the optionList
      return super.getReflectionValue(aspectType, request);
    }
    return findReflectElement().
      flatMap(reflectElement -> reflectElement.executeReflectionExpression(request, aspectType, this, true)).
      map(reflectionValue -> reflectionValue.map((expr, value) -> {
        List modelValueRange = ExpressionUtil.getResultValueAsList(value, expr.toString());
        // Passing null as the model value means the none-selected option appears only when the
        // widget is not required.
        return getOptionListSortedByGroups(modelValueRange, null);
      })).
      map(reflectionValue -> {
        List<?> mappedOptions = reflectionValue.get().stream().map(option -> {
          return optionToMap(option);
        }).collect( Collectors.toList() );
        return Reflector.ReflectionValue.value(reflectionValue.getExpression(), mappedOptions);
      })
      ;
  }
  
  protected Map<String, String> optionToMap(RangeValueOption option) {
    // The group label is added only when non-empty, so ungrouped options carry just key and label.
    ImmutableMap.Builder<String, String> builder = ImmutableMap.<String, String>builder().put(KEY_PROP, option.getKey()).put(LABEL_PROP, option.getLabel(this));

    String groupLabel = option.getGroupLabel(this);
    if (!Strings.isNullOrEmpty(groupLabel)) {
      builder.put(GROUP_LABEL, groupLabel);
    }

    return builder.build();
  }

  public Optional<String> getValueSectionWidth() {
    // The configured width applies only when no wrapper widget is present.
    if(getValueWrapperWidget() == null) {
      return getConfig().getValueSectionWidth();
    }
    return Optional.empty();
  }

}
