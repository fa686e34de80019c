package com.elnovio.pl.system.bundle.validation;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.entity.DoesNotValidateOnCommit;
import com.elnovio.pl.system.entity.Validatable;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.entity.proxy.BeanProxy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

/**
 * Collects the Validatable beans changed in the bundle plus the top-level beans their changes
 * reach, loaded and passed through beforeRules.
 */
public class RootValidatableBeansFinderImpl implements RootValidatableBeansFinder {

  private GraphToValidatableBeans _graph;

  public RootValidatableBeansFinderImpl() {
    this(DatabaseDependencies.getValidationTriggerGraph());
  }

  public RootValidatableBeansFinderImpl(ValidationTriggerGraph validationTriggerGraph) {
    _graph = new GraphToValidatableBeansImpl(validationTriggerGraph);
  }


  public RootValidatableBeansFinderImpl(GraphToValidatableBeans graphToValidatableBeans) {
    _graph = graphToValidatableBeans;
  }

  /**
   * @param pBundle A bundle
   * @return List of root beans that need to be validated before committing the bundle
   */
  public List findRootBeansToValidate(EntityBundle pBundle) {

    // a set of beans to examine for validation
    Set validatableBeanIDs = new HashSet();
    Iterator it;

    // inserted beans that are not visible to rules are skipped
    it = pBundle.getBeansToBeInsertedInOrder().iterator();
    // Beans that cannot persist to the database are skipped in all three passes.
    it = wrapForNonPersistant(it);
    while (it.hasNext()) {
      // Every persistable inserted bean must be a BeanProxy, or this cast throws.
      BeanProxy obj = (BeanProxy) it.next();
      if (!obj.visibleToRules()) {
        continue;
      }
      // always add any Validatable inserted beans
      if (obj instanceof Validatable && !(obj instanceof DoesNotValidateOnCommit)) {
          validatableBeanIDs.add(((Keyable) obj).getId());
      }
      if (obj instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToInsertedBean((KeyableBean) obj));
      }
    }

    it = pBundle.getBeansToBeUpdated().iterator();
    it = wrapForNonPersistant(it);
    while (it.hasNext()) {
      Object obj = it.next();
      // Non-versionable updated beans are always examined. Versionable ones need a changed field
      // and must allow triggering.
      if (obj instanceof VersionableBean) {
        VersionableBean vbean = (VersionableBean) obj;
        // only care about updated beans for which we have a changed field
        if (!vbean.isAnyFieldChanged() || !vbean.shouldTriggerValidation()) {
          continue;
        }
      }
      if (obj instanceof Validatable && !(obj instanceof DoesNotValidateOnCommit)) {
        validatableBeanIDs.add(((Keyable) obj).getId());
      }

      if (obj instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToUpdatedBean((KeyableBean) obj));
      }
    }

    it = pBundle.getBeansToBeRemoved().iterator();
    it = wrapForNonPersistant(it);
    while (it.hasNext()) {
      Object obj = it.next();

      // A removed bean is never added itself, only the top-level beans referring to it.
      if (obj instanceof KeyableBean) {
        validatableBeanIDs.addAll(_graph.getTopLevelObjectIdsReferringToRemovedBean((KeyableBean) obj));
      }
    }

    // remove any beans that are actually being removed
    it = validatableBeanIDs.iterator();
    // Drops ids removed in this bundle, including top-level beans reached through other changes,
    // because removed beans cannot be loaded for validation.
    while (it.hasNext()) {
      Key idValue = (Key) it.next();
      if (pBundle.isRemoved(idValue)) {
        it.remove();
      }
    }

    // now load all the beans that must be validated!
    List ids = new ArrayList();

    // Set iteration order, so the list order is unspecified but holds no duplicates.
    for (Object validatableBeanID : validatableBeanIDs) {
      Key key = (Key) validatableBeanID;
      ids.add(pBundle.loadBean(key));
    }

    // make sure we invoke "beforeRules" on all the beans
    // we are about to validate
    ids = BundleWriter.beforeRules(ids);

    return ids;
  }

  private Iterator wrapForNonPersistant(Iterator it) {
    it = new FilterIterator(it, new Predicate() {
      public boolean evaluate(Object obj) {
        // Assumes every element is a KeyableBean; any other type throws here.
        return ((KeyableBean) obj).canPersistToDatabase();
      }
    });
    return it;
  }
}
