/*
 * Visits the references held by a bean, first its non-virtual foreign keys and then its arrays,
 * passing each property to the subclass's handleForeignKey and handleArray hooks. Both kinds come
 * from the bean's type info, filtered to internal property infos marked as columns in the DM file.
 * iterateOverReferencesOnBundle applies the same visit to each bean in a bundle and can skip beans
 * the bundle reports as removed.
 */
package com.elnovio.pl.system.bundle;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.iterators.FilterIterator;

public abstract class BeanRefIterator {

  public void iterateOverReferencesOnBean( KeyableBean root ) {
    Iterator<ILinkPropertyInfo> linkIter = linkIterator( root.getEntityIntrinsicType() );
    while( linkIter.hasNext() ) {
      handleForeignKey( root, linkIter.next());
    }
    Iterator<IArrayPropertyInfo> arrayIter = arrayIterator( root.getEntityIntrinsicType() );
    while( arrayIter.hasNext() ) {
      handleArray( root, arrayIter.next() );
    }
  }

  public void iterateOverReferencesOnBundle( final EntityBundle bundle, final boolean includeRemoved ) {
    List beans = bundle.getBeans( new Predicate() {
      public boolean evaluate( Object o ) {
        // When includeRemoved is false, removed beans are filtered out before any hook runs for
        // them.
        return includeRemoved || ! bundle.isRemoved( ((KeyableBean)o).getId() );
      }
    } );
    for ( Object o : beans ) {
      final KeyableBean bean = (KeyableBean) o;
      iterateOverReferencesOnBean( bean );
    }
  }

  protected abstract void handleForeignKey( KeyableBean bean, ILinkPropertyInfo fk );
  protected abstract void handleArray( KeyableBean containerBean, IArrayPropertyInfo array );

  private Iterator<IArrayPropertyInfo> arrayIterator( IEntityType type ) {
    // FilterIterator filters the property iterator lazily; the instanceof test runs before the
    // casts, so other property info types are skipped instead of failing the cast.
    return new FilterIterator( type.getTypeInfo().getProperties().iterator(), new Predicate() {
        public boolean evaluate( Object object ) {
            return object instanceof IEntityPropInfoInternal
                && ((IEntityPropInfoInternal) object).isColumnInDMFile()
                && ((IEntityPropInfoInternal) object).isArray();
        }
    } );
  }

  private Iterator<ILinkPropertyInfo> linkIterator( IEntityType type ) {
    return new FilterIterator( type.getTypeInfo().getProperties().iterator(), new Predicate() {
        public boolean evaluate( Object object ) {
            return object instanceof IEntityPropInfoInternal
                && ((IEntityPropInfoInternal) object).isColumnInDMFile()
                && ((IEntityPropInfoInternal) object).isLink()
                && !((IEntityPropInfoInternal) object).asLink().isVirtual();
        }
    } );
  }
}
