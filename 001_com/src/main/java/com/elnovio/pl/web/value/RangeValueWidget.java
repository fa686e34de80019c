/*
 * Builds and serves the choices for a widget whose value is picked from a range. A subclass
 * supplies the model range, which is filtered and turned into RangeValueOption entries with string
 * keys. Request strings are mapped back to model values through those keys, for single or
 * multi-select. The option list is built lazily and dropped before each model update and render,
 * so lookups in between share one list. An optional new-value instance comes from a configured
 * expression, joins the location's bundle when it is an EditableBean, is appended as an extra
 * option and is released on cancel or commit. Client reflection can recompute the range from
 * trigger values, and AJAX requests carrying "textSoFar" get autocomplete suggestions as JSON.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.entity.KeyUtil;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.config.PCFElementFlag;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.JavaMethodCall;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.ValueUpdateContext;
import com.elnovio.pl.web.value.reflect.RangeReflectionTrigger;
import com.elnovio.pl.web.value.reflect.RangeReflector;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectElement;
import com.elnovio.pl.web.value.reflect.ReflectionTrigger;
import com.elnovio.util.ArgCheck;
import com.elnovio.util.StringUtil;

import gw.config.CommonServices;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.parser.ICoercionManager;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuArrayClass;
import gw.lang.reflect.gs.IGosuArrayClassInstance;
import gw.lang.reflect.java.IJavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RangeValueWidget extends ValueWidget implements RangeReflectionTrigger, RangeReflector {
  /**
   * Key of the none-selected option; getModelValueKey also returns an empty string for null, so a
   * null model value and this option share a key, while getOptionByKey treats an empty key as
   * matching no option.
   */
  static final String NONE_SELECTED_KEY = "";
  /**
   * Key given to the pending new-value instance, so the client can select it and send it back
   * before the instance has any id.
   */
  private static final String NEW_VALUE_KEY = "__new";

  /**
   * Cache filled by getCurrentOptionList and set back to null by refreshOptionList, so the next
   * read rebuilds it from the current range.
   */
  protected List<RangeValueOption> _optionList;
  /**
   * Raw multi-select request keys; set by setValueFromRequest and read only in multi-select mode,
   * with null meaning no request value is held.
   */
  private String[] _valuesFromRequest;
  /**
   * Instance produced by the newValue expression; kept across calls until removeNewValueInstance
   * clears it, and matched by identity in getModelValueKey.
   */
  private Object _newValueInstance;
  /**
   * Built on first use from the autocomplete expression; stays null when no expression is
   * configured.
   */
  private AutocompleteHandler _autocompleteHandler;
  /**
   * First range seen by getCurrentOptionList; later ranges are compared with it to raise
   * VALUE_RANGE_CHANGED.
   */
  private List _originalValueRange;

  protected RangeValueWidget(RangeValueWidgetConfig compiledElement) {
    super(compiledElement);
  }

  /**
   * @return model value range - list of model instances to convert to RangeValueOptions
   */
  protected abstract List getModelValueRange();

  /**
   * @param modelValue
   * @return model value key
   */
  protected String getModelValueKey(Object modelValue) {
    // Checks run in order, so the identity test against the new-value instance comes before the
    // KeyableBean case and a new bean gets "__new" rather than its id. Entities use their encoded
    // id, typekeys their code, and anything else toString.
    if (modelValue == null) {
      return ""; // reserved for none selected option. Must be an empty string.
    } else if (modelValue == _newValueInstance) {
      return NEW_VALUE_KEY;
    } else if (modelValue instanceof KeyableBean) {
      return KeyUtil.encodeToString(((KeyableBean)modelValue).getId());
    } else if (modelValue instanceof TypeKey) {
      return ((TypeKey)modelValue).getCode();
    } else {
      return modelValue.toString();
    }
  }

  /**
   * @param modelValue
   * @return model value label
   */
  protected BaseMethodCall getModelValueLabelExpression(final Object modelValue) {
    // Each branch wraps the label in a JavaMethodCall, so the text is computed when the option's
    // label is invoked, not when the option is built. An IEntityType shows its type info display
    // name, a TypeKey its display name, and other non-null values their toString.
    if (modelValue == null) {
      return new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          return ""; // reserved none selected option label. Must be an empty string.
        }
      });
    } else if (modelValue instanceof TypeKey) {
      return new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          return ((TypeKey)modelValue).getDisplayName();
        }
      });
    } else if (!(modelValue instanceof IEntityType)) {
      return new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          return modelValue.toString();
        }
      });
    }
    return new JavaMethodCall(new IMethodCallHandler() {
      public Object handleCall(Object thisPtr, Object[] args) {
        return ((IEntityType)modelValue).getTypeInfo().getDisplayName();
      }
    });
  }

  /**
   * Default gives no group label; modelValueToOption stores whatever this returns in each option.
   */
  protected BaseMethodCall getModelValueGroupLabelExpression(Object modelValue) {
    return null;
  }

  protected boolean hasOptionGroups() {
    return false;
  }

  /**
   * Default marks nothing as retired, so the retired filtering in getOptionList has no effect
   * unless a subclass overrides this.
   */
  protected boolean isModelValueRetired(Object modelValue) {
    return false;
  }

  public boolean isStacked() {
    BaseMethodCall stacked = getConfig().getStacked();
    // The stacked expression is optional; a missing expression or any result other than
    // Boolean.TRUE gives false.
    return stacked != null && Boolean.TRUE.equals(stacked.invoke(this));
  }

  public String getRenderIdForReflection() {
    // A read-only widget is reflected through its range element id, the render id plus "_range",
    // instead of the editable input id.
    if (!isEditable(null)) {
      return getRangeWidgetIdForReflection();
    }
    return super.getRenderIdForReflection();
  }

  final String getRangeWidgetIdForReflection() {
    return getRenderId(null) + "_range";
  }

  public final List<RangeValueOption> getCurrentOptionList() {
    // The range query, change detection and option building run only on first use or after
    // refreshOptionList has cleared the cache.
    if (_optionList == null) {
      List valueRange = getModelValueRange();
      // Must run before getOptionList, which reads VALUE_RANGE_CHANGED through
      // isExcludingOutOfRangeModelValue.
      detectValueRangeChange(valueRange);
      _optionList = getOptionList(valueRange, getModelValue());
    }
    return _optionList;
  }

  @Override
  protected boolean needsToUpdateModelForTriggersFirst() {
    // Reflected options depend on trigger values, so when the client changed that aspect the
    // triggers' model values must be updated first.
    return isAspectChangedByClientReflection(ReflectAspectType.OPTIONS) || super.needsToUpdateModelForTriggersFirst();
  }

  private void detectValueRangeChange(List newValueRange) {
    // The first range is kept as the baseline and never replaced here. Later ranges are compared
    // as multisets, so a reordering alone does not count; once the flag is set, no further
    // comparison is done.
    if (_originalValueRange == null) {
      _originalValueRange = newValueRange;
    } else if (!getFlag(PCFElementFlag.VALUE_RANGE_CHANGED)) {
      if (!CollectionUtils.isEqualCollection(_originalValueRange, newValueRange)) {
        setFlag(PCFElementFlag.VALUE_RANGE_CHANGED, true);
      }
    }
  }

  private boolean isExcludingOutOfRangeModelValue() {
    // Out-of-range current values are dropped only after the range has changed and the widget is
    // bounded.
    return getFlag(PCFElementFlag.VALUE_RANGE_CHANGED) && isBounded();
  }

  private boolean isBounded() {
    // A widget with MenuItemWidget children counts as unbounded, so its out-of-range values stay
    // in the list.
    return getChildren(MenuItemWidget.class).isEmpty();
  }

  public boolean isShuttleList() {
    return getConfig().isShuttleList();
  }

  public boolean isAutocomplete() {
    return false;
  }

  public boolean isCheckboxes() {
    return getConfig().isCheckboxes();
  }

  public Object convertReflectionValueFromString(JSONObject params) {
    // The inherited conversion is tried first. If it yields null for a non-empty key, the key may
    // come from a range the client computed from changed triggers, so the options range expression
    // is re-run server-side with those trigger values.
    String id = getRenderIdForReflection();
    String userValue = params.getString(id);
    Object modelValue = converReflectionValueFromString(userValue, false);
    if (modelValue == null && !StringUtils.isEmpty(userValue)) {   
      ReflectElement reflectElement = getReflectElement();
      if (reflectElement != null) {
        ReflectAspectType rangeAspect = ReflectAspectType.OPTIONS;
        BaseMethodCall rangeReflectionExpr = reflectElement.getMethodExpression(rangeAspect);
        if (rangeReflectionExpr != null) {
          // Calculate the range to see if it contains the user value.
          ReflectionTrigger[] triggers = reflectElement.getTriggers();
          Object[] triggerValues = new Object[triggers.length];
          boolean bHasTriggerValue = false;
          for (int i = 0; i < triggers.length;i++) {
            ReflectionTrigger trigger = triggers[i];
            String triggerId = trigger.getRenderIdForReflection();
            // Triggers absent from params leave a null slot, so each argument position still lines
            // up with its trigger.
            if (params.has(triggerId)) {
              triggerValues[i] = trigger.converReflectionValueFromString(params.getString(triggerId), true);
              bHasTriggerValue = true; 
            }
          }

          // Only compute if at least one client-side reflection trigger is modified.
          if (bHasTriggerValue) {
            Object[] args = new Object[triggerValues.length + 1];
            // The range expression takes a leading argument followed by one value per trigger;
            // with two triggers args becomes [-1, t0, t1].
            args[0] = -1;
            System.arraycopy(triggerValues,0, args, 1, triggerValues.length);
            Object newRange = rangeReflectionExpr.invoke(this, args);
            List valueRange = ExpressionUtil.getResultValueAsList(newRange, rangeReflectionExpr.toString());
            // Built with a null model value, so no current selection is injected into the
            // recomputed range before the key lookup.
            List<RangeValueOption> optionList = SelectValueRenderer.sortOptionListSortedByGroup(this, getOptionList(valueRange, null));
            RangeValueOption option = lookupOptionByKey(userValue, optionList);
            if (option != null) {
              modelValue = option.getModelValue();
            }
          }
        }
      }
    }
    return modelValue;

  }

  /**
   * @param modelValue If this is not <code>null</code>, it will be inserted into the range to avoid a situation where the current
   *                   selection is not in the currently selectable range.
   * @return A List of RangeValueOption containing:
   *         * The supplied model value if specified
   *         * The none-selected value, unless supplied by the model or explicitly unwanted
   */
  public final List<RangeValueOption> getOptionList(List valueRange, Object modelValue) {
    // Filtering comes first, so the none-selected, out-of-range current and new-value entries
    // added below are never filtered.
    valueRange = filterModelValueRange(valueRange);

    List<RangeValueOption> optionList = new ArrayList<RangeValueOption>(valueRange.size() + 3);

    // Created even when not added here, because the single-select branch may insert it at index 0
    // later and checks for it with contains.
    RangeValueOption noneSelectedOption = new RangeValueOption(NONE_SELECTED_KEY, null, getNoneSelectedLabel(), null, false, true);
    // Uses the passed model value, so a required widget shows the none option only while that
    // value is null.
    if (isShowNoneSelected(modelValue)) {
      optionList.add(noneSelectedOption);
    }

    // May create and bundle the instance. The local copy is nulled once the instance appears in
    // the range or among current values, so it is appended at most once, at the end.
    Object newValueInstance = getNewValueInstance();

    if (modelValue != null && isMultiSelect()) {
      Object[] modelValues;
      // Gosu arrays are unwrapped to their Object[]; any other value is cast directly and must
      // already be an Object[].
      if (modelValue instanceof IGosuArrayClassInstance) {
        modelValues = ((IGosuArrayClassInstance)modelValue).getObjectArray();
      } else {
        modelValues = (Object[]) modelValue;
      }
      
      // build array of RangeValueOption of current model values
      RangeValueOption[] currentOptions = new RangeValueOption[modelValues.length];
      for (int i=0; i<modelValues.length; i++) {
        currentOptions[i] = modelValueToOption(modelValues[i]);
      }
      // containsCurrent[i] records whether selection i matched a range item, so the loop after the
      // range adds only unmatched selections.
      boolean[] containsCurrent = new boolean[currentOptions.length];

      // add all options in the value range
      for (Object valueRangeItem : valueRange) {
        RangeValueOption option = modelValueToOption(valueRangeItem);
        boolean equalsCurrent = false;

        // mark the current model value matching this option
        for (int i=0; i<currentOptions.length; i++) {
          RangeValueOption currentOption = currentOptions[i];
          // Matching is by key, so distinct values with equal keys count as one option; the break
          // marks only the first matching selection.
          if (StringUtils.equals(option.getKey(), currentOption.getKey())) {
            equalsCurrent = true;
            containsCurrent[i] = true;
            break;
          }
        }

        // A retired item is skipped unless retired options are allowed, or it is a current
        // selection and out-of-range values are not being excluded. For example, a retired item
        // that is not selected is skipped, while a retired current item on an unchanged range is
        // kept.
        if (option.isRetired() && !isRetiredOptionAllowed() && (!equalsCurrent || isExcludingOutOfRangeModelValue())) {
          continue;
        }
        optionList.add(option);
        if (newValueInstance != null && newValueInstance.equals(valueRangeItem)) {
          newValueInstance = null;
        }
      }
      
      // add all options where current model value fall outside of the value range
      for (int i=0; i<currentOptions.length; i++) {
        RangeValueOption currentOption = currentOptions[i];
        // Once a bounded widget's range has changed, selections no longer in the range are left
        // out of the options.
        if (containsCurrent[i] || isExcludingOutOfRangeModelValue()) {
          continue; 
        }
        optionList.add(currentOption);
        if (newValueInstance != null && newValueInstance.equals(modelValues[i])) {
          newValueInstance = null;
        }
      }
      
    } else {

      // Also built for a null value, where it only serves key comparison; the block after the loop
      // adds it only for a non-null value.
      RangeValueOption currentOption = modelValueToOption(modelValue);

      boolean containsCurrent = false;
      for (Object valueRangeItem : valueRange) {
        RangeValueOption option = modelValueToOption(valueRangeItem);

        boolean equalsCurrent = StringUtils.equals(option.getKey(), currentOption.getKey());
        if (option.isRetired() && !isRetiredOptionAllowed() && (!equalsCurrent || isExcludingOutOfRangeModelValue())) {
          continue;
        }

        optionList.add(option);

        if (newValueInstance != null && newValueInstance.equals(valueRangeItem)) {
          newValueInstance = null;
        }

        // A current value skipped as retired leaves containsCurrent false, so the block below
        // treats it as out of range.
        if (equalsCurrent) {
          containsCurrent = true;
        }
      }

      // An out-of-range current value is appended at the end unless excluded. When excluded, the
      // none option is put first if the widget would show it for null and it is not yet present,
      // so the list still offers a choice in place of the dropped value.
      if (modelValue != null && !containsCurrent) {
        if(!isExcludingOutOfRangeModelValue()) {
          optionList.add(currentOption);
          if (newValueInstance != null && newValueInstance.equals(modelValue)) {
            newValueInstance = null;
          }
        } else if (isShowNoneSelected(null) && !optionList.contains(noneSelectedOption)) {
          optionList.add(0, noneSelectedOption);
        }
      }
    }

    // Uses the configured new label rather than getModelValueLabelExpression, and its last flag is
    // false, unlike the none-selected option.
    if (newValueInstance != null) {
      optionList.add(new RangeValueOption(getModelValueKey(newValueInstance), newValueInstance, getNewLabel(), getModelValueGroupLabelExpression(newValueInstance), isModelValueRetired(newValueInstance), false));
    }

    return optionList;
  }

  /**
   * When this method return <code>false</code>, an option which {@link #isModelValueRetired(Object) returns <code>true</code>} is
   * excluded from the list of options unless it is the current model value.
   *
   * @return <code>true</code> to allow the retired option to be included in the option list, <code>false</code> to exclude it.
   */
  protected boolean isRetiredOptionAllowed() {
    return false;
  }

  public final RangeValueOption modelValueToOption(Object modelValue) {
    // A null value gets the none-selected key but an always-empty label, unlike the configured
    // none-selected label used in getOptionList.
    if (modelValue == null) { // single select none-selected
      return new RangeValueOption(NONE_SELECTED_KEY, null, new JavaMethodCall(new IMethodCallHandler() {
        public Object handleCall(Object thisPtr, Object[] args) {
          return "";
        }
      }), null, false,false);
    } else {
      BaseMethodCall label = getModelValueLabelExpression(modelValue);
      BaseMethodCall groupLabel = getModelValueGroupLabelExpression(modelValue);
      String key = getModelValueKey(modelValue);
      boolean retired = isModelValueRetired(modelValue);
      return new RangeValueOption(key, modelValue, label, groupLabel, retired,false);
    }
  }

  public final Object convertReflectionValueToString(Object modelValue) {
    return convertValueToClientValue(modelValue, true);
  }

  /**
   * Options are always computed on the server, which convertReflectionValueFromString relies on
   * when it evaluates the range expression itself.
   */
  public boolean isAlwaysCalculateReflectionAtServer(ReflectAspectType type) {
    return type == ReflectAspectType.OPTIONS || super.isAlwaysCalculateReflectionAtServer(type);
  }

  public final String convertValueToString(Object modelValue) {
    return StringUtil.asStringOrNull(convertValueToClientValue(modelValue, false));
  }

  private Object convertValueToClientValue(Object modelValue, boolean allowOutOfRangeValue) {
    // In multi-select mode, arrays are coerced to Object[] and each element is converted
    // recursively into a JSONArray of keys. A single value becomes its key, or "" when
    // out-of-range values are not allowed and the key is not in the current options. For example,
    // a value with key "7" that left the range renders as "" for display but "7" for reflection.
    if (isMultiSelect() && modelValue != null && TypeSystem.getFromObject(modelValue).isArray()) {
      ICoercionManager iCoercionManager = CommonServices.getCoercionManager();
      Object[] values = (Object[]) iCoercionManager.convertValue(modelValue, IJavaType.OBJECT.getArrayType());
      JSONArray valueStrings = new JSONArray();
      for (Object value : values) {
        valueStrings.put(convertValueToClientValue(value, allowOutOfRangeValue));
      }
      return valueStrings;
    } else {
      String modelValueKey = getModelValueKey(modelValue);
      return !allowOutOfRangeValue && getOptionByKey(modelValueKey) == null ? "" : modelValueKey;
    }
  }

  /**
   * Extends the superclass check: an empty request value also needs to be set
   * when the current model value is not empty.
   */
  protected boolean needsToSetRequestValue(String valueFromRequest) {
    // For example, an empty request against a null model value adds nothing here, since both keys
    // are "", but an empty request against a set value returns true.
    return super.needsToSetRequestValue(valueFromRequest)
      || "".equals(valueFromRequest) && !"".equals(getModelValueKey(getModelValue()));
  }

  public final Object convertValueFromString(String requestValue) {
    // A multi-select request is a JSON array string of keys. Keys with no current option are
    // dropped, so the result can be shorter than the request.
    if (isMultiSelect()) {
      List<Object> values = new ArrayList<Object>();
      JSONArray valueStrings = new JSONArray(requestValue);
      for (int i = 0; i < valueStrings.length(); i++) {
        String stringValue = valueStrings.getString(i);
        Object value = convertSingleValueFromString(stringValue);
        if (value != null) {
          values.add(value);
        }
      }

      // The element type comes from the widget's value type. Gosu array classes build and unwrap
      // their own instance, while other types build through their component type.
      IType arrayType = getValueType();
      int length = values.size();
      Object[] typedArray;
      
      if (arrayType instanceof IGosuArrayClass) {
        typedArray = ((IGosuArrayClassInstance)((IGosuArrayClass) arrayType).makeArrayInstance(length)).getObjectArray();
      } else {
        typedArray = (Object[])arrayType.getComponentType().makeArrayInstance(length);
      } 
        
      for (int i = 0; i < length; i++) {
        typedArray[i] = values.get(i);
      }
      return typedArray;
    } else {
      return convertSingleValueFromString(requestValue);
    }
  }

  protected Object convertSingleValueFromString(String requestValue) {
    // Empty and unknown keys both give null, so choosing the none option maps to a null model
    // value.
    RangeValueOption option = getOptionByKey(requestValue);
    return option == null ? null : option.getModelValue();
  }

  
  public String getCurrentOptionLabel() {
    // In multi-select mode the current value string is a JSON array of keys. Each element is
    // replaced in place by its label, with unknown keys becoming "", and the array is serialized
    // again.
    String value = getCurrentValueAsString();
    if (isMultiSelect()) {
      JSONArray valueStrings = new JSONArray(value);
      for (int i = 0; i < valueStrings.length(); i++) {
        valueStrings.put(i, getLabelFromOptionValue(valueStrings.getString(i)));
      }
      return valueStrings.toString();
    } else {
      return getLabelFromOptionValue(value);
    }
  }

  private String getLabelFromOptionValue(String value) {
    RangeValueOption option = getOptionByKey(value);
    return option == null ? "" : option.getLabel(this);
  }

  private RangeValueOption getOptionByKey(String key) {
    // Empty keys return null without building the list; any other key may trigger building the
    // option list.
    return StringUtils.isEmpty(key) ? null : lookupOptionByKey(key, getCurrentOptionList());
  }

  private static RangeValueOption lookupOptionByKey(String key, List<RangeValueOption> options) {
    for (RangeValueOption rangeValueOption : options) {
      // Linear scan where the first option with an equal key wins; both callers pass a non-empty
      // key.
      if (key.equals(rangeValueOption.getKey())) {
        return rangeValueOption;
      }
    }
    return null;
  }

  protected void onUpdateModel_internal() {
    // Clears the cache before the model update so the update sees options built from the range as
    // it stands now.
    refreshOptionList();
    super.onUpdateModel_internal();
  }

  protected void onPreCancel() {
    super.onPreCancel();

    // Cancel, like commit below, releases the pending new-value instance.
    removeNewValueInstance();
  }

  public void onPreCommit() {
    super.onPreCommit();

    removeNewValueInstance();
  }

  private void removeNewValueInstance() {
    if (_newValueInstance != null) {
      // The new bean is evicted only when it was not chosen as the model value. The field is
      // cleared only while the instance still counts as valid; a bean from another bundle is kept
      // and re-added by getNewValueInstance.
      if (_newValueInstance != getModelValue() && _newValueInstance instanceof EditableBean) {
        getLocation().getBundle().evict(((EditableBean)_newValueInstance).getId());
      }
      if (hasValidNewValueInstance()) {
        _newValueInstance = null;
      }
    }
  }

  protected boolean onPreRender(RenderContext context, boolean visible) {
    // Each render rebuilds the options from a fresh range.
    refreshOptionList();
    return super.onPreRender(context, visible);
  }

  private void refreshOptionList() {
    _optionList = null;
  }

  /**
   * Applies the "filter" expression to a range of 1 or more model value items.
   * If the "rangeFilter" attribute is true then the list is filtered as a whole.
   * Otherwise each item is filtered and only the ones that are true are returned.
   *
   * @param modelValueRange the model range
   * @return the filtered range
   */
  protected final List filterModelValueRange(List modelValueRange) {
    // Without a filter the range is returned unchanged. With rangeFilter the expression receives
    // the whole list and its result is cast to List. Otherwise it is invoked per item and only
    // items giving Boolean.TRUE are kept, so a null result drops the item.
    if (getConfig().getFilter() == null) {
      return modelValueRange;
    } else {
      List filteredRange;
      if (getConfig().isRangeFilter()) {
        filteredRange = (List) getConfig().getFilter().invoke(this, modelValueRange);
      } else {
        filteredRange = new ArrayList();
        for (Object modelValueRangeItem : modelValueRange) {
          Boolean filterResult = (Boolean) getConfig().getFilter().invoke(this, modelValueRangeItem);
          if (Boolean.TRUE.equals(filterResult))  {
            filteredRange.add(modelValueRangeItem);
          }
        }
      }
      return filteredRange;
    }
  }

  public final boolean isShowNoneSelected(Object modelValue) {
    // Multi-select never shows it. When configured, an optional widget always shows it and a
    // required one only while the given value is null; for example, required with a value set
    // gives false.
    if (isMultiSelect()) {
      return false;
    } else if (!getConfig().isShowNoneSelected()) {
      return false;
    } else if (!isRequired()) {
      return true;
    } else {
      return modelValue == null;
    }
  }

  final BaseMethodCall getNoneSelectedLabel() {
    return getConfig().getNoneSelectedLabel();
  }

  public BaseMethodCall getNewLabel() {
    return getNewLabelExpression();
  }

  private Object getNewValueInstance() {
    // Runs only when a newValue expression exists and no valid instance is held. A missing
    // instance is created from the expression, and any EditableBean is replaced by what the
    // location's bundle returns from add, so the cached bean belongs to the current bundle.
    if (getNewValueExpression() != null && !hasValidNewValueInstance()) {
      if (_newValueInstance == null) {
        _newValueInstance = getNewValueExpression().invoke(this);
        assert _newValueInstance != null : "\"newValue\" expression must not return null: ";
      }
      if (_newValueInstance instanceof EditableBean) {
        _newValueInstance = getLocation().getBundle().add((EditableBean) _newValueInstance);
      }
    }
    return _newValueInstance;
  }

  private boolean hasValidNewValueInstance() {
    if (_newValueInstance == null) {
      return false;
    } else if (_newValueInstance instanceof EditableBean) {
      return ((EditableBean)_newValueInstance).getBundle() == getLocation().getBundle();
    } else {
      return true;
    }
  }

  public void renderAJAXResponse(RenderContext context, JSONObject viewRootInfo) throws IOException {
    // Autocomplete requests are marked by "textSoFar"; any other AJAX request goes to the
    // superclass.
    if (viewRootInfo.has("textSoFar")) {
      String textSoFar = (String) viewRootInfo.get("textSoFar");
      List<AutocompleteResult> suggestions;
      boolean isComplete;

      AutocompleteHandler handler = getAutocompleteHandler();

      if (handler != null) {
        suggestions = Arrays.asList(handler.getSuggestions(textSoFar));
        isComplete = !handler.moreResultsExist();
      } else {
        // Without a handler, suggestions are option labels that start with the typed text,
        // compared with case.
        suggestions = new ArrayList<AutocompleteResult>();
        int i;
        for (i = 0; i < getCurrentOptionList().size(); i++) {
          RangeValueOption option = getCurrentOptionList().get(i);
          String label = option.getLabel(this);
          if (label.startsWith(textSoFar)) {
            // The label serves as both text and list text; the third argument is read back through
            // isTerminal and sent as isFinal.
            suggestions.add(new AutocompleteResult(label, label, true));
          }
        }
        // After the loop i equals the option count, so with a limit of 20, ten options give true
        // and thirty give false.
        isComplete = i <= AutocompleteHandler.SUGGESTION_LIMIT;
      }

      // Writes {"results":[{text, listText, isFinal}...], "isComplete": bool} directly to the
      // output.
      JSONObject result = new JSONObject();
      JSONArray resultArray = new JSONArray();
      for (AutocompleteResult suggestion : suggestions) {
        JSONObject suggestionObj = new JSONObject();
        suggestionObj.put("text", suggestion.getText());
        suggestionObj.put("listText", suggestion.getDisplayText());
        suggestionObj.put("isFinal", suggestion.isTerminal());

        resultArray.put(suggestionObj);
      }
      result.put("results", resultArray);
      result.put("isComplete", isComplete);

      context.getOut().write(result.toString());
    } else {
      super.renderAJAXResponse(context, viewRootInfo);
    }
  }

  /**
   * Only single-select widgets become required because of non-nullable backing data.
   */
  protected boolean isRequiredIfBackingDataIsNonNullable() {
    return !isMultiSelect();
  }

  protected boolean isModelValueNull() {
    // In multi-select mode an Object[] of length zero also counts as null; other values fall
    // through to false.
    if (super.isModelValueNull()) {
      return true;
    } else if (isMultiSelect()) {
      Object modelValue = getModelValue();
      if (modelValue instanceof Object[]) {
        return ((Object[])modelValue).length == 0;
      }
    } 
    return false;
  }

  public AutocompleteHandler getAutocompleteHandler() {
    // Created and cached on first call; when no expression is configured it stays null and the
    // config is read again on the next call.
    if (_autocompleteHandler == null) {
      BaseMethodCall autocompleteHandlerExpr = getConfig().getAutocompleteHandler();
      if (autocompleteHandlerExpr != null) {
        _autocompleteHandler = (AutocompleteHandler) autocompleteHandlerExpr.invoke(this);
      }
    }
    return _autocompleteHandler;
  }

  /**
   * The cast holds because the constructor accepts only a RangeValueWidgetConfig.
   */
  private RangeValueWidgetConfig getConfig() {
    return (RangeValueWidgetConfig) getCompiledElement();
  }

  public BaseMethodCall getNewLabelExpression() {
    return getConfig().getNewLabel();
  }

  public BaseMethodCall getNewValueExpression() {
    return getConfig().getNewValue();
  }

  public final boolean isMultiSelect() {
    return getConfig().isMultiSelect();
  }

  public Integer getWidth() {
    return getConfig().getWidth();
  }

  public int getNumRows() {
    return getConfig().getNumRows();
  }

  void setValueFromRequest(String[] valueFromRequest, ValueUpdateContext context) {
    // The keys are serialized as a JSON array string so the check sees the format
    // getCurrentValueAsString returns. The on-change event is queued whether or not the value was
    // stored.
    ArgCheck.nonNull(valueFromRequest, "valueFromRequest");

    if (needsToSetRequestValue(new JSONArray(valueFromRequest).toString())) {
      _valuesFromRequest = valueFromRequest;
      postSetValueFromRequest();
    }
    queueOnChangeEventIfNeeded(context);
  }

  public void clearValueFromRequest() {
    // Multi-select keeps its own request keys, so clearing resets that field instead of the
    // superclass value.
    if (isMultiSelect()) {
      _valuesFromRequest = null;
    } else {
      super.clearValueFromRequest();
    }
  }

  public boolean isValueFromRequestSet() {
    // && binds tighter than ||, so the multi-select field counts only in multi-select mode, and
    // the superclass state counts in every mode.
    return isMultiSelect() && _valuesFromRequest != null || super.isValueFromRequestSet();
  }

  public String getCurrentValueAsString() {
    if (isMultiSelect() && isValueFromRequestSet()) {
      return new JSONArray(_valuesFromRequest).toString();
    } else {
      return super.getCurrentValueAsString();
    }
  }

  public boolean isSelected(String key) {
    // Multi-select checks request keys if any are set, otherwise the model values' keys through
    // convertValueToString, which gives "" for values outside the current options.
    if (isMultiSelect()) {
      if (isValueFromRequestSet()) {
        for (String value : _valuesFromRequest) {
          if (StringUtils.equals(value, key)) {
            return true;
          }
        }
        return false;
      } else {
        Object mv = getModelValue();
        Object[] modelValue;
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
    }
    return StringUtils.equals(getCurrentValueAsString(), key);
  }

  public String getCurrentOptionIcon() {
    // Returns null without an icon expression or when the current key has no option; multi-select
    // widgets throw instead.
    if (!isMultiSelect()) {
      if (getConfig().getOptionIcon() != null) {
        RangeValueOption currentOption = getOptionByKey(getCurrentValueAsString());
        return currentOption == null ? null : getIconFileNameForOption(currentOption);
      } else {
        return null;
      }
    } else {
      throw new UnsupportedOperationException("getCurrentOptionIcon() is not supported for multi select widget.");
    }
  }

  public String getIconFileNameForOption(RangeValueOption option) {
    BaseMethodCall iconExpr = getConfig().getOptionIcon();
    if (iconExpr != null) {
      // The expression receives the option's model value, which is null for the none option, and
      // the result's toString is used as the file name.
      Object icon = iconExpr.invoke(this, option.getModelValue());
      if (icon != null) {
        return icon.toString();
      }
    }
    return null;
  }
}
