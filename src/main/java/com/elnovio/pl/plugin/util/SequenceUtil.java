package com.elnovio.pl.plugin.util;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Singleton inteface for Sequence Util class.
 * This class is intended for internal use by Elnovio software.
 */
public abstract class SequenceUtil {
   
    /**
     * Return the singleton instance of SequenceUtil
     */
    public static synchronized SequenceUtil getSequenceUtil() {
        // Returns null until setSequenceUtil has run. Both accessors are synchronized, so an
        // instance set on one thread is visible to callers on others.
        return _sequenceUtil;
    }
    
    /**
     * Set the singleton instance of SequenceUtil - called from within Gosu
     * only.
     */
    protected static synchronized void setSequenceUtil(SequenceUtil tools) {
        // Replaces any earlier instance. Passing null makes getSequenceUtil return null again.
        _sequenceUtil = tools;
    }
    
    /** For Gosu-compiler-generated subclasses only */
    protected SequenceUtil() {
    }
    
    /**
     * Get the next sequence number for the given string.
     * @param inc the increment for the sequence.
     * @param str the sequence name
     * @return a new sequence number
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract long next(long inc, String str);
    
    /** Singleton instance of SequenceUtil, set through call to setSequenceUtil */
    private static SequenceUtil _sequenceUtil = null;
}
