/*
 * Base node of a tree of link references; each node holds a link property, optional outgoing
 * FKRefs and a parent pointer. The delete-behavior predicates read the link column's settings from
 * database metadata on every call. getRootId climbs parent pointers to return the key of the
 * tree's top node.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.type.DeleteBehavior;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.ILinkPropertyInfo;

abstract class LinkNode {

    protected ILinkPropertyInfo _linkPropertyInfo;
    private FKRef[] _refsFromMe;
    private LinkNode _parent;

    protected LinkNode(ILinkPropertyInfo linkPropertyInfo, LinkNode parent) {
        _linkPropertyInfo = linkPropertyInfo;
        _parent = parent;
        _refsFromMe = null;
    }

    public FKRef[] getRefsFromMe() {
        return _refsFromMe;
    }

    public void setRefsFromMe(FKRef[] refsFromMe) {
        _refsFromMe = refsFromMe;
    }

    public LinkNode getParent() {
        return _parent;
    }

    public void setParent(LinkNode parent) {
        _parent = parent;
    }

    public ILinkPropertyInfo getLinkPropertyInfo() {
        return _linkPropertyInfo;
    }

    /**
     * Each of these three predicates matches one DeleteBehavior value, so for a given column at
     * most one of them is true.
     */
    public boolean blockIfReferredToDeleted() {
        return DBColumnMetadata.getColumn(getLinkPropertyInfo()).asLink().getDeleteBehavior() == DeleteBehavior.NOACTION;
    }

    public boolean deleteIfReferredToDeleted() {
        return DBColumnMetadata.getColumn(getLinkPropertyInfo()).asLink().getDeleteBehavior() == DeleteBehavior.CASCADE;
    }

    public boolean setNullIfReferredToDeleted() {
        return DBColumnMetadata.getColumn(getLinkPropertyInfo()).asLink().getDeleteBehavior() == DeleteBehavior.SETNULL;
    }

    public boolean deleteReferredTo() {
        return DBColumnMetadata.getColumn(getLinkPropertyInfo()).asLink().isDeleteFK();
    }

    /**
     * The topmost node must be an FKNode, or the cast throws ClassCastException; a node with no
     * parent returns its own id.
     */
    public Key getRootId() {
        LinkNode parent = this;
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        return ((FKNode) parent).getId();
    }
}
