/*
 * Aspect implementation for OverlapTable that adds no behavior beyond what AspectBase provides.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.system.entity.aspect.AspectBase;

import entity.OverlapTable;

public class OverlapTableImpl extends AspectBase {
    public OverlapTableImpl(OverlapTable owner) {
        super(owner);
    }
}
