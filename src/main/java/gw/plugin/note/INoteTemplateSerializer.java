/*
 * Declares a plugin that reads an INoteTemplateDescriptor from a character Reader and writes one
 * to a Writer, turning templates into text and back.
 */
package gw.plugin.note;

import com.elnovio.pl.system.integration.plugins.internal.InternalPlugin;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

import java.io.Reader;
import java.io.Writer;

@PublishInGosu
public interface INoteTemplateSerializer extends InternalPlugin {

  @Scriptable
  public INoteTemplateDescriptor read(Reader reader);

  @Scriptable
  public void write(Writer writer, INoteTemplateDescriptor noteTemplate);
}
