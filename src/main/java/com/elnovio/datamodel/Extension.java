package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Bound to the <extension> root element with field access, like Entity, so JAXB sets the fields
 * directly without calling the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "arraiesAndArrayOverridesAndColumns" })
@XmlRootElement(name = "extension")
public class Extension {

	// Shares most element names with Entity and adds the -override variants and
	// internalonlyfields. All children go into one list in document order, and the runtime class
	// of each entry chooses its element name on marshal.
	@XmlElements({
		@XmlElement(name = "array", type = Array.class), 
		@XmlElement(name = "array-override", type = ArrayOverride.class),
		@XmlElement(name = "column", type = Column.class), 
		@XmlElement(name = "column-override", type = ColumnOverride.class),
		@XmlElement(name = "description", type = Description.class), 
		@XmlElement(name = "edgeForeignKey", type = EdgeForeignKey.class),
		@XmlElement(name = "edgeForeignKey-override", type = EdgeForeignKeyOverride.class),
		@XmlElement(name = "events", type = Events.class), 
		@XmlElement(name = "foreignkey", type = Foreignkey.class),
		@XmlElement(name = "foreignkey-override", type = ForeignkeyOverride.class),
		@XmlElement(name = "implementsEntity", type = ImplementsEntity.class),
		@XmlElement(name = "implementsInterface", type = ImplementsInterface.class), 
		@XmlElement(name = "index", type = Index.class),
		@XmlElement(name = "internalonlyfields", type = Internalonlyfields.class), 
		@XmlElement(name = "monetaryamount", type = Monetaryamount.class),
		@XmlElement(name = "onetoone", type = Onetoone.class), 
		@XmlElement(name = "onetoone-override", type = OnetooneOverride.class),
		@XmlElement(name = "remove-index", type = RemoveIndex.class), 
		@XmlElement(name = "searchColumn", type = SearchColumn.class),
		@XmlElement(name = "searchTypekey", type = SearchTypekey.class), 
		@XmlElement(name = "typekey", type = Typekey.class),
		@XmlElement(name = "typekey-override", type = TypekeyOverride.class) })
	protected List<Object> arraiesAndArrayOverridesAndColumns;

	// Required only for a generated schema, so a read without validation can leave this null. The
	// adapter trims the value and collapses inner whitespace.
	@XmlAttribute(name = "entityName", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String entityName;

	// Optional with no default: getTable returns null when the attribute is absent, whereas table
	// on Entity is marked required.
	@XmlAttribute(name = "table")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String table;

	/**
	 * Gets the value of the arraiesAndArrayOverridesAndColumns property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the arraiesAndArrayOverridesAndColumns property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getArraiesAndArrayOverridesAndColumns().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Array }
	 * {@link ArrayOverride } {@link Column } {@link ColumnOverride }
	 * {@link Description } {@link EdgeForeignKey } {@link EdgeForeignKeyOverride }
	 * {@link Events } {@link Foreignkey } {@link ForeignkeyOverride }
	 * {@link ImplementsEntity } {@link ImplementsInterface } {@link Index }
	 * {@link Internalonlyfields } {@link Monetaryamount } {@link Onetoone }
	 * {@link OnetooneOverride } {@link RemoveIndex } {@link SearchColumn }
	 * {@link SearchTypekey } {@link Typekey } {@link TypekeyOverride }
	 * 
	 * 
	 */
	public List<Object> getArraiesAndArrayOverridesAndColumns() {
		// Created lazily so the getter never returns null; callers add entries to the returned
		// live list.
		if (arraiesAndArrayOverridesAndColumns == null) {
			arraiesAndArrayOverridesAndColumns = new ArrayList<Object>();
		}
		return this.arraiesAndArrayOverridesAndColumns;
	}

	/**
	 * Gets the value of the entityName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * Sets the value of the entityName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEntityName(String value) {
		this.entityName = value;
	}

	/**
	 * Gets the value of the table property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTable() {
		return table;
	}

	/**
	 * Sets the value of the table property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTable(String value) {
		this.table = value;
	}

}
