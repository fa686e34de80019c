/*
 * Implements AttributeUserStubI on top of AbstractVersionableBeanProxy. Each accessor gets its
 * property from the interface's cache with get(), hands it to an inherited field method, and casts
 * the result to the declared type. Plain columns and the State typekey go through
 * getFieldValueForCodegen and setFieldValueForCodegen. The Attribute and User links use
 * getFieldValue and setFieldValue: once without a flag to get the raw Key, and once with a true
 * flag to get the linked bean. The class is abstract, so only a concrete subclass can be
 * instantiated.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.State;

import java.util.Date;

public abstract class AttributeUserStub extends AbstractVersionableBeanProxy implements AttributeUserStubI {

    /**
     * Reads the Attribute link as its Key. getAttribute reads the same ATTRIBUTE_PROP with the
     * true flag and casts the result to Attribute instead.
     */
    @Override
    public Key getAttributeID() {
        return (Key) getFieldValue(ATTRIBUTE_PROP.get());
    }

    @Override
    public void setAttributeID(Key value) {
        setFieldValue(ATTRIBUTE_PROP.get(), value);
    }

    @Override
    public Attribute getAttribute() {
        return (Attribute) getFieldValue(ATTRIBUTE_PROP.get(), true);
    }

    @Override
    public void setAttribute(Attribute value) {
        setFieldValue(ATTRIBUTE_PROP.get(), value, true);
    }

    /**
     * Passes the imported Attribute to mergeForeignKeyBean for the Attribute link instead of
     * assigning the field through setFieldValue.
     */
    @Override
    public void mergeImportedAttribute(Attribute value) {
        mergeForeignKeyBean(ATTRIBUTE_PROP.get(), value);
    }

    /**
     * As with every accessor here, the cast throws ClassCastException if the field holds a value
     * of another type.
     */
    @Override
    public Date getDateField1() {
        return (Date) getFieldValueForCodegen(DATEFIELD1_PROP.get());
    }

    @Override
    public void setDateField1(Date value) {
        setFieldValueForCodegen(DATEFIELD1_PROP.get(), value);
    }

    @Override
    public Date getDateField2() {
        return (Date) getFieldValueForCodegen(DATEFIELD2_PROP.get());
    }

    @Override
    public void setDateField2(Date value) {
        setFieldValueForCodegen(DATEFIELD2_PROP.get(), value);
    }

    @Override
    public Date getDateField3() {
        return (Date) getFieldValueForCodegen(DATEFIELD3_PROP.get());
    }

    @Override
    public void setDateField3(Date value) {
        setFieldValueForCodegen(DATEFIELD3_PROP.get(), value);
    }

    @Override
    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID(Integer value) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

    @Override
    public State getState() {
        return (State) getFieldValueForCodegen(STATE_PROP.get());
    }

    @Override
    public void setState(State value) {
        setFieldValueForCodegen(STATE_PROP.get(), value);
    }

    @Override
    public String getTextField1() {
        return (String) getFieldValueForCodegen(TEXTFIELD1_PROP.get());
    }

    @Override
    public void setTextField1(String value) {
        setFieldValueForCodegen(TEXTFIELD1_PROP.get(), value);
    }

    @Override
    public String getTextField2() {
        return (String) getFieldValueForCodegen(TEXTFIELD2_PROP.get());
    }

    @Override
    public void setTextField2(String value) {
        setFieldValueForCodegen(TEXTFIELD2_PROP.get(), value);
    }

    @Override
    public String getTextField3() {
        return (String) getFieldValueForCodegen(TEXTFIELD3_PROP.get());
    }

    @Override
    public void setTextField3(String value) {
        setFieldValueForCodegen(TEXTFIELD3_PROP.get(), value);
    }

    /**
     * The User link has a getter for its Key but no Key setter, unlike the Attribute link. The
     * link can only be changed through setUser or mergeImportedUser.
     */
    @Override
    public Key getUserID() {
        return (Key) getFieldValue(USER_PROP.get());
    }

    @Override
    public UserBase getUser() {
        return (UserBase) getFieldValue(USER_PROP.get(), true);
    }

    @Override
    public void setUser(UserBase value) {
        setFieldValue(USER_PROP.get(), value, true);
    }

    @Override
    public void mergeImportedUser(UserBase value) {
        mergeForeignKeyBean(USER_PROP.get(), value);
    }

    @Override
    public Integer getValue() {
        return (Integer) getFieldValueForCodegen(VALUE_PROP.get());
    }

    @Override
    public void setValue(Integer value) {
        setFieldValueForCodegen(VALUE_PROP.get(), value);
    }

}
