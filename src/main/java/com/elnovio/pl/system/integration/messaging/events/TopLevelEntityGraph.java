/*
 * Finds the ids of top-level objects that reach a changed entity bean through chains of link and
 * array properties, which a subclass supplies per entity type. For an update, each chain is
 * resolved either through the bundle or directly. Single-link chains take shortcuts that read the
 * bean's own fields. For an insert or removal, only chains whose last link is an array count. The
 * bean's container key is read and used only when the subclass reports that container unmodified
 * in the bean's bundle. Results go into a HashSet, so an id reached by several chains appears
 * once.
 */
package com.elnovio.pl.system.integration.messaging.events;

import com.elnovio.pl.system.graph.Chain;
import com.elnovio.pl.system.graph.Link;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class TopLevelEntityGraph {
    public Set getTopLevelObjectIdsReferringToUpdatedBean(KeyableBean bean) {
        Set result = new HashSet();
        List chains = getChainsToTopLevelObjects(bean.getIntrinsicType());
        Iterator iter = chains.iterator();
        while (iter.hasNext()) {
            Chain chain = (Chain) iter.next();
            // The hook is asked again for every chain, though its answer depends only on the bean.
            if (traverseChainInBundle(bean)) {
                processChainInBundle(chain, bean, result);
            } else {
                processChainNormally(chain, bean, result);
            }
        }
        return result;
    }

    /**
     * By default it returns false, so every chain takes the direct path unless a subclass
     * overrides this.
     */
    protected boolean traverseChainInBundle(KeyableBean beanToTraverseInBundle) {return false;}

    private void processChainNormally(Chain chain, KeyableBean modifiedBean, Set result) {
        // For a one-link array chain, the container key is the bean's own associated foreign-key
        // field, so no lookup is needed. A null key adds nothing.
        if(chain.getLength()==1 && InternalMethods.asIQueryablePropertyInfoInternal(chain.getFirst().getLinkData()).isArray()){
            // optimization for case:  updated array element item
            Key containerId = (Key)InternalMethods.asKeyableBeanInternal(modifiedBean).getRawFieldValue(InternalMethods.asIEntityPropInfoInternal(chain.getFirst().getLinkData()).asArray().getAssociatedProperty());
            if (containerId != null)
                result.add(containerId);
        } else if(chain.getLength()==1 && InternalMethods.asIQueryablePropertyInfoInternal(chain.getFirst().getLinkData()).isLink() &&  InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo)chain.getFirst().getLinkData()).hasAssociatedArrays()){
            // optimization for case: updated bean is the target of a link with associated arrays
            KeyableBean[] ds = (KeyableBean[]) modifiedBean.getFieldValue(InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) chain.getFirst().getLinkData()).getAssociatedPropertyForType(modifiedBean.getIntrinsicType()));
            for(int i=0;i<ds.length;i++)
                result.add(ds[i].getID());
        }else
            result.addAll(chain.getSourceIds(modifiedBean.getID()));

    }

    private void processChainInBundle(Chain chain, KeyableBean modifiedBean, Set result) {
        // The chain decides how far the bundle can be used.
        result.addAll(chain.getSourceIdsViaBundleIfPossible(modifiedBean));
    }

    public Set getTopLevelObjectIdsReferringToInsertedBean(KeyableBean bean) {
        return getTopLevelObjectIdsForChainsEndingInVirtualArray(bean);
    }

    public Set getTopLevelObjectIdsReferringToRemovedBean(KeyableBean bean) {
        return getTopLevelObjectIdsForChainsEndingInVirtualArray(bean);
    }

    /**
     * Inserts and removals share this path.
     */
    private Set getTopLevelObjectIdsForChainsEndingInVirtualArray(KeyableBean bean) {
        Set result = new HashSet();
        List chains = getChainsToTopLevelObjects(bean.getIntrinsicType());
        Iterator iter = chains.iterator();
        while (iter.hasNext()) {
            Chain chain = (Chain) iter.next();
            Link lastLink = chain.getLast();
            IEntityPropertyInfo linkData = lastLink.getLinkData();
            // Chains that do not end in an array link are skipped.
            if (InternalMethods.asIQueryablePropertyInfoInternal(linkData).isArray()) {
                Key containerId = (Key)(InternalMethods.asKeyableBeanInternal(bean).getRawFieldValue(InternalMethods.asIEntityPropInfoInternal(linkData).asArray().getAssociatedProperty()));
                // A null container key or a container the subclass reports as modified adds
                // nothing for this chain.
                if (containerId != null && isContainerUnmodified(bean.getBundle(), containerId)) {
                    Chain prefix = chain.getPrefix();
                    // With no prefix, the container itself is added as the top-level id.
                    if (prefix == null) {
                        result.add(containerId);
                    } else {
                        // Otherwise the prefix walks back from the container to its source ids.
                        result.addAll(prefix.getSourceIds(containerId));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Subclasses decide, per bundle, whether the container counts as unmodified.
     */
    protected abstract boolean isContainerUnmodified(Bundle bundle, Key containerId);
    /**
     * Supplies the chains leading from the given entity type to top-level objects.
     */
    protected abstract List<Chain> getChainsToTopLevelObjects(IEntityType bean);
}
