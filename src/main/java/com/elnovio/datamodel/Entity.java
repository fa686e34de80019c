package com.elnovio.datamodel;

import java.math.BigInteger;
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
 * Bound to the <entity> root element with field access, so JAXB reads and writes the fields
 * directly and never calls the getters below. The defaults those getters supply are never stored,
 * and a field left null is omitted when the object is marshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "arraiesAndCheckconstraintsAndColumns" })
@XmlRootElement(name = "entity")
public class Entity {

	// Every listed child element lands in this one list in document order, so the interleaving of
	// columns, keys, indexes and the rest survives a round trip. On marshal the element name is
	// chosen from the runtime class of each entry, so an entry whose class is not listed here
	// cannot be written.
	@XmlElements({ 
		@XmlElement(name = "array", type = Array.class), 
		@XmlElement(name = "checkconstraint", type = Checkconstraint.class),
		@XmlElement(name = "column", type = Column.class), 
		@XmlElement(name = "customconsistencycheck", type = Customconsistencycheck.class),
		@XmlElement(name = "datetimeordering", type = Datetimeordering.class), 
		@XmlElement(name = "dbcheckbuilder", type = Dbcheckbuilder.class),
		@XmlElement(name = "edgeForeignKey", type = EdgeForeignKey.class), 
		@XmlElement(name = "events", type = Events.class),
		@XmlElement(name = "foreignkey", type = Foreignkey.class),
		@XmlElement(name = "fulldescription", type = Fulldescription.class), 
		@XmlElement(name = "implementsEntity", type = ImplementsEntity.class),
		@XmlElement(name = "implementsInterface", type = ImplementsInterface.class),
		@XmlElement(name = "index", type = Index.class), 
		@XmlElement(name = "jointableconsistencycheck", type = Jointableconsistencycheck.class),
		@XmlElement(name = "monetaryamount", type = Monetaryamount.class),
		@XmlElement(name = "onetoone", type = Onetoone.class),
		@XmlElement(name = "remove-index", type = RemoveIndex.class),
		@XmlElement(name = "searchColumn", type = SearchColumn.class),
		@XmlElement(name = "searchTypekey", type = SearchTypekey.class), 
		@XmlElement(name = "tableAugmenter", type = TableAugmenter.class),
		@XmlElement(name = "typekey", type = Typekey.class), 
		@XmlElement(name = "validatetypekeyinset", type = Validatetypekeyinset.class),
		@XmlElement(name = "validatetypekeynotinset", type = Validatetypekeynotinset.class) })
	protected List<Object> arraiesAndCheckconstraintsAndColumns;

	// The leading underscore is needed because abstract is a Java keyword; the XML attribute is
	// still named "abstract". The same applies to _final below.
	@XmlAttribute(name = "abstract")
	protected Boolean _abstract;
	@XmlAttribute(name = "admin")
	protected Boolean admin;
	@XmlAttribute(name = "autoSplit")
	protected Boolean autoSplit;
	@XmlAttribute(name = "base")
	protected Boolean base;
	@XmlAttribute(name = "cacheable")
	protected Boolean cacheable;
	@XmlAttribute(name = "consistentchildren")
	protected Boolean consistentchildren;
	// String attributes without the collapsing adapter keep their inner and outer spaces as read,
	// unlike entity, subpackage and table.
	@XmlAttribute(name = "desc")
	protected String desc;
	@XmlAttribute(name = "displayName")
	protected String displayName;
	@XmlAttribute(name = "edgeTable")
	protected Boolean edgeTable;
	@XmlAttribute(name = "effDatedBranchType")
	protected String effDatedBranchType;
	@XmlAttribute(name = "effDatedBranchesField")
	protected String effDatedBranchesField;
	@XmlAttribute(name = "effDatedContainerField")
	protected String effDatedContainerField;
	@XmlAttribute(name = "effDatedRegistryTableName")
	protected String effDatedRegistryTableName;
	// Marked required only for a generated schema; unmarshalling without a schema does not reject
	// a missing value, so this field can still be null. The adapter trims the value and collapses
	// inner whitespace runs to one space, e.g. "  a   b " becomes "a b".
	@XmlAttribute(name = "entity", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String entity;
	@XmlAttribute(name = "exportable")
	protected Boolean exportable;
	@XmlAttribute(name = "extendable")
	protected Boolean extendable;
	@XmlAttribute(name = "final")
	protected Boolean _final;
	@XmlAttribute(name = "generateinternallyifabsent")
	protected Boolean generateinternallyifabsent;
	@XmlAttribute(name = "ignoreForEvents")
	protected Boolean ignoreForEvents;
	@XmlAttribute(name = "instrumentationtable")
	protected Boolean instrumentationtable;
	@XmlAttribute(name = "loadable")
	protected Boolean loadable;
	@XmlAttribute(name = "lockable")
	protected Boolean lockable;
	@XmlAttribute(name = "overwrittenInStagingTable")
	protected Boolean overwrittenInStagingTable;
	@XmlAttribute(name = "platform")
	protected Boolean platform;
	// Held as BigInteger so any integer in the XML is accepted without overflow. See getPriority
	// for the value used when the attribute is absent.
	@XmlAttribute(name = "priority")
	protected BigInteger priority;
	@XmlAttribute(name = "readOnly")
	protected Boolean readOnly;
	@XmlAttribute(name = "setterScriptability")
	protected ScriptabilityType setterScriptability;
	@XmlAttribute(name = "size")
	protected SizeType size;
	// Optional, with the same trimming as entity; getSubpackage returns null when the attribute is
	// absent.
	@XmlAttribute(name = "subpackage")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String subpackage;
	// Follows the same required and whitespace rules as entity above.
	@XmlAttribute(name = "table", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String table;
	@XmlAttribute(name = "temporary")
	protected Boolean temporary;
	// Required like entity and table, but with no adapter; a missing attribute leaves this null,
	// and getType returns that null.
	@XmlAttribute(name = "type", required = true)
	protected InternalEntityType type;
	@XmlAttribute(name = "typelistTableName")
	protected String typelistTableName;
	@XmlAttribute(name = "validateOnCommit")
	protected Boolean validateOnCommit;

	/**
	 * Gets the value of the arraiesAndCheckconstraintsAndColumns property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present
	 * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the arraiesAndCheckconstraintsAndColumns property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getArraiesAndCheckconstraintsAndColumns().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Array }
	 * {@link Checkconstraint } {@link Column } {@link Customconsistencycheck }
	 * {@link Datetimeordering } {@link Dbcheckbuilder } {@link EdgeForeignKey }
	 * {@link Events } {@link Foreignkey } {@link Fulldescription }
	 * {@link ImplementsEntity } {@link ImplementsInterface } {@link Index }
	 * {@link Jointableconsistencycheck } {@link Monetaryamount } {@link Onetoone }
	 * {@link RemoveIndex } {@link SearchColumn } {@link SearchTypekey }
	 * {@link TableAugmenter } {@link Typekey } {@link Validatetypekeyinset }
	 * {@link Validatetypekeynotinset }
	 * 
	 * 
	 */
	public List<Object> getArraiesAndCheckconstraintsAndColumns() {
		// Created on first access, so the getter never returns null and an entity with no child
		// elements yields an empty list. The list is returned live, not copied.
		if (arraiesAndCheckconstraintsAndColumns == null) {
			arraiesAndCheckconstraintsAndColumns = new ArrayList<Object>();
		}
		return this.arraiesAndCheckconstraintsAndColumns;
	}

	/**
	 * Gets the value of the abstract property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isAbstract() {
		// An absent attribute reads as false. The field itself stays null, so setAbstract(null)
		// restores this default and drops the attribute on marshal; the other flag getters follow
		// the same pattern.
		if (_abstract == null) {
			return false;
		} else {
			return _abstract;
		}
	}

	/**
	 * Sets the value of the abstract property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAbstract(Boolean value) {
		this._abstract = value;
	}

	/**
	 * Gets the value of the admin property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isAdmin() {
		if (admin == null) {
			return false;
		} else {
			return admin;
		}
	}

	/**
	 * Sets the value of the admin property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAdmin(Boolean value) {
		this.admin = value;
	}

	/**
	 * Gets the value of the autoSplit property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isAutoSplit() {
		// Unlike most flags here, an absent autoSplit reads as true.
		if (autoSplit == null) {
			return true;
		} else {
			return autoSplit;
		}
	}

	/**
	 * Sets the value of the autoSplit property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setAutoSplit(Boolean value) {
		this.autoSplit = value;
	}

	/**
	 * Gets the value of the base property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isBase() {
		if (base == null) {
			return false;
		} else {
			return base;
		}
	}

	/**
	 * Sets the value of the base property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setBase(Boolean value) {
		this.base = value;
	}

	/**
	 * Gets the value of the cacheable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isCacheable() {
		// An absent cacheable reads as true.
		if (cacheable == null) {
			return true;
		} else {
			return cacheable;
		}
	}

	/**
	 * Sets the value of the cacheable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setCacheable(Boolean value) {
		this.cacheable = value;
	}

	/**
	 * Gets the value of the consistentchildren property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isConsistentchildren() {
		if (consistentchildren == null) {
			return false;
		} else {
			return consistentchildren;
		}
	}

	/**
	 * Sets the value of the consistentchildren property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setConsistentchildren(Boolean value) {
		this.consistentchildren = value;
	}

	/**
	 * Gets the value of the desc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * Sets the value of the desc property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDesc(String value) {
		this.desc = value;
	}

	/**
	 * Gets the value of the displayName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the value of the displayName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setDisplayName(String value) {
		this.displayName = value;
	}

	/**
	 * Gets the value of the edgeTable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isEdgeTable() {
		if (edgeTable == null) {
			return false;
		} else {
			return edgeTable;
		}
	}

	/**
	 * Sets the value of the edgeTable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setEdgeTable(Boolean value) {
		this.edgeTable = value;
	}

	/**
	 * Gets the value of the effDatedBranchType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEffDatedBranchType() {
		return effDatedBranchType;
	}

	/**
	 * Sets the value of the effDatedBranchType property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEffDatedBranchType(String value) {
		this.effDatedBranchType = value;
	}

	/**
	 * Gets the value of the effDatedBranchesField property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEffDatedBranchesField() {
		return effDatedBranchesField;
	}

	/**
	 * Sets the value of the effDatedBranchesField property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEffDatedBranchesField(String value) {
		this.effDatedBranchesField = value;
	}

	/**
	 * Gets the value of the effDatedContainerField property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEffDatedContainerField() {
		return effDatedContainerField;
	}

	/**
	 * Sets the value of the effDatedContainerField property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEffDatedContainerField(String value) {
		this.effDatedContainerField = value;
	}

	/**
	 * Gets the value of the effDatedRegistryTableName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEffDatedRegistryTableName() {
		return effDatedRegistryTableName;
	}

	/**
	 * Sets the value of the effDatedRegistryTableName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEffDatedRegistryTableName(String value) {
		this.effDatedRegistryTableName = value;
	}

	/**
	 * Gets the value of the entity property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEntity() {
		return entity;
	}

	/**
	 * Sets the value of the entity property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setEntity(String value) {
		this.entity = value;
	}

	/**
	 * Gets the value of the exportable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isExportable() {
		if (exportable == null) {
			return false;
		} else {
			return exportable;
		}
	}

	/**
	 * Sets the value of the exportable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setExportable(Boolean value) {
		this.exportable = value;
	}

	/**
	 * Gets the value of the extendable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isExtendable() {
		// An absent extendable reads as true.
		if (extendable == null) {
			return true;
		} else {
			return extendable;
		}
	}

	/**
	 * Sets the value of the extendable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setExtendable(Boolean value) {
		this.extendable = value;
	}

	/**
	 * Gets the value of the final property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isFinal() {
		// An absent final reads as true, so an entity counts as final unless the XML says
		// final="false".
		if (_final == null) {
			return true;
		} else {
			return _final;
		}
	}

	/**
	 * Sets the value of the final property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setFinal(Boolean value) {
		this._final = value;
	}

	/**
	 * Gets the value of the generateinternallyifabsent property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isGenerateinternallyifabsent() {
		if (generateinternallyifabsent == null) {
			return false;
		} else {
			return generateinternallyifabsent;
		}
	}

	/**
	 * Sets the value of the generateinternallyifabsent property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setGenerateinternallyifabsent(Boolean value) {
		this.generateinternallyifabsent = value;
	}

	/**
	 * Gets the value of the ignoreForEvents property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isIgnoreForEvents() {
		if (ignoreForEvents == null) {
			return false;
		} else {
			return ignoreForEvents;
		}
	}

	/**
	 * Sets the value of the ignoreForEvents property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setIgnoreForEvents(Boolean value) {
		this.ignoreForEvents = value;
	}

	/**
	 * Gets the value of the instrumentationtable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isInstrumentationtable() {
		if (instrumentationtable == null) {
			return false;
		} else {
			return instrumentationtable;
		}
	}

	/**
	 * Sets the value of the instrumentationtable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setInstrumentationtable(Boolean value) {
		this.instrumentationtable = value;
	}

	/**
	 * Gets the value of the loadable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isLoadable() {
		// An absent loadable reads as true.
		if (loadable == null) {
			return true;
		} else {
			return loadable;
		}
	}

	/**
	 * Sets the value of the loadable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLoadable(Boolean value) {
		this.loadable = value;
	}

	/**
	 * Gets the value of the lockable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isLockable() {
		if (lockable == null) {
			return false;
		} else {
			return lockable;
		}
	}

	/**
	 * Sets the value of the lockable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setLockable(Boolean value) {
		this.lockable = value;
	}

	/**
	 * Gets the value of the overwrittenInStagingTable property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isOverwrittenInStagingTable() {
		if (overwrittenInStagingTable == null) {
			return false;
		} else {
			return overwrittenInStagingTable;
		}
	}

	/**
	 * Sets the value of the overwrittenInStagingTable property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setOverwrittenInStagingTable(Boolean value) {
		this.overwrittenInStagingTable = value;
	}

	/**
	 * Gets the value of the platform property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isPlatform() {
		if (platform == null) {
			return false;
		} else {
			return platform;
		}
	}

	/**
	 * Sets the value of the platform property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setPlatform(Boolean value) {
		this.platform = value;
	}

	/**
	 * Gets the value of the priority property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getPriority() {
		// An absent priority reads as -1. A new instance is built on every call, so compare with
		// compareTo or equals, not ==. A stored value is returned as is.
		if (priority == null) {
			return new BigInteger("-1");
		} else {
			return priority;
		}
	}

	/**
	 * Sets the value of the priority property.
	 * 
	 * @param value allowed object is {@link BigInteger }
	 * 
	 */
	public void setPriority(BigInteger value) {
		this.priority = value;
	}

	/**
	 * Gets the value of the readOnly property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isReadOnly() {
		// This is the only flag returned as the wrapper type with no default: null means the
		// attribute was absent, and unboxing that null into a boolean throws NullPointerException.
		return readOnly;
	}

	/**
	 * Sets the value of the readOnly property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setReadOnly(Boolean value) {
		this.readOnly = value;
	}

	/**
	 * Gets the value of the setterScriptability property.
	 * 
	 * @return possible object is {@link ScriptabilityType }
	 * 
	 */
	public ScriptabilityType getSetterScriptability() {
		return setterScriptability;
	}

	/**
	 * Sets the value of the setterScriptability property.
	 * 
	 * @param value allowed object is {@link ScriptabilityType }
	 * 
	 */
	public void setSetterScriptability(ScriptabilityType value) {
		this.setterScriptability = value;
	}

	/**
	 * Gets the value of the size property.
	 * 
	 * @return possible object is {@link SizeType }
	 * 
	 */
	public SizeType getSize() {
		// An absent size reads as SizeType.LARGE, while the field itself stays null.
		if (size == null) {
			return SizeType.LARGE;
		} else {
			return size;
		}
	}

	/**
	 * Sets the value of the size property.
	 * 
	 * @param value allowed object is {@link SizeType }
	 * 
	 */
	public void setSize(SizeType value) {
		this.size = value;
	}

	/**
	 * Gets the value of the subpackage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubpackage() {
		return subpackage;
	}

	/**
	 * Sets the value of the subpackage property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSubpackage(String value) {
		this.subpackage = value;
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

	/**
	 * Gets the value of the temporary property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isTemporary() {
		if (temporary == null) {
			return false;
		} else {
			return temporary;
		}
	}

	/**
	 * Sets the value of the temporary property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setTemporary(Boolean value) {
		this.temporary = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link InternalEntityType }
	 * 
	 */
	public InternalEntityType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value allowed object is {@link InternalEntityType }
	 * 
	 */
	public void setType(InternalEntityType value) {
		this.type = value;
	}

	/**
	 * Gets the value of the typelistTableName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTypelistTableName() {
		return typelistTableName;
	}

	/**
	 * Sets the value of the typelistTableName property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setTypelistTableName(String value) {
		this.typelistTableName = value;
	}

	/**
	 * Gets the value of the validateOnCommit property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isValidateOnCommit() {
		// An absent validateOnCommit reads as true.
		if (validateOnCommit == null) {
			return true;
		} else {
			return validateOnCommit;
		}
	}

	/**
	 * Sets the value of the validateOnCommit property.
	 * 
	 * @param value allowed object is {@link Boolean }
	 * 
	 */
	public void setValidateOnCommit(Boolean value) {
		this.validateOnCommit = value;
	}

}
