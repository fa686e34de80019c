/*
 * Stores and reads typed, named parameters kept as Parameter entities. Each setter looks up an
 * existing entity by name and type through the finder held by PLDependencies. If none is found, it
 * creates one in the caller's bundle, adds it to the bundle and writes the value. Each getter uses
 * the same lookup and returns the caller's default when nothing matches. init registers a single
 * instance with PLDependencies.
 */
package com.elnovio.pl.system.server;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.typelist.tl.ParameterType;

import java.util.Date;

public final class ParameterAccessImpl implements ParameterAccess {

	private ParameterAccessImpl () {}

	/**
	 *	Registers an instance of this class with PLDependencies
	 */
	public static void init() {
		PLDependencies.setParameterAccess (new ParameterAccessImpl());
	}

	public void setParameterString(EntityBundle bundle, String name, String value) {
		Parameter param = getOrCreateParameter (bundle, name, ParameterType.TC_STRING.get());
		// The value is written to the instance that add returns, so the object held by the bundle
		// is the one that changes, not the one passed in.
		param  = bundle.add (param);
		param.setStringValue (value);
	}

	public String getParameterString(String name, String strDefault) {
		Parameter param = getParameter (name, ParameterType.TC_STRING.get());
		// The default is used only when no entity with this name and type exists; a stored null
		// string is returned as it is.
		return (param == null) ? strDefault : param.getStringValue();
	}

	public void setParameterBoolean(EntityBundle bundle, String name, boolean value) {
		Parameter param = getOrCreateParameter (bundle, name, ParameterType.TC_BOOLEAN.get());
		param  = bundle.add (param);
		param.setBooleanValue (value ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean getParameterBoolean(String name, boolean bDefault) {
		Parameter param = getParameter (name, ParameterType.TC_BOOLEAN.get());
		return (param == null) ? bDefault : (param.isBooleanValue()).booleanValue();
	}

	public void setParameterInt(EntityBundle bundle, String name, int value) {
		Parameter param = getOrCreateParameter (bundle, name, ParameterType.TC_INTEGER.get());
		param  = bundle.add (param);
		param.setIntValue (new Integer(value));
	}

	public int getParameterInt(String name, int nDefault) {
		Parameter param = getParameter (name, ParameterType.TC_INTEGER.get());
		return (param == null) ? nDefault : param.getIntValue().intValue();
	}

	public void setParameterDate(EntityBundle bundle, String name, Date value) {
		Parameter param = getOrCreateParameter (bundle, name, ParameterType.TC_DATETIME.get());
		param  = bundle.add (param);
		param.setDateValue (value);
	}

	public Date getParameterDate(String name, Date dateDefault) {
		Parameter param = getParameter (name, ParameterType.TC_DATETIME.get());
		return (param == null) ? dateDefault : param.getDateValue();
	}

	private Parameter getParameter(String name, ParameterType paramtype) {
		// Both the name and the type go to the finder, so each typed getter and setter pair looks
		// up by its own ParameterType; a null result means no match.
		Parameter param = PLDependencies.getParameterFinder().findByNameAndType(name, paramtype);
		return param;
	}

	private Parameter getOrCreateParameter(EntityBundle bundle, String paramname, ParameterType paramtype) {
		Parameter param = getParameter (paramname, paramtype);
		if (param == null) {
			// A new entity is created inside the caller's bundle with only its name and type set;
			// the calling setter writes the value afterwards.
			param = Parameter.TYPE.newInstance(bundle);
			param.setParameterName (paramname);
			param.setParameterType (paramtype);
		}
		return param;
	}

}
