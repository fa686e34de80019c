/*
 * Holds the result of a template import for script and remote callers: the file contents and the
 * text output, each read and written through a scriptable getter and setter.
 */
package gw.api.webservice.templateTools;

import com.elnovio.util.webservices.GWRemotable;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;

@PublishInGosu
public class TemplateImportResults implements GWRemotable, Serializable {
  private String fileContents;
  private String output;

  @Scriptable(ScriptabilityModifier.ALL)
  public String getFileContents() {
    return fileContents;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getOutput() {
    return output;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setFileContents(String fileContents) {
    this.fileContents = fileContents;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setOutput(String output) {
    this.output = output;
  }
}
