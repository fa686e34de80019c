/*
 * Extends the generated document stub with insert, update and remove bundle callbacks. It adds a
 * persistence-required flag, a locale, a separate document language, an icon name and a
 * cached-content check that can throw PluginException.
 */
package gw.pl.document.entity;

import com.elnovio.pl.domain.document.gen.DocumentStubI;
import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.integration.plugins.PluginException;

import gw.i18n.ILocale;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface Document extends DocumentStubI, InsertCallback, UpdateCallback, RemoveCallback
{
  void forceMarkNotPersisting();

  /**
   * Whether this Document requires persisting on commit
   */
  void setPersistenceRequired(boolean isPersistentRequired);

  boolean doesNotRequirePersistence();
  
  void setLocale(ILocale locale);

  ILocale getLocale();
  
  /**
   * Kept separate from the locale set above.
   */
  void setDocumentLanguage(ILocale documentLanguage);

  ILocale getDocumentLanguage();

  boolean isCachedContentExists() throws PluginException;
  
  String getIcon();
}
