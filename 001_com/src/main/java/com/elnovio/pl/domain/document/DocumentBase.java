package com.elnovio.pl.domain.document;

import com.elnovio.pl.system.bundle.InsertCallback;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.bundle.UpdateCallback;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.web.document.DocumentWebFileInfo;

import gw.i18n.ILocale;

/**
 * Extends the bundle insert, update and remove callback interfaces, so every implementation must
 * supply those callbacks as well.
 */
@gw.lang.PublishInGosu()
public interface DocumentBase extends com.elnovio.pl.domain.document.gen.DocumentBaseStubI, InsertCallback, UpdateCallback, RemoveCallback
{

  /**
   * Sets the web file info objects associated with this document.
   */
  public void setDocumentWebFileInfo(DocumentWebFileInfo info);
  
  /**
   * For internal use only. Indicates that this document was persisted by the Document Source
   * so a separate persistence operation is not required.
   */
    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.HIDDEN)
  public void setPersistedByDocumentSource(boolean bPersisted);
  
  /**
   * For internal use only. Indicates that this document must be persisted
   * to a content repository.
   */
    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  public void setPersistenceRequired(boolean bPersistenceRequired);
  
    /**
     * Exposed to all scripts like setPersistenceRequired, while setPersistedByDocumentSource is
     * hidden from scripts.
     */
    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  public boolean doesNotRequirePersistence();
  
    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  public void setLocale(ILocale locale);

    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  public ILocale getLocale();

    /**
     * Declares PluginException, so checking for cached content can fail through the plugin layer
     * and callers must handle it.
     */
    @gw.lang.Scriptable(gw.lang.annotation.ScriptabilityModifier.ALL)
  public boolean isCachedContentExists() throws PluginException;

}
