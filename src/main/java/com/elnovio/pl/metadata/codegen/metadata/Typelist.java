package com.elnovio.pl.metadata.codegen.metadata;

import com.elnovio.pl.persistence.metadata.MetadataObject;
import com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl;

import java.util.Collection;
import java.util.SortedSet;

/**
 * Metadata representation for an immutable <code>typelist</code>.
 */
public interface Typelist {
    /*
     * @return the string name of the <code>Typelist</code>.
     */
    String getName();

    /**
     * @return the list of <code>Typecode</code>s which are associated with this <code>Typelist</code>.
     */
    SortedSet<TypeCode> getCodes();

    /**
     * @return <code>true</code> if this <code>Typelist</code> is really a subtype category.
     */
    boolean isSubtype();

    /**
     * @return the names of all the typefilters on this typelist
     */
    SortedSet<String> getFilters();

    /**
     * Obtains the metadata-interchange representation of the object upon which this instance was based, if it exists.
     *
     * @return the object the interface is based on, or null
     */
    MetadataObject getBasisMetadata();

    /**
     * @return a collection of the {@link com.elnovio.pl.persistence.metadata.impl.TypelistExtensionDataImpl} objects associated with this Typelist object
     */
    Collection<TypelistExtensionDataImpl> getExtensions();
}
