/*
 * Compares an entity array field's original and current values on its owning bean and keeps the
 * elements found on only one side. Keyable beans are matched by id and other beans by the bean
 * itself. The constructor does all the work once: it builds a key set for each side and filters
 * each array against the other side's keys. It also collects the sorted names of the element
 * type's DM-file columns, minus id, bean version and LoadCommandID. The getters then only return
 * these precomputed arrays.
 */
package gw.api.admin;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.Versionable;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@PublishInGosu
public class ImportDataArrayDifferences {
  private Bean[] _added;
  private Bean[] _removed;
  private String[] _orderedFieldNames;

  @Scriptable(ScriptabilityModifier.ALL)
  public ImportDataArrayDifferences(IEntityPropertyInfo field, KeyableBean owner) {
    // Both arrays are indexed directly by createKeySet and createBeanArray, with no null checks.
    Bean[] original = (Bean[]) owner.getOriginalValue(field);
    Bean[] current = (Bean[]) owner.getFieldValue(field);

    Set originalIds = createKeySet(original);
    Set currentIds = createKeySet(current);

    // Example: original ids {1,2} and current ids {2,3} give removed [1] and added [3]. Element 2,
    // present on both sides, is in neither array.
    _removed = createBeanArray(original, currentIds);
    _added = createBeanArray(current, originalIds);

    IEntityTypeInternal coreType = (IEntityTypeInternal) field.asArray().getComponentEntityType();
    Iterator<IEntityPropInfoInternal> it = coreType.getEntityProperties();
    List fieldNames = new ArrayList();
    while (it.hasNext()) {
      IEntityPropInfoInternal property = it.next();
      if (isExcludedProperty(property)) {
        continue;
      }
      fieldNames.add(property.getName());
    }

    // Sorting gives an alphabetical order that does not depend on the order in which the entity
    // type yields its properties.
    Collections.sort(fieldNames);
    _orderedFieldNames = (String[]) fieldNames.toArray(new String[fieldNames.size()]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Bean[] getAddedElements() {
    return _added;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public Bean[] getRemovedElements() {
    return _removed;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getOrderedFieldNames() {
    return _orderedFieldNames;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasRemovedElements() {
    return _removed.length > 0;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasAddedElements() {
    return _added.length > 0;
  }

  private Set createKeySet(Bean[] beans) {
    Set idSet = new HashSet();
    for (int i = 0; i < beans.length; i++) {
      idSet.add(getKey(beans[i]));
    }
    return idSet;
  }

  private Bean[] createBeanArray(Bean[] beans, Set keysToFilter) {
    List newBeans = new ArrayList();
    for (int i = 0; i < beans.length; i++) {
      Bean bean = beans[i];
      if (!keysToFilter.contains(getKey(bean))) {
        newBeans.add(bean);
      }
    }
    return (Bean[]) newBeans.toArray(new Bean[newBeans.size()]);
  }

  /**
   * A non-keyable bean is its own key, so it matches only through its equals and hashCode.
   */
  private Object getKey(Bean bean) {
    if (bean instanceof KeyableBean) {
      return ((KeyableBean) bean).getId();
    } else {
      return bean;
    }
  }


  /**
   * Lookups ignore case, so property names differing only in letter case are excluded as well.
   */
  private static final Set EXCLUDED_PROPERTIES = new CaseInsensitiveSet();

  static {
    EXCLUDED_PROPERTIES.add(Keyable.ID_DYNPROP.getPropertyName());
    EXCLUDED_PROPERTIES.add(Versionable.BEANVERSION_DYNPROP.getPropertyName());
    EXCLUDED_PROPERTIES.add("LoadCommandID");
  }

  private boolean isExcludedProperty(IEntityPropInfoInternal property) {
    // Properties with no column in the DM file are dropped before the name check.
    if (!property.isColumnInDMFile()) {
      return true;
    }

    //TODO - Find a better way to do this.
    return EXCLUDED_PROPERTIES.contains(property.getName());
  }
}
