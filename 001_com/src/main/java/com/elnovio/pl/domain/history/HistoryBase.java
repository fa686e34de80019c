/*
 * History entity interface published to Gosu; its members come from HistoryBaseStubI.
 */
package com.elnovio.pl.domain.history;

import com.elnovio.pl.domain.history.gen.HistoryBaseStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface HistoryBase extends HistoryBaseStubI {
}
