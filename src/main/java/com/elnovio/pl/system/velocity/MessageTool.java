package com.elnovio.pl.system.velocity;

import entity.KeyableBean;

import java.math.BigDecimal;

/**
 * Interface that provides conversion and formatting methods for applications that use Velocity templates.  The <code>MessageTool</code>
 * is commonly used with message templates.
 */
public interface MessageTool {
    /**
     * Stores the provided key/element mapping so that it can be used by the velocity template.
     * @param strKey The string key by which to reference the element
     * @param aKeyable The element to add to the map
     * @see com.elnovio.pl.system.velocity.MessageTool#getFromTempMap(Object)
     */
    public void addKey(String strKey, KeyableBean aKeyable);

    /**
     * Adds a mapping to the temp map.
     * @param aKey the key used to retrieve the value
     * @param aValue the data to store
     * @see com.elnovio.pl.system.velocity.MessageTool#getFromTempMap(Object)
    */
    public void addToTempMap(Object aKey, Object aValue);
    
    /**
     * Retrieves data from the temp map.
     * 
     * @param aKey the key used to retrieve the value
     * @return the object in the temp map stored under the key provided
     */
    public Object getFromTempMap(Object aKey);
    
    /**
     * Get a money value.
     */
    public BigDecimal getMoney();
    /**
     * Set a money value.
     */
    public void setMoney(BigDecimal value);
    /**
     * Get an integer value.
     */
    public Integer getInteger();
    /**
     * Set an integer value.
     */
    public void setInteger(Integer value);
    /** 
     * Get a string value.
     */
    public String getString();
    /** 
     * Set a string value.
     */
    public void setString(String value);
    /** Get the message code. */
    public String getMessageCode();
    /**
     * Set the message code.
     */
    public void setMessageCode(String messageCode);
}
