/*
 * Identifies a shared section by its id plus an optional mode, which is stored in lower case.
 * buildSectionKeys turns one section config into one key per mode listed in its '|'-separated mode
 * attribute. Keys sort, compare and hash on id first and then mode. Each key maps to a type name
 * of the form id_mode, which is looked up under the PCF type loader's prefix. A section with no id
 * records an error on the current verification context and produces no keys.
 */
package com.elnovio.pl.web.config.service;

import com.elnovio.pl.web.config.IPCFElementConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.SharedSectionConfig;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 *  key contains the section id and mode
 */
public class SharedSectionKey
		implements Comparable, Serializable
{
	public static final char WITH_SPLIT_CHAR = '|';
	public static final String DEFAULT_MODE_VALUE = "default";


	/**
	 * Only a SharedSectionConfig supplies a mode; any other section gets a single key with a null
	 * mode. For example, id "Foo" with mode "Edit|View" yields (Foo, edit) and (Foo, view).
	 * StringUtils.split drops empty tokens, so "a||b" also yields just two keys.
	 */
	public static SharedSectionKey[] buildSectionKeys(IPCFElementConfig section)
	{
		if (section.getId() == null)
		{
			PCFVerificationContextImpl.getCurrent().addError((PCFElementConfig) section, "No ID is specified.", null);
			// An empty array lets callers loop over the result without any special case for the
			// missing id.
			return new SharedSectionKey[0];
		}
		String withAttribute = null;
		if (section instanceof SharedSectionConfig)
		{
			withAttribute = ((SharedSectionConfig) section).getMode();
		}
		if (StringUtils.isEmpty(withAttribute))
		{
			// An empty or absent mode attribute becomes a null mode rather than an empty one, so
			// it compares equal to other keys without a mode.
			return new SharedSectionKey[]{new SharedSectionKey(section.getId(), null)};
		}
		else
		{
			String[] withs = StringUtils.split(withAttribute, WITH_SPLIT_CHAR);
			SharedSectionKey[] keys = new SharedSectionKey[withs.length];
			for (int i = 0; i < keys.length; i++)
			{
				keys[i] = new SharedSectionKey(section.getId(), withs[i]);
			}
			return keys;
		}
	}


	private String _id;
	private String _mode;


	public SharedSectionKey(String id, String mode)
	{
		_id = id;
		// Lower-casing makes "Edit" and "edit" the same key in equals, hashCode, compareTo and
		// getTypeName; a null mode stays null.
		if (mode != null)
			_mode = mode.toLowerCase();
	}


	public String getId()
	{
		return _id;
	}

	public String getMode()
	{
		return _mode;
	}

	/**
	 * A non-key argument compares as 0. Under the same id, a null mode sorts before every non-null
	 * mode, and non-null modes compare as strings. _id must not be null here or in equals and
	 * hashCode.
	 */
	public int compareTo(Object o)
	{
		if (!(o instanceof SharedSectionKey))
			return 0;
		final SharedSectionKey other = ((SharedSectionKey) o);
		int compareIds = _id.compareTo(other._id);
		if (compareIds != 0)
			return compareIds;
		if (_mode == null)
		{
			return other._mode == null? 0:-1;
		}
		else
		{
			if (other._mode == null)
			{
				return 1;
			}
			else
			{
				return _mode.compareTo(other._mode);
			}
		}
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof SharedSectionKey)) return false;

		final SharedSectionKey sharedSectionKey = (SharedSectionKey) o;

		if (!_id.equals(sharedSectionKey._id)) return false;
		return _mode != null? _mode.equals(sharedSectionKey._mode):sharedSectionKey._mode == null;
	}

	public int hashCode()
	{
		int result;
		result = _id.hashCode();
		// Folds the same two fields that equals checks, so equal keys hash alike.
		result = 29 * result + (_mode != null? _mode.hashCode():0);
		return result;
	}

	public String toString()
	{
		String result = "(id=\"" + _id + "\"";
		if (_mode != null)
			result += " with=\"" + _mode + "\"";
		return result + ")";
	}

	public SharedSectionKey buildDefaultKey()
	{
		// The result has the same id and the mode "default", which is a real mode value and
		// distinct from a null mode.
		return new SharedSectionKey(getId(), DEFAULT_MODE_VALUE);
	}

	public String getTypeName()
	{
		// For example, id "Foo" with mode "edit" gives "Foo_edit", and id "Foo" with no mode gives
		// just "Foo".
		return _id + (_mode == null? "":"_" + _mode);
	}

	public IType getType()
	{
		// The result is whatever the type system returns for that fully qualified name.
		return TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + getTypeName());
	}
}
