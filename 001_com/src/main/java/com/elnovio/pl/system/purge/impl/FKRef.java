/*
 * Pairs a link property with the key it refers to, and may also keep the loaded bean; when built
 * from a key alone, getBean returns null.
 */
package com.elnovio.pl.system.purge.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;

import gw.entity.ILinkPropertyInfo;

class FKRef extends LinkRef {
    private Key _idReferingTo;
    private KeyableBean _bean;

    public FKRef(Key id, ILinkPropertyInfo linkPropertyInfo) {
        super(linkPropertyInfo);

        _idReferingTo = id;
    }

    public FKRef(KeyableBean bean, ILinkPropertyInfo linkPropertyInfo) {
        // The key comes from the bean, so for bean-built refs the id and the bean always agree.
        this(bean.getId(), linkPropertyInfo);
        _bean = bean;
    }

    public Key getIdReferingTo() {
        return _idReferingTo;
    }

    public KeyableBean getBean() {
        return _bean;
    }

}
