/*
 * Closed set of validation commands held by ValidationResponse; the private constructor means only
 * the partial and complete constants exist, and each renders as its name in XML and toString.
 */
package gw.plugin.validation;

import com.elnovio.util.webservices.GWEnumeration;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class ValidationCommand extends GWEnumeration
{
  public @Scriptable(ScriptabilityModifier.ALL)
  static final ValidationCommand VALIDATION_COMPLETE = new ValidationCommand("validation_complete"); // no more validation will be performed
  public @Scriptable(ScriptabilityModifier.ALL)
  static final ValidationCommand VALIDATION_PARTIAL = new ValidationCommand("validation_partial"); // validation is partial


	private ValidationCommand(String name)
	{
		super(name);
    // A local copy lets toXMLString and toString return the name directly.
    _name = name;
	}
	
	
	public @Scriptable(ScriptabilityModifier.HIDDEN)
  String toXMLString() 
	{
		return _name;
	}
	
	
	public @Scriptable(ScriptabilityModifier.HIDDEN)
	String toString()
	{
		return _name;
	}
	

	private String _name;
}
