package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.Link;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents the graph of (single-direction) Links that we work with.
 * 
 */
public abstract class TopLevelEntityGraph
{
  /**
   * For a bean which has been updated, return all ids of those top-level objects
   * which may reference this bean directly or indirectly, and which should rerun
   * rule sets that they fire.
   */
  public Set getTopLevelObjectIdsReferringToUpdatedBean( KeyableBean updatedBean )
  {
    // Holds Keys. A top-level object reached by several chains appears once.
    Set result = new HashSet();

    List chains = getChainsToTopLevelObjects( updatedBean.getEntityIntrinsicType() );
    Iterator iter = chains.iterator();
    while (iter.hasNext())
    {
      Chain chain = (Chain) iter.next();

      // The choice depends only on the bean, so all chains for one bean take the same route. The
      // base class always returns false.
      if (traverseChainInBundle( updatedBean))
      {
        // resolve the chain through beans already in the bundle
        processChainInBundle( chain, updatedBean, result );
      }
      else
      {
        // normal processing for ordinary events
        processChainNormally( chain, updatedBean, result );
      }
    }

    return result;
  }

  /**
   * Defines if owning beans which are part of the bundle should be traversed or not. If true, the chain
   * is resolved via the bundle where possible to find the IDs of the corresponding owning beans.
   */
  protected boolean traverseChainInBundle( KeyableBean leafBean ) {
    return false;
  }

  private void processChainNormally( Chain chain, KeyableBean updatedBean, Set result ) {
    // For a single array link, the updated bean holds its parent's key in the array's associated
    // property. A null key adds nothing.
    if ( chain.getLength() == 1 && chain.getFirst().getLinkData().isArray() )
    {
      // array case -- the array has an associated property used to identified the parent bean
      Key containerId = (Key) updatedBean.getFieldValue( chain.getFirst().getLinkData().asArray().getAssociatedProperty() );
      if ( containerId != null )
      {
        result.add( containerId );
      }
    }
    else if ( chain.getLength() == 1 && chain.getFirst().getLinkData().isLink() && ((ILinkPropInfoInternal)chain.getFirst().getLinkData()) .hasAssociatedArrays() )
    {
      // FK case -- the FK has associated arrays holding the parent beans
      KeyableBean[] containerId = (KeyableBean[]) updatedBean.getFieldValue( ((ILinkPropInfoInternal)chain.getFirst().getLinkData()).getAssociatedPropertyForType(updatedBean.getIntrinsicType()) );
      // Each bean in the foreign key's associated array for this bean's type is a parent and
      // contributes its id.
      for( int i = 0; i < containerId.length; i++ )
        result.add( containerId[i].getId());
      
    } else
    {
      // Longer chains are walked back from the bean's id to the ids at the chain's start.
      result.addAll( chain.getSourceIds( updatedBean.getId() ) );
    }
  }
    
  private void processChainInBundle( Chain chain, KeyableBean updatedBean, Set result ) {
    // the traversed path is used so that any bean on the path already part of the
    // bundle will be used so that modified beans also can propagate events here.
    result.addAll( chain.getSourceIdsViaBundleIfPossible( updatedBean ) );
  }

  /**
   * For a Keyable bean that is newly inserted in a bundle, return the keys of
   * all top level object that might possibly be affected by this insert.
   *
   * Only chains ending in an array are considered.
   */
  public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean insertedBean) {
    // Insert and removal share one path. Only chains whose last link is an array count, because
    // the array member holds its container's key.
    return getTopLevelObjectIdsForChainsEndingInVirtualArray( insertedBean );
  }

  /**
   * For a Keyable bean that is removed from a bundle, return the keys of
   * all top level object that might possibly be affected by this removal.
   *
   * Only chains ending in an array are considered.
   */
  public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean removedBean)
  {
    return getTopLevelObjectIdsForChainsEndingInVirtualArray( removedBean );
  }

  /**
   * Gets the ids of top-level objects for chains ending with a
   * Virtual Array. Works for both dirty or removed (deleted) beans
   */
  private Set getTopLevelObjectIdsForChainsEndingInVirtualArray(KeyableBean bean) {
    Set result = new HashSet(  );

    List chains = getChainsToTopLevelObjects( bean.getEntityIntrinsicType() );
    Iterator iter = chains.iterator();
    while (iter.hasNext())
    {
      Chain chain = (Chain) iter.next();

      // work on each chain -- we're only interested in those ending in an array
      Link lastLink = chain.getLast();
      
      IEntityPropertyInfo linkData = lastLink.getLinkData();
      // Chains ending in a foreign key are skipped.
      if( linkData.isArray() )
      {
        Key containerId = (Key) bean.getFieldValue( linkData.asArray().getAssociatedProperty() );
        // A null container key, or a container that was inserted, removed or changed in an
        // event-relevant way, adds nothing.
        if ((containerId != null) && isContainerUnmodified( bean.getBundle(), containerId )) {
          // With no prefix, the container is itself the top-level object. Otherwise the prefix is
          // walked back from the container: for A->B->C ending in an array, the key found on C is
          // B's, and the prefix A->B yields A's ids.
          Chain prefix = chain.getPrefix();

          if (prefix == null) {
            result.add(containerId);
          } else {
            result.addAll(prefix.getSourceIds(containerId));
          }
        }
      }
    }
    return result;
  }

  /**
   * Get the paths from the specified non top-level object type to the top level objects
   * @param nonTopLevelClassData the class data for the non top-level object type to start from
   * @return a list of paths from the object type to top-level objects
   */
  protected abstract List getChainsToTopLevelObjects(IEntityType nonTopLevelClassData);

  /**
   * Indicate if a container is unmodified within the bundle, i.e. it is not in the bundle,
   * only read, or updated without any event relevant fields changed.
   */
  protected abstract boolean isContainerUnmodified( EntityBundle bundle, Key containerId );
}
