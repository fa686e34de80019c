/*
 * Declares a plugin contract that takes a template descriptor, import file paths and output file
 * names, and returns a byte array.
 */
package gw.plugin.document;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public interface IPDFMergeHandler extends InternalPlugin
{
  @Scriptable
  public byte[] doPDFMerge(IDocumentTemplateDescriptor descriptor, String[] importFilePaths, String[] outputFileNames);
}
