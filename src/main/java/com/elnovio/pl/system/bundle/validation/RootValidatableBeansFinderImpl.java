/*
 * Collects the beans of a bundle that need validation. Each inserted, updated and removed bean
 * that can be persisted contributes bean IDs, directly and through the top-level objects the graph
 * maps it to. IDs of beans marked for delete are then dropped, and the rest are loaded from the
 * bundle and passed through BundleWriter.beforeRules. The two public methods follow the same
 * steps; they differ only in that the Validatable list admits a changed bean's own ID only when
 * that bean is Validatable.
 */
package com.elnovio.pl.system.bundle.validation;

import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;
import entity.Validatable;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RootValidatableBeansFinderImpl implements RootValidatableBeansFinder {

  private GraphToValidatableBeans _graph;

  public RootValidatableBeansFinderImpl() {
    // Without an argument, the graph is built from the trigger graph held by DatabaseDependencies.
    this(DatabaseDependencies.getValidationTriggerGraph());
  }

  public RootValidatableBeansFinderImpl(ValidationTriggerGraph validationTriggerGraph) {
    _graph = new GraphToValidatableBeansImpl(validationTriggerGraph);
  }

  public RootValidatableBeansFinderImpl(GraphToValidatableBeans graphToValidatableBeans) {
    _graph = graphToValidatableBeans;
  }

  public List<? extends Bean> findRootBeansToValidateForDataType(Bundle bundle) {
    // A set, so an ID reached both directly and through the graph is validated only once.
    Set validatableBeanIDs = new HashSet();

    Iterator it = bundle.getInsertedBeans().iterator();
    it=wrapForNonPersistant(it);
    while (it.hasNext()) {
      Bean bean = (Bean) it.next();
      // Inserted beans not visible to rules are skipped entirely, including their graph lookup;
      // updated and removed beans get no such check.
      if (!InternalMethods.asBeanInternal(bean).visibleToRules()) {
        continue;
      }
      if (!(bean instanceof DoesNotValidateOnCommit)) {
        validatableBeanIDs.add(((KeyableBean) bean).getID());
      }
      if (bean instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToInsertedBean((KeyableBean) bean));
      }
    }

    it = bundle.getUpdatedBeans().iterator();
    it=wrapForNonPersistant(it);
    while (it.hasNext()) {
      Object object = it.next();
      if (!(object instanceof DoesNotValidateOnCommit)) {
        validatableBeanIDs.add(((KeyableBean) object).getID());
      }
      if (object instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToUpdatedBean((KeyableBean) object));
      }
    }

    it = bundle.getRemovedBeans().iterator();
    it=wrapForNonPersistant(it);
    while (it.hasNext())
    {
      Object object = it.next();
      if (object instanceof KeyableBean) {
        // Removed beans never add their own ID, only the IDs of the top-level objects that refer
        // to them.
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToRemovedBean((KeyableBean) object));
      }
    }

    it = validatableBeanIDs.iterator();
    while (it.hasNext()) {
      Key key = (Key) it.next();
      // Beans being deleted are not validated. They are removed through the iterator, because
      // removing from the HashSet directly while iterating it would throw
      // ConcurrentModificationException.
      if (InternalMethods.asBundleInternal(bundle).isForDelete(key)) {
        it.remove();
      }
    }

    List ids = new ArrayList<Key>();
    Iterator iterator = validatableBeanIDs.iterator();
    while (iterator.hasNext()) {
      Key key = (Key) iterator.next();
      ids.add(bundle.loadBean(key));
    }
    // Despite its name, the list holds loaded beans, and callers receive the list returned by
    // beforeRules rather than the one built above.
    ids = BundleWriter.beforeRules(ids);

    return ids;
  }

  public List<? extends Validatable> findRootBeansToValidate(Bundle bundle) {
    Set validatableBeanIDs = new HashSet();

    Iterator it = bundle.getInsertedBeans().iterator();
    it = wrapForNonPersistant(it);
    while (it.hasNext())
    {
      Bean bean = (Bean) it.next();
      if (!InternalMethods.asBeanInternal(bean).visibleToRules()) {
        continue;
      }
      // Unlike the data-type pass, a changed bean adds its own ID here only when it is
      // Validatable; its graph lookup still runs either way.
      if ((bean instanceof Validatable) && (!(bean instanceof DoesNotValidateOnCommit))) {
        validatableBeanIDs.add(((KeyableBean) bean).getID());
      }
      if (bean instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToInsertedBean((KeyableBean) bean));
      }
    }

    it = bundle.getUpdatedBeans().iterator();
    it=wrapForNonPersistant(it);
    while (it.hasNext())
    {
      Object object = it.next();
      if ((object instanceof Validatable) && (!(object instanceof DoesNotValidateOnCommit))) {
        validatableBeanIDs.add(((KeyableBean) object).getID());
      }
      if (object instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToUpdatedBean((KeyableBean) object));
      }
    }

    it = bundle.getRemovedBeans().iterator();
    it=wrapForNonPersistant(it);
    while (it.hasNext())
    {
      Object object = it.next();
      if (object instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToRemovedBean((KeyableBean) object));
      }
    }

    it = validatableBeanIDs.iterator();
    while (it.hasNext())
    {
      Key key = (Key) it.next();

      if (InternalMethods.asBundleInternal(bundle).isForDelete(key)) {
        it.remove();
      }
    }

    List ids = new ArrayList<Key>();
    Iterator iterator = validatableBeanIDs.iterator();
    while (iterator.hasNext()) {
      Key key = (Key) iterator.next();
      ids.add(bundle.loadBean(key));
    }
    ids = BundleWriter.beforeRules(ids);

    return ids;
  }

  // Skips beans that cannot be persisted to the database.
  private Iterator wrapForNonPersistant(Iterator it) {
    // Filtering is lazy: canPersistToDatabase is called as each element is reached, and beans that
    // answer false are never returned.
    it=new FilterIterator(it,new Predicate(){
      public boolean evaluate(Object object) {
        return InternalMethods.asKeyableBeanInternal((KeyableBean)object).canPersistToDatabase();  
      }
    });
    return it;
  }
}
