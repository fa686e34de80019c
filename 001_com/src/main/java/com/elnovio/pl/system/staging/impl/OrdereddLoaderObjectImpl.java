package com.elnovio.pl.system.staging.impl;

import com.elnovio.pl.system.staging.OrdereddLoaderObject;
import com.elnovio.pl.system.staging.gen.OrdereddLoaderObjectStub;

/**
 * A class that serves as a base for PL loader objects that may need to be ordered in a List attached to one or several
 * other objects.
 */
public class OrdereddLoaderObjectImpl extends OrdereddLoaderObjectStub implements OrdereddLoaderObject
{
    /**
     * No no-argument constructor is offered, so every instance is built against an existing owner
     * passed on to the base.
     */
    public OrdereddLoaderObjectImpl(final OrdereddLoaderObject owner)
    {
        super(owner);
    }

}
