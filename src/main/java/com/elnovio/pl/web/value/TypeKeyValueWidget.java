/*
 * Runtime widget for a typekey value whose list of choices can be narrowed by other typekey
 * widgets that hold its filtering keys. The type list is resolved on first use, from the config's
 * type-list expression or else from the value type. findKeyFilters turns the property's filtering
 * bean paths into expression paths and finds the widgets bound to them near this one, caching the
 * result. Those widgets' values become categories that restrict getModelValueRange. When a filter
 * widget does not post on change, it serves as an implicit reflection trigger, and this widget
 * answers option requests by filtering its keys by the category the request selects.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectRequest;
import com.elnovio.pl.web.value.reflect.ReflectionDetails;
import com.elnovio.pl.web.value.reflect.ReflectionTrigger;
import com.elnovio.pl.web.value.reflect.Reflector;

import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class TypeKeyValueWidget<T extends TypeKeyValueWidgetConfig> extends RangeValueWidget<T> {
  /**
   * Resolved on the first getTypeList call and kept afterwards; setTypeList replaces it.
   */
  private ITypeList _typeList;
  
  private List<TypeKeyValueWidgetKeyFilter> _keyFilters = Collections.emptyList();
  /**
   * Set to true before any of the checks in findKeyFilters, so the search runs only once; the
   * early-return cases leave _keyFilters as the empty list, and later calls return that list.
   */
  private boolean _keyFiltersFound = false;

  public TypeKeyValueWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
  }

  public ITypeList getTypeList() {
    if (_typeList == null) {
      _typeList = resolveTypeList();
    }
    return _typeList;
  }

  public void setTypeList(ITypeList typeList) {
    _typeList = typeList;
  }

  @Override
  protected boolean isModelValueRetired(Object modelValue) {
    // Assumes the model value is a TypeKey; any other type throws ClassCastException.
    return ((TypeKey)modelValue).isRetired();
  }

  @Override
  public Object innerGetModelValue() {
    Object modelValue = super.innerGetModelValue();
    // A String model value is swapped for the TypeKey that the type list returns for that string.
    if(modelValue instanceof String) {
      modelValue = getTypeList().getTypeKey((String) modelValue);
    }
    return modelValue;
  }
  
  @Override
  protected List<TypeKey> getModelValueRange() {
    List<TypeKey> typeKeys;
    // The source of the range has a fixed precedence: category filters first, then the property's
    // valid keys for its owner entity type, else every key in the type list. Filters whose current
    // value is null add no category.
    List<TypeKeyValueWidgetKeyFilter> keyFilters = findKeyFilters();
    
    if (!keyFilters.isEmpty()) {
      ArrayList<TypeKey> filterKeys = new ArrayList<TypeKey>();
      
      for (TypeKeyValueWidgetKeyFilter keyFilter : keyFilters) {
        TypeKey filteredValue = keyFilter.getFilterValue(this);
        if (filteredValue != null) filterKeys.add(filteredValue); 
      }
      
      TypeKey[] categories = filterKeys.toArray(new TypeKey[filterKeys.size()]);
      typeKeys = getTypeList().getTypeKeysByCategories(categories);
      
    } else if (getPropertyInfo() instanceof ITypekeyPropertyInfo) {
      ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo)getPropertyInfo());
      typeKeys = new ArrayList(propertyInfo.getValidTypeKeys(
          ((IQueryablePropertyInfoDataInternal)propertyInfo).getOwnersType_Entity()));
    } else {
      typeKeys = new ArrayList<TypeKey>(getTypeList().getTypeKeys());
    }

    // Every branch ends here, so the range is always given in TypeKey natural order.
    Collections.sort(typeKeys);
    return typeKeys;
  }
  
  private ITypeList resolveTypeList() {
    ITypeList typeList;
    // The config expression, evaluated against this widget, takes precedence over the value type.
    if (getConfig().getTypeList() != null) {
      typeList = (ITypeList)getConfig().getTypeList().invoke(this);
    } else {
      typeList = getTypeListTypeFromValue();
    }

    return typeList;
  }

  private ITypeList getTypeListTypeFromValue() {
    IType type = getValueType();
    ITypeList typeList;
    // For multi-select the value type is a container type, so its component type is the type list;
    // the cast throws if that type is not an ITypeList.
    if (isMultiSelect()) {
      typeList = (ITypeList)TypeSystem.getComponentType(type);
    } else {
      typeList = (ITypeList)type;
    }
    return typeList;
  }
  
  List<TypeKeyValueWidgetKeyFilter> findKeyFilters() {
    if (!_keyFiltersFound) {
      _keyFiltersFound = true;
      
      // We only filter on the range if we have a model property (e.g. not for search fields)
      if (!(getPropertyInfo() instanceof ITypekeyPropertyInfo) || !getValueExpression().hasGSCode()) {
        return Collections.emptyList();
      }

      ITypekeyPropInfoInternal propertyInfo = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo)getPropertyInfo());
      BeanPath[] beanPaths = propertyInfo.getPathsToFilteringTypeKeys();

      if (beanPaths == null || beanPaths.length == 0) {
        return Collections.emptyList();
      }

      // The value expression is the fully qualified expression path
      String pathPrefix = getConfig().getPathMinusLeaf(getValueExpression().getCodeString()) + ".";

      // Maps indexes to key filter configurations
      _keyFilters = new ArrayList<TypeKeyValueWidgetKeyFilter>(beanPaths.length);

      // Index i ties each filter to the i-th filtering bean path, which
      // TypeKeyValueWidgetKeyFilter uses later to read the value. A filter is added even when no
      // widget was found, in which case it holds null.
      for (int i = 0; i < beanPaths.length; i++) {
        // Normalize the path to the paths from the root of the bean, but keep it within its container
        String keyFilterPath = pathPrefix + beanPaths[i].getPathFromRoot();

        TypeKeyValueWidget keyFilterValueWidget = findKeyFilterValueWidget(new KeyFilterValueWidgetFindCriteria(keyFilterPath));
        _keyFilters.add(new TypeKeyValueWidgetKeyFilter(Integer.valueOf(i), keyFilterValueWidget));
      }
    }
    return _keyFilters;
  }

  private class KeyFilterValueWidgetFindCriteria implements PCFElementFindCriteria {
    private String _expressionToFind;

    public KeyFilterValueWidgetFindCriteria(String expressionToFind) {
      _expressionToFind = expressionToFind;
    }

    /**
     * Only TypeKeyValueWidgets can match, by comparing their whole value expression text with the
     * target, ignoring case.
     */
    public boolean isMatch(PCFElement pcfElement) {
      if (!(pcfElement instanceof TypeKeyValueWidget)) {
        return false;
      }

      TypeKeyValueWidget value = (TypeKeyValueWidget) pcfElement;
      return _expressionToFind.equalsIgnoreCase(value.getValueExpression().getCodeString());
    }
  }

  /**
   * The search is limited to the enclosing iterator entry, when one exists. Elements before this
   * widget are searched first, so a match before it wins over one after it; null comes back when
   * neither side matches.
   */
  private TypeKeyValueWidget findKeyFilterValueWidget(PCFElementFindCriteria criteria) {

    PCFElement boundaryElement =
        PCFElementFindUtil.findAncestorByClass(this, PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

    TypeKeyValueWidget keyFilterValueWidget = (TypeKeyValueWidget) PCFElementFindUtil.findBefore(this, criteria, boundaryElement);

    if (keyFilterValueWidget == null) {
      keyFilterValueWidget = (TypeKeyValueWidget) PCFElementFindUtil.findAfter(this, criteria, boundaryElement);
    }

    return keyFilterValueWidget;
  }

  /**
   * A key with no categories passes every filter; otherwise it must list the filter category among
   * its own.
   */
  private boolean typeKeyBelongsToCategory(TypeKey typeKey, Object filterCategory) {
    TypeKey[] categories = typeKey.getCategories();

    // if a type key has no categories, that's ok
    if (categories.length == 0) {
      return true;
    }

    for (TypeKey category : typeKey.getCategories()) {
      if (Objects.equals(filterCategory, category)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null category returns every option unfiltered. Options with a null model value, such as the
   * empty choice, are always kept.
   */
  private List<RangeValueOption> getOptionListFiltered(List valueRange, Object modelValue, Object filterCategory) {
    List<RangeValueOption> allOptions = getOptionList(valueRange, modelValue);
    if (filterCategory == null) {
      return allOptions;
    }

    List<RangeValueOption> resultOptions = new ArrayList<RangeValueOption>();
    for (RangeValueOption typeKeyOption : allOptions) {
      TypeKey typeKey = (TypeKey)typeKeyOption.getModelValue();

      if(typeKey == null) {
        // empty options never integrate with type keys
        resultOptions.add(typeKeyOption);
      }
      else {
        if (typeKeyBelongsToCategory(typeKey, filterCategory)) {
          resultOptions.add(typeKeyOption);
        }
      }
    }
    return resultOptions;
  }

  @Override
  public Optional<Reflector.ReflectionValue> getReflectionValue(ReflectAspectType aspectType, ReflectRequest request) {
    // A request from one of the implicit triggers is answered only for OPTIONS; every other aspect
    // gets an empty result. Requests from other triggers go to the superclass.
    Optional<ReflectionTrigger> implicitTrigger = getImplicitTriggers().stream()
            .filter(trigger -> trigger.getRenderIdForReflection().equals(request.getTriggerId()))
            .findFirst();

    if (implicitTrigger.isPresent()) {
      if (aspectType != ReflectAspectType.OPTIONS) {
        return Optional.empty();
      }

      Object selectedTriggerOption = implicitTrigger.get().convertReflectionValueFromRequest(request, true);
      // The options come from getTypeKeys(true) with no model value, filtered by the category
      // taken from the request.
      List<RangeValueOption> options = getOptionListFiltered(getTypeList().getTypeKeys(true), null, selectedTriggerOption);
      List<?> mappedOptions = options.stream().map(this::optionToMap).collect(Collectors.toList());
      return Optional.of(Reflector.ReflectionValue.value(mappedOptions));
    }

    return super.getReflectionValue(aspectType, request);
  }

  /**
   * Returns the found filter widgets only if at least one of them does not post on change. For
   * example, with two filter widgets where only one posts on change, both are returned; if both
   * post on change, the list is empty.
   */
  List<ReflectionTrigger> getImplicitTriggers() {
    boolean needsReflection = false;
    List<ReflectionTrigger> triggers = new ArrayList<>();

    for (TypeKeyValueWidgetKeyFilter keyFilter : findKeyFilters()) {
      TypeKeyValueWidget trigger = keyFilter.getFilterWidget();
      if (trigger != null) {
        needsReflection = needsReflection || !trigger.isPostOnChange();
        triggers.add(trigger);
      }
    }

    return needsReflection ? triggers : Collections.emptyList();
  }

  @Override
  public boolean isReflector() {
    // Any implicit trigger is enough to make this widget a reflector, even when the superclass
    // would say no.
    return super.isReflector() || !getImplicitTriggers().isEmpty();
  }

  @Override
  public Optional<ReflectionDetails> calcReflectionDetails() {
    // The LinkedHashSet drops duplicate triggers and keeps the implicit triggers ahead of the
    // reflect element's own triggers; their render ids are joined with commas.
    Set<ReflectionTrigger> triggers = new LinkedHashSet<>(getImplicitTriggers());
    // Stays false unless a reflect element is present to set it.
    AtomicBoolean reflectsDirectChangesOnly = new AtomicBoolean();

    findReflectElement().ifPresent(reflectElement -> {
      triggers.addAll(reflectElement.getTriggers());
      reflectsDirectChangesOnly.set(reflectElement.isReflectDirectChangesOnly());
    });

    if (!triggers.isEmpty()) {
      String reflectionTriggersIds = triggers.stream()
              .map(ReflectionTrigger::getRenderIdForReflection)
              .collect(Collectors.joining(","));

      return Optional.of(new ReflectionDetails(reflectionTriggersIds, reflectsDirectChangesOnly.get()));
    }

    return Optional.empty();
  }
}
