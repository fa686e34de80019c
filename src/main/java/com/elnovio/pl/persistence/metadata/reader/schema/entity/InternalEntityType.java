/*
 * Enumerates the kinds of persistent entity, each constant pairing a description with the name of
 * its base delegate. The enum implements EnumWithDescription; getDescription and
 * getBaseDelegateName return the two values set in the constructor, and getClassDescription
 * returns fixed class-level text.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.EnumWithDescription;

/**
 * This enum corresponds to the different types of beans.  It is designed to be used to calculate which delegate to use
 * for each bean.
 */
public enum InternalEntityType implements EnumWithDescription {
    /**
     * The only constant with a null base delegate name, so callers of getBaseDelegateName must
     * handle null for it.
     */
    nonkeyable("An entity that doesn't have a key.  The only use for this is lookup tables, like maxkey.  " +
            "Items of this type are deleted from the DB when deleted.", null),

    editable("An editable entity has an id as well as a version, create/update user and time.  " +
            "Items of this type are deleted from the DB when deleted.", "Editable"),

    /**
     * Shares the base delegate name Versionable with versionable, so the delegate name alone does
     * not identify the constant.
     */
    joinarray("A joinarray entity is a table which can only be edited as part of a container that has an array " +
            "reference to this table.  Items of this type are deleted from the DB when deleted.", "Versionable"),

    keyable("A keyable entity has an id but isn't editable.  Items of this type are deleted from the DB when deleted.", "KeyableBean"),

    versionable("An versionable entity has an id as well as a version.  Items of this type are deleted from the DB " +
            "when deleted.", "Versionable"),

    retireable("A retireable entity has an id as well as a version, create/update user and time, and a retired " +
            "column.  Objects of this type are not deleted from the DB, rather they are marked retired.", "Retireable"),

    effdated("An effDated entity has effective date fields and is autosplit when edited (in some modes)", "EffDated"),

    effdatedbranch("An effDateBranch entity defines the entity type of the root of a tree that contains effdated entities", "EffDatedBranch"),

    effdatedcontainer("An effDateContainer entity defines the entity type that has branch children", "EffDatedContainer");


    /**
     * Set once in the constructor and read back unchanged through getDescription.
     */
    private String _description;

    /**
     * Name of the base delegate for this entity type, or null if there is none.
     */
    private final String _baseDelegateName;

    InternalEntityType(String description, String baseDelegateName) {
        _description = description;
        _baseDelegateName = baseDelegateName;
    }

    public String getDescription() {
        return _description;
    }

    public String getBaseDelegateName() {
        return _baseDelegateName;
    }


    /**
     * Static and tied to no constant; it returns the same separator line on every call.
     */
    public static String getClassDescription() {
        return "=======================================================================";
    }


}
