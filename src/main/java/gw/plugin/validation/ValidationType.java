/*
 * Enumeration of validation kinds; with a private constructor, instances come only from
 * makeValidationTypeForTesting, and toXMLString and toString both return the creation name.
 */
package gw.plugin.validation;

import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ValidationType extends GWEnumeration
{
	private ValidationType(String name)
	{
		super(name);
    _name = name;
	}
	
	
	public @Scriptable(ScriptabilityModifier.HIDDEN)
	String toXMLString() 
	{
		return _name;
	}
	
	
	/**
	 * Each call builds a new instance, and the name is not checked.
	 */
	public static @Scriptable(ScriptabilityModifier.HIDDEN)
	ValidationType makeValidationTypeForTesting(String name)
	{
		return new ValidationType(name);
	}
	
	
	public @Scriptable(ScriptabilityModifier.HIDDEN)
	String toString()
	{
		return _name;
	}

	private String _name;
}
