/*
 * Abstract base that joins the generated history stub with the HistoryBase interface.
 */
package com.elnovio.pl.domain.history.impl;

import com.elnovio.pl.domain.history.HistoryBase;
import com.elnovio.pl.domain.history.gen.HistoryBaseStub;

public abstract class HistoryBaseImpl extends HistoryBaseStub implements HistoryBase {
}
