package com.elnovio.pl.domain.document.impl;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.web.document.DocumentWebFileInfo;

import java.io.InputStream;

/**
 * @exclude
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface DocumentInternalMethods {
    /**
     * @exclude
     */
    public void setDocumentWebFileInfo(DocumentWebFileInfo documentWebFileInfo);

    /**
     * @exclude
     */
    public void setPersistedByDocumentSource(boolean persisted);

    /**
     * @exclude
     */
    public boolean addDocumentToDocumentSource(InputStream fileInputStream) throws PluginException;

    /**
     * @exclude
     */
    public boolean updateDocumentInDocumentSource(InputStream fileInputStream) throws PluginException;

	/**
	 * @exclude
	 */
	public void removeOrphanedDocumentFromDocumentSource() throws PluginException;
}
