/*
 * Declares a plugin contract for producing documents from an IDocumentTemplateDescriptor, with a
 * support check for each mode; synchronous creation returns DocumentContentsInfo, while
 * asynchronous creation returns a String.
 */
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.document.DocumentContentsInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.util.Map;

@PublishInGosu
public interface IDocumentProductionBase extends InternalPlugin
{
  @Scriptable
  public boolean synchronousCreationSupported(IDocumentTemplateDescriptor descriptor);

  @Scriptable
  public boolean asynchronousCreationSupported(IDocumentTemplateDescriptor descriptor);

  @Scriptable
  public DocumentContentsInfo createDocumentSynchronously(IDocumentTemplateDescriptor descriptor, Map parameters);

  @Scriptable
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor descriptor, Map parameters);

  /**
   * This overload adds a second raw Map for options, kept separate from the parameters map.
   */
  @Scriptable
  public String createDocumentAsynchronously(IDocumentTemplateDescriptor descriptor, Map parameters, Map options);
}
