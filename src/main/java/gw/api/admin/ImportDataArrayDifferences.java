package gw.api.admin;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An instance of this class describes how an array field on a
 * given entity instance has changed from its original value:
 * which elements were added and which elements were removed.
 */
@PublishInGosu
public class ImportDataArrayDifferences {
  private Bean[] _added;
  private Bean[] _removed;
  private String[] _orderedFieldNames;

  public ImportDataArrayDifferences(IEntityPropertyInfo field, KeyableBean owner) {
    // Both arrays must be non-null, because createKeySet reads their length.
    Bean[] original = (Bean[]) owner.getOriginalValue(field);  //original value of the array
    Bean[] current  = (Bean[]) owner.getFieldValue(field);     //current value of the array

    // KeyableBeans are matched by ID, other beans by the bean itself. Duplicate keys collapse in
    // these sets.
    Set originalIds = createKeySet(original);
    Set currentIds = createKeySet(current);

    //deleted: original_ids - current_ids
    _removed = createBeanArray(original, currentIds);

    //added: current_ids - original_ids
    _added = createBeanArray(current, originalIds);

    //get the properties for the core type of the array
    IEntityTypeInternal coreType = InternalMethods.asIEntityTypeInternal(InternalMethods.asIEntityPropInfoInternal(field).asArray().getComponentEntityType());
    // The columns come from the array's component type, not from the owner.
    Iterator<IEntityPropertyInfo> it = coreType.getEntityProperties();
    List fieldNames = new ArrayList<String>();
    while (it.hasNext()) {
      IEntityPropInfoInternal property = InternalMethods.asIEntityPropInfoInternal(it.next());
      if (!isExcludedProperty(property)) {
        fieldNames.add(property.getName());
      }
    }

    //order the fields so that the rows are displayed consistently
    Collections.sort(fieldNames);

    _orderedFieldNames = (String[]) fieldNames.toArray(new String[fieldNames.size()]);
  }

  public Bean[] getAddedElements() {
    return _added;
  }

  public Bean[] getRemovedElements() {
    return _removed;
  }

  public String[] getOrderedFieldNames() {
    return _orderedFieldNames;
  }

  public boolean hasRemovedElements() {
    return _removed.length > 0;
  }

  public boolean hasAddedElements() {
    return _added.length > 0;
  }

  private Set createKeySet(Bean[] beans) {
    Set idSet = new HashSet<Object>();
    // An empty array gives an empty set.
    for (int i = 0; i < beans.length; i++) {
      idSet.add(getKey(beans[i]));
    }

    return idSet;
  }

  private Bean[] createBeanArray(Bean[] beans, Set keysToFilter) {
    List newBeans = new ArrayList<Bean>();
    for (int i = 0; i < beans.length; i++) {
      Bean bean = beans[i];
      // A bean is kept once for each time it occurs in beans, provided its key is absent from the
      // other side.
      if (!keysToFilter.contains(getKey(bean))) {
        newBeans.add(bean);
      }
    }

    return (Bean[]) newBeans.toArray(new Bean[newBeans.size()]);
  }

  private Object getKey(Bean bean) {
    if (bean instanceof KeyableBean) {
      return ((KeyableBean)bean).getID();
    } else {
      return bean;
    }
  }


  /**
   * Case-insensitive, so these names are excluded whatever their case.
   */
  private static final Set EXCLUDED_PROPERTIES = new CaseInsensitiveSet();
  static {
    //exclude the id and version properties
    EXCLUDED_PROPERTIES.add(KeyableBean.ID_DYNPROP.getPropertyName());
    EXCLUDED_PROPERTIES.add(Versionable.BEANVERSION_DYNPROP.getPropertyName());
    EXCLUDED_PROPERTIES.add("LoadCommandID");
  }

  private boolean isExcludedProperty(IEntityPropInfoInternal property) {
    // Anything that is not a non-denormalized column, array or link is excluded before the name
    // check.
    if (!property.isNonDenormColumnOrArrayOrLink()) {
      return true;
    }
    return EXCLUDED_PROPERTIES.contains(property.getName());
  }
}
