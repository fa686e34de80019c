package com.elnovio.pl.system.gosu;

import gw.lang.parser.ILanguageLevel;

/**
 * Platform language level; not the standard Gosu level
 */
public class PLLanguageLevel implements ILanguageLevel {
    /**
     * Reports a non-standard level that also rejects naked catch statements.
     */
    public boolean isStandard() {
        return false;
    }

    public boolean supportsNakedCatchStatements() {
        return false;
    }
}
