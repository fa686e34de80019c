/*
 * Binds the versionable bean proxy base to the MessageContext stub interface without adding any
 * members.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

public abstract class MessageContextBaseStub extends AbstractVersionableBeanProxy implements MessageContextBaseStubI {
}
