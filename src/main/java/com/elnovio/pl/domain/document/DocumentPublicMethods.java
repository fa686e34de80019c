/*
 * Declares the domain-visible, Gosu-published methods of a document entity, which also inherits
 * insert, update and remove callbacks. Paired setters and getters cover the persistence-required
 * flag, the locale and the document language. Other members track whether the document was
 * retrieved from IDMS and whether it still needs saving to the DMS, and expose its icon and doc
 * link ID.
 */
package com.elnovio.pl.domain.document;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;

import typekey.DocumentSecurityType;

@PublishInGosu
@EntityInterface(InterfaceVisibility.DOMAIN)
public interface DocumentPublicMethods extends InsertCallback, UpdateCallback, RemoveCallback
{
  public void setPersistenceRequired(boolean persistenceRequired);
  public boolean doesNotRequirePersistence();

  public void setLocale(ILocale locale);
  public ILocale getLocale();

  public void setDocumentLanguage(ILocale locale);
  public ILocale getDocumentLanguage();

  /**
   * Declared to throw PluginException, so callers must handle that checked exception when asking
   * about cached content.
   */
  public boolean isCachedContentExists() throws PluginException;

  public boolean isRetrievedFromIDMS();

  public String getIcon();
  
  @OverridesAccessor
  public abstract void setSecurityType(DocumentSecurityType value);
  /**
   * Takes no argument, so it can only turn the retrieved flag on; the remote query executor calls
   * it on each document it adds to a results bundle.
   */
  public void setRetrievedFromIDMS();
  public boolean requiresSavingToDMS();
  public void setRequiresSavingToDMS(boolean value);
  public String getDocLinkID();

}
