package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps a <forceindex> element that carries only three independent boolean attributes; any
 * combination of them may be set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "forceindex")
public class Forceindex {

	@XmlAttribute(name = "db2")
	protected Boolean db2;
	@XmlAttribute(name = "oracle")
	protected Boolean oracle;
	@XmlAttribute(name = "sqlserver")
	protected Boolean sqlserver;

	/**
	 * Gets the value of the db2 property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isDb2() {
		// Each flag reads as false when its attribute is absent, so an element without attributes
		// reads as all false. Passing null to a setter restores that default.
		if (db2 == null) {
			return false;
		} else {
			return db2;
		}
	}

	/**
	 * Sets the value of the db2 property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setDb2(Boolean value) {
		this.db2 = value;
	}

	/**
	 * Gets the value of the oracle property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isOracle() {
		if (oracle == null) {
			return false;
		} else {
			return oracle;
		}
	}

	/**
	 * Sets the value of the oracle property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setOracle(Boolean value) {
		this.oracle = value;
	}

	/**
	 * Gets the value of the sqlserver property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isSqlserver() {
		if (sqlserver == null) {
			return false;
		} else {
			return sqlserver;
		}
	}

	/**
	 * Sets the value of the sqlserver property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setSqlserver(Boolean value) {
		this.sqlserver = value;
	}

}
