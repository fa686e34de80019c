package com.elnovio.pl.plugin.util;

import com.elnovio.external.typelist.TypeKey;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Singleton inteface for Typecode Mapper Util class.
 * This class is intended for internal use by Elnovio software.
 */
public abstract class TypecodeMapperUtil {
    
    /**
     * Return the singleton instance of TypecodeMapperUtil
     */
    public static synchronized TypecodeMapperUtil getTypecodeMapperUtil() {
        // Returns null until setTypecodeMapperUtil has been called, so callers get no mapper
        // before registration. The getter and setter are synchronized on the same class, so an
        // instance registered on one thread is seen by every later caller on any thread.
        return _typecodeMapperUtil;
    }
    
    /**
     * Set the singleton instance of TypecodeMapperUtil - called from within Gosu
     * only.
     */
    protected static synchronized void setTypecodeMapperUtil(TypecodeMapperUtil tools) {
        // Overwrites whatever instance was registered before. Passing null makes
        // getTypecodeMapperUtil return null afterwards, as before the first registration.
        _typecodeMapperUtil = tools;
    }
    
    /** For Gosu-compiler-generated subclasses only */
    protected TypecodeMapperUtil() {
    }
          
    /**
     * Get the list of typecodes from the mapper for given typelist.
     * @param typelistName    typelist name
     * @return TypeKey[] possible values
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract TypeKey[] getTypelistValues(String typelistName);

    /**
     * Gets the typecodes for a typelist, category and alias
     * @param alias - the alias of the typecode we're trying to map to
     * @param category - the external category of the system providing the alias
     * @param typelist - the typelist of the system from which we're mapping the typecode
     * @return returns the array of internal typecodes that match the alias for the category and typelist
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract TypeKey[] getInternalCodesByAlias(String typelist, String category, String alias);

    /**
     * Gets the single typecode for a typelist, category and alias
     * @param alias - the alias of the typecode we're trying to map to
     * @param category - the external category of the system providing the alias
     * @param typelist - the typelist of the system from which we're mapping the typecode
     * @return TypeKey if there's an entry in the mapping table
     */
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract TypeKey getInternalCodeByAlias(String typelist, String category, String alias);
    
    /**
     * Gets the aliases for a typelist, category and typecode
     * @param internalCode - the internal typecode that we're trying to find the alias for
     * @param category - the external category that we want to find the alias for
     * @param typelist - the typelist of the system that we'd like to map a typecode from
     * @return array of Strings that match the internalCode for the category and typelist
     */    
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract String[] getAliasesByInternalCode(String typelist, String category, String internalCode);

    /**
     * Gets the alias for a typelist, category and typecode
     * @param internalCode - the internal typecode that we're trying to find the alias for
     * @param category - the external category that we want to find the alias for
     * @param typelist - the typelist of the system that we'd like to map a typecode from
     * @return String matching the internalCode for the category and typelist
     */    
    @Scriptable(ScriptabilityModifier.ALL)
    public abstract String getAliasByInternalCode(String typelist, String category, String internalCode);

    /** Singleton instance of TypecodeMapperUtil, set through call to setTypecodeMapperUtil */
    private static TypecodeMapperUtil _typecodeMapperUtil = null;
}
