/*
 * Walks the graph of beans reachable from a root breadth-first and calls traversed once for each
 * bean id. An anonymous BeanRefIterator queues foreign key targets and array elements, filtered by
 * a list of entity types that are either the only ones followed or the ones skipped. Subclasses
 * supply traversed to act on each visited bean. The root is visited even if its type would be
 * excluded.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type.predicate.InternalFieldPropertyPredicate;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BeanGraphTraverser {

  private KeyableBean _rootBean;

  public BeanGraphTraverser( KeyableBean rootBean ) {
    _rootBean = rootBean;
  }

  public KeyableBean getRootBean() {
    return _rootBean;
  }

  public void traverseExcluding( IEntityType ... types ) {
    traverse( types, true );
  }

  public void traverseIncluding( IEntityType ... types ) {
    traverse( types, false );
  }

  /**
   * With no types and exclude set, handleType returns true for every type, so every non-internal
   * link and every array is followed.
   */
  public void traverse() {
    traverseExcluding();
  }

  protected abstract void traversed( KeyableBean bean );

  protected void traverse( final IEntityType[] beanTypes, final boolean exclude ) {
    final List<KeyableBean> pendingProcessing = new ArrayList<>();
    pendingProcessing.add( _rootBean );
    BeanRefIterator refIterator = new BeanRefIterator() {
      @Override
      protected void handleForeignKey( KeyableBean bean, ILinkPropertyInfo fk ) {
        if (  InternalFieldPropertyPredicate.NOT_INTERNAL_INSTANCE.evaluate( fk ) && handleType( (IEntityType) fk.getFeatureType() ) ) {
          // Null link targets are not queued.
          KeyableBean fkBean = (KeyableBean)bean.getFieldValue( fk, true );
          if ( fkBean != null ) {
            pendingProcessing.add( fkBean );
          }
        }
      }

      @Override
      protected void handleArray( KeyableBean containerBean, IArrayPropertyInfo array ) {
        if ( handleType( array.getComponentEntityType() ) ) {
          KeyableBean[] beans = (KeyableBean[])containerBean.getFieldValue( array );
          pendingProcessing.addAll( Arrays.asList( beans ));
        }
      }

      // Example: types {A} with exclude true: a link to A or a subtype of A returns false and is
      // skipped, while a link to an unrelated type B returns true.
      private boolean handleType(IEntityType type) {
        for ( IEntityType beanType : beanTypes ) {
          if ( beanType.isAssignableFrom( type ) ) {
            return !exclude;
          }
        }
        return exclude;
      }
    };

    Set<Key> processedIds = new HashSet<Key>();
    while ( ! pendingProcessing.isEmpty() ) {
      // Taking from index 0 makes the list a first-in first-out queue, so beans nearer the root
      // are visited first.
      KeyableBean bean = pendingProcessing.remove( 0 );
      // The visited check happens on dequeue, so a bean reached by several paths or through a
      // cycle may be queued more than once but is visited only once.
      if ( ! processedIds.contains( bean.getId() ) ) {
        traversed( bean );
        processedIds.add( bean.getId() );
        refIterator.iterateOverReferencesOnBean( bean );
      }
    }
  }
}
