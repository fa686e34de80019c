/*
 * Holds one link property and answers how its database column behaves when the referenced row is
 * deleted: block (NOACTION), cascade delete or set null, plus whether the referenced row itself is
 * deleted. Each answer is looked up from column metadata on every call, using the same rules as
 * LinkNode.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.type.DeleteBehavior;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.entity.ILinkPropertyInfo;

class LinkRef {
    private ILinkPropertyInfo _linkPropertyInfo;

    public LinkRef(ILinkPropertyInfo linkPropertyInfo) {
        _linkPropertyInfo = linkPropertyInfo;
    }

    public ILinkPropertyInfo getLinkPropertyInfo() {
        return _linkPropertyInfo;
    }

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

}
