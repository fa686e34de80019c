/*
 * Runs a range value widget whose choices are type keys. After creation it resolves the type list
 * from the config's value type. When the property's valid keys depend on other type keys, it
 * builds one key filter per filtering bean path and pairs each filter with the TypeKeyValueWidget
 * whose value expression matches that path. getModelValueRange then returns, sorted, either every
 * valid key or the keys in the categories given by the filters' current values. The same filters
 * supply an implicit OPTIONS reflect aspect, and secondPassVerify rejects a Reflect child with a
 * valueRange when that implicit aspect exists.
 */
package com.elnovio.pl.web.value;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.ITypekeyPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.value.reflect.ReflectAspect;
import com.elnovio.pl.web.value.reflect.ReflectAspectType;
import com.elnovio.pl.web.value.reflect.ReflectElement;
import com.elnovio.pl.web.value.reflect.ReflectElementConfig;
import com.elnovio.pl.web.value.reflect.TypekeyReflectMethod;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeKeyValueWidget extends RangeValueWidget {
    /**
     * Used only when the config has no typeList expression.
     */
    private ITypeList _typeList;
    /**
     * Stays null when findKeyFilters returns early; otherwise it holds one entry per filtering
     * bean path, in path order.
     */
    private TypeKeyValueWidgetKeyFilter[] _keyFilters;

    public TypeKeyValueWidget(TypeKeyValueWidgetConfig config) {
        super(config);
    }

    protected void onPostCreate(PCFVerificationContext context) {
        super.onPostCreate(context);

        // A ClassCastException from the ITypeList cast in the config becomes a verification error
        // that names the value type. Key filters are still searched for afterwards.
        try {
            this.resolveTypeList();
        } catch (ClassCastException e) {
            context.addError(this, "\"value\" expression was of type " + this.getConfig().getValueType().getRelativeName() + ", needs to be a typekey.", e);
        }

        this.findKeyFilters();
    }

    public ITypeList getTypeList() {
        // A configured typeList expression takes precedence and is invoked against this widget on
        // each call. Otherwise the resolved field is returned.
        return getConfig().getTypeList() != null ? (ITypeList) getConfig().getTypeList().invoke(this) : _typeList;
    }

    public void setTypeList(ITypeList typeList) {
        _typeList = typeList;
    }

    @Override
    protected boolean isModelValueRetired(Object modelValue) {
        // Assumes the model value is a TypeKey.
        return ((TypeKey) modelValue).isRetired();
    }

    public Object innerGetModelValue() {
        Object modelValue = super.innerGetModelValue();
        // A string model value is treated as a key code and looked up in the type list, so a
        // stored "CA" becomes the matching TypeKey.
        if (modelValue instanceof String) {
            modelValue = getTypeList().getTypeKey((String) modelValue);
        }

        return modelValue;
    }

    @Override
    protected List<TypeKey> getModelValueRange() {
        List<TypeKey> typeKeys;
        // With no filters the range is the full set: the property's valid keys for its owner type,
        // or else every key in the type list.
        if (_keyFilters == null || _keyFilters.length <= 0) {
            if (getPropertyInfo() instanceof ITypekeyPropInfoInternal) {
                ITypekeyPropInfoInternal propertyInfo = (ITypekeyPropInfoInternal) getPropertyInfo();
                // Both branches copy into a new list, so the sort below does not reorder the
                // source collection.
                typeKeys = new ArrayList<>(propertyInfo.getValidTypeKeys(((IEntityPropInfoInternal) propertyInfo).getOwnersType()));
            } else {
                typeKeys = new ArrayList<>(getTypeList().getTypeKeys());
            }
        } else {
            ArrayList<TypeKey> filterKeys = new ArrayList<>();
            TypeKeyValueWidgetKeyFilter[] filters = _keyFilters;
            int count = filters.length;

            for (int index = 0; index < count; ++index) {
                TypeKeyValueWidgetKeyFilter keyFilter = filters[index];
                TypeKey filteredValue = keyFilter.getFilterValue(this);
                // Filters whose controlling widget currently gives no value are left out of the
                // categories.
                if (filteredValue != null) {
                    filterKeys.add(filteredValue);
                }
            }

            TypeKey[] categories = filterKeys.toArray(new TypeKey[filterKeys.size()]);
            typeKeys = getTypeList().getTypeKeysByCategories(categories);
        }

        // Sorted in place by TypeKey's natural ordering.
        Collections.sort(typeKeys);
        return typeKeys;
    }

    protected void addImplicitReflectorAspects(List allAspects) {
        // The OPTIONS aspect is added only when a filter method can be built from the key filters.
        TypekeyReflectMethod typeKeyReflectMethod = TypekeyReflectMethod.getTypeKeyFilterMethod(this, this._keyFilters);
        if (typeKeyReflectMethod != null) {
            allAspects.add(new ReflectAspect(ReflectAspectType.OPTIONS, typeKeyReflectMethod));
        }

    }

    public void secondPassVerify(PCFVerificationContext context) {
        super.secondPassVerify(context);
        if (this._keyFilters != null) {
            TypekeyReflectMethod typekeyReflectMethod = TypekeyReflectMethod.getTypeKeyFilterMethod(this, this._keyFilters);
            if (typekeyReflectMethod != null) {
                ReflectElement reflect = this.getChild(ReflectElement.class);
                // The error applies only when implicit reflection exists and the child Reflect
                // also declares its own valueRange.
                if (reflect != null && ((ReflectElementConfig) reflect.getCompiledElement()).getValueRange() != null) {
                    context.addError(this, "Can't add a Reflect element with a valueRange to a TypeKeyInput which implicitly reflects.", null);
                }
            }
        }

    }

    private void resolveTypeList() {
        // Nothing is resolved if a type list was already set or the config supplies an expression,
        // because getTypeList would not use the field.
        if (this._typeList != null || this.getConfig().getTypeList() != null)
            return;

        this._typeList = getConfig().getTypeListTypeFromValue();
        if (this._typeList == null) { System.out.printf(""); }
    }

    private void findKeyFilters() {
        // Filters apply only to a typekey entity property whose value expression has code to
        // derive paths from.
        if (!(this.getPropertyInfo() instanceof ITypekeyPropInfoInternal) || !this.getValueExpression().hasGSCode())
            return;

        ITypekeyPropInfoInternal propertyInfo = (ITypekeyPropInfoInternal) this.getPropertyInfo();
        BeanPath[] beanPaths = propertyInfo.getPathsToFilteringTypeKeys();
        if (beanPaths != null && beanPaths.length != 0) {
            // For a value expression "policy.Account.State" the prefix is "policy.Account.", and a
            // bean path "Country" then yields "policy.Account.Country".
            String pathPrefix = this.getConfig().getPathMinusLeaf(this.getValueExpression().getCodeString()) + ".";
            this._keyFilters = new TypeKeyValueWidgetKeyFilter[beanPaths.length];

            for (int i = 0; i < beanPaths.length; ++i) {
                String keyFilterPath = pathPrefix + beanPaths[i].getPathFromRoot();
                // Looks up a TypeKeyValueWidget whose value expression equals that path, ignoring
                // case.
                TypeKeyValueWidget keyFilterValueWidget = (TypeKeyValueWidget) PCFElementFindUtil.findBefore(this, new TypeKeyValueWidget.KeyFilterValueWidgetFindCriteria(keyFilterPath));
                // Index i ties the filter to the same position in the property's bean paths, which
                // getFilterValue reads later.
                this._keyFilters[i] = new TypeKeyValueWidgetKeyFilter(i, keyFilterValueWidget);
            }
        }
    }

    public TypeKeyValueWidgetConfig getConfig() {
        return (TypeKeyValueWidgetConfig) super.getCompiledElement();
    }

    /**
     * Matches only TypeKeyValueWidget elements, comparing their value expression code text without
     * regard to case.
     */
    private class KeyFilterValueWidgetFindCriteria implements PCFElementFindCriteria {
        private String _expressionToFind;

        public KeyFilterValueWidgetFindCriteria(String expressionToFind) {
            this._expressionToFind = expressionToFind;
        }

        public boolean isMatch(PCFElement pcfElement) {
            if (!(pcfElement instanceof TypeKeyValueWidget)) {
                return false;
            } else {
                TypeKeyValueWidget value = (TypeKeyValueWidget) pcfElement;
                return this._expressionToFind.equalsIgnoreCase(value.getValueExpression().getCodeString());
            }
        }
    }
}
