/*
 * Tree node for one foreign-key reference: it wraps an FKRef and exposes its key and bean.
 * setRefsToMe installs the child nodes and points each one back at this node, so parent walks from
 * those children reach it. The array must be non-null.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

class FKNode extends LinkNode {
    private FKRef _fkRef;
    private LinkNode[] _refsToMe;

    public FKNode(FKRef fkRef, LinkNode parent) {
        super(fkRef.getLinkPropertyInfo(), parent);

        _fkRef = fkRef;
    }

    public FKRef getFkRef() {
        return _fkRef;
    }

    public Key getId() {
        return _fkRef.getIdReferingTo();
    }

    public KeyableBean getBean() {
        return _fkRef.getBean();
    }

    public LinkNode[] getRefsToMe() {
        return _refsToMe;
    }

    public void setRefsToMe(LinkNode[] refsToMe) {
        _refsToMe = refsToMe;

        for (int i = 0; i < refsToMe.length; i++) {
            LinkNode node = refsToMe[i];
            node.setParent(this);
        }
    }
}
