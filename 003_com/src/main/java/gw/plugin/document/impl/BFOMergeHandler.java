/*
 * Fills the named fields of a PDF form template with given values and returns the rendered PDF
 * bytes. The template stream comes from the configured template source plugin. Text, radio-button
 * and checkbox fields are set from parallel name and value arrays. If any field is missing or
 * rejects its value, nothing is rendered: every failing name is logged along with the form's text
 * and radio fields, and a displayable error is thrown. The PDF library license key is applied to
 * the process-wide PDF class, both on construction and when plugin parameters arrive.
 */
package gw.plugin.document.impl;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.api.util.DisplayableException;
import gw.pl.logging.LoggerCategory;
import gw.plugin.InitializablePlugin;
import gw.plugin.PluginParameter;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.IPDFMergeHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.faceless.pdf2.Form;
import org.faceless.pdf2.FormCheckbox;
import org.faceless.pdf2.FormElement;
import org.faceless.pdf2.FormRadioButton;
import org.faceless.pdf2.FormText;
import org.faceless.pdf2.PDF;
import org.faceless.pdf2.PDFReader;

@PluginParameter(
  name="LicenseKey",
  type=PluginParameter.Type.String,
  required=true
)
public class BFOMergeHandler implements IPDFMergeHandler, InitializablePlugin {
  private static final String LICENSE_KEY_PARAM = "LicenseKey";

  /**
   * Applies the configured license key, if any; setParameters may set it again, and the last call
   * wins because both write the same static key.
   */
  public BFOMergeHandler() {
    String licenseKey = PLConfigParameters.PDFMergeHandlerLicenseKey.getValue();
    if (!StringUtils.isEmpty(licenseKey)){
      PDF.setLicenseKey(licenseKey);
    }
  }

  public void setParameters(Map params) {
    String licenseKey = (String) params.get(LICENSE_KEY_PARAM);
    // An empty plugin parameter is skipped, so it never replaces a key already set from
    // configuration.
    if (!StringUtils.isEmpty(licenseKey)) {
      PDF.setLicenseKey(licenseKey);
    }
  }

  public byte[] doPDFMerge(IDocumentTemplateDescriptor templateDescriptor, String[] names, String[] values) {
    InputStream is = null;
    try {
      IDocumentTemplateSource docSource =
          (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin(IDocumentTemplateSource.class.getSimpleName());
      is = docSource.getTemplateAsStream(templateDescriptor.getTemplateId(), templateDescriptor.getLanguage());
      PDF templatePDF = new PDF(new PDFReader(is));

      Form form = templatePDF.getForm();
      List<String> errorFields = new ArrayList<>();
      // values must hold at least names.length entries; a shorter array throws inside the try and
      // surfaces through the generic catch as a RuntimeException.
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        String value = values[i];
        // An unknown name yields an element matching none of the instanceof checks, so it lands in
        // errorFields; for example, names ["a","b"] with only "a" on the form gives errorFields
        // ["b"].
        FormElement element = form.getElement(name);
        try {
          if (element instanceof FormText) {
            ((FormText) element).setValue(value);
          } 
          else if (element instanceof FormRadioButton) {
            ((FormRadioButton) element).setValue(value);
          } 
          else if (element instanceof FormCheckbox) {
            ((FormCheckbox) element).setValue(value);
          } 
          else {
            errorFields.add(name);
          }
        } catch (Exception e) {
          LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' field " + name + ": " + e.getMessage());
          errorFields.add(name);
        }
      }

      // Errors are gathered over all fields before failing, so one exception reports every bad
      // name at once.
      if (!errorFields.isEmpty()) {
        LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' fields " + errorFields +
            " had errors or was not found.  Available fields: " + availableFields(form));
        throw new DisplayableException(DisplayKey.get("Java.BFOMergeHandler.FieldErrors", errorFields));
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      templatePDF.render(out);
      out.flush();

      return out.toByteArray();
    } catch (DisplayableException de) {
      // Rethrown as is so the generic catch below does not wrap the user-facing message in a
      // RuntimeException.
      throw (de);
    } catch (Exception e) {
      LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' caught unexpected exception", e);
      throw new RuntimeException("PDF Document Generation failed!: " + e.getMessage());
    } finally {
      // The finally block closes the template stream on success and on both error paths; a close
      // failure is ignored.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Builds the list of available fields for the log, one name per line; radio buttons also show
   * their option keys.
   */
  private List<String> availableFields(Form form) {
    List<String> fields = new ArrayList<>();
    for (Object entryObj : form.getElements().entrySet()) {
      Map.Entry entry = (Map.Entry) entryObj;
      if (entry.getValue() instanceof FormText) {
        fields.add("\n\t" + entry.getKey());
      } else if (entry.getValue() instanceof FormRadioButton) {
        FormRadioButton frb = (FormRadioButton) entry.getValue();
        fields.add("\n\t" + entry.getKey() + "\t\tOptions: " + frb.getOptions().keySet());
      }
    }
    return fields;
  }
}
