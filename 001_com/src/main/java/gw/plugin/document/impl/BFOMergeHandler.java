/*
 * Fills the text and radio-button form fields of a PDF template with paired name and value arrays
 * using the BFO library, and returns the rendered PDF bytes. doPDFMerge reads the BatchServerOnly
 * setting from the map stored by setParameters, so setParameters must run first. When that setting
 * is "true" and this node is not a batch server, the call is forwarded by method name to the
 * String-locale doRemotePDFMerge. That overload rebuilds the locale from its code, looks up the
 * template descriptor and runs the same local merge. Otherwise doLocalServerPDFMerge runs on this
 * node. A non-empty LicenseKey plugin parameter is applied after the key from the config parameter
 * that the constructor sets.
 */
package gw.plugin.document.impl;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.cluster.ForwardingProxyBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.system.PLConfigParameters;
import gw.api.util.DisplayableException;
import gw.i18n.ILocale;
import gw.plugin.InitializablePlugin;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.IPDFMergeHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.faceless.pdf2.Form;
import org.faceless.pdf2.FormElement;
import org.faceless.pdf2.FormRadioButton;
import org.faceless.pdf2.FormText;
import org.faceless.pdf2.PDF;
import org.faceless.pdf2.PDFReader;

/**
 * <p>This is an implementation of the merge handler plugin for merging PDF FormFields via the BFO PDF library.</p>
 *
 * <p> The {@code LicenseKey} may optionally be provided as a parameter to this plugin registration; if not provided the
 * value of {@code PDFMergeHandlerLicenseKey} config parameter will be used.</p>
 *
 * <p> The {@code BatchServerOnly} parameter can be used to indicate if the merge should happen remotely on a Batch Server (in
 * cluster configurations), or always happen within the context of the Application Server.</p>
 *
 */
public class BFOMergeHandler extends ForwardingProxyBase implements IPDFMergeHandler, InitializablePlugin {
  private static final String LICENSE_KEY_PARAM = "LicenseKey";
  private static final String BATCH_SERVER_ONLY_PARAM = "BatchServerOnly";

  private Map _params;

  /**
   * Applies the config-wide license key when the handler is built; a null or empty value leaves
   * the library's key as it is.
   */
  public BFOMergeHandler() {
    String licenseKey = PLConfigParameters.PDFMergeHandlerLicenseKey.getValue();

    if (!StringUtils.isEmpty(licenseKey)) {
      PDF.setLicenseKey(licenseKey);
    }
  }

  @Override
  protected Class getImplementingClass() {
    return getClass();
  }

  /**
   * Looks up the method by exact name and parameter types among the public methods of the runtime
   * class, inherited ones included.
   */
  @Override
  protected Method getMethodFromName(String methodName, Class[] paramTypes) throws NoSuchMethodException {
    return getClass().getMethod(methodName, paramTypes);
  }

  @Override
  public void setParameters(Map params) {
    // Kept for doPDFMerge, which reads it on every call; until this runs _params is null.
    _params = params;
    String licenseKey = (String) params.get(LICENSE_KEY_PARAM);

    if (!StringUtils.isEmpty(licenseKey)) {
      PDF.setLicenseKey(licenseKey);
    }
  }

  @Override
  public byte[] doPDFMerge(IDocumentTemplateDescriptor templateDescriptor, String[] names, String[] values) {
    // Only the string "true", in any letter case, turns on forwarding; a missing or different
    // value means a local merge.
    boolean mergeOnlyOnBatchServer = "true".equalsIgnoreCase((String) _params.get(BATCH_SERVER_ONLY_PARAM));

    if (mergeOnlyOnBatchServer && !isBatchServer()) {
      try {
        ILocale locale = templateDescriptor.getLocale();
        // Only the locale code is sent to the other node, and a null locale is sent as a null
        // code.
        String localeCode = locale == null ? null : locale.getCode();

        // the locale parameter (if present) should be passed over to the batch server using
        // just the string value of the code
        return (byte[]) forwardCall("doRemotePDFMerge",
            new Class[]{String.class, String.class, String[].class, String[].class},
            new Object[]{templateDescriptor.getTemplateId(), localeCode, names, values});
      } catch (Exception e) {
        // Any exception from forwarding is wrapped in an unchecked exception, with the original
        // kept as its cause.
        throw new RuntimeException("Could not do PDF Generation!", e);
      }
    } else {
      return doLocalServerPDFMerge(templateDescriptor, names, values);
    }
  }

  // merges the template with the given ID and locale on this server
  public byte[] doRemotePDFMerge(String templateID, ILocale locale, String[] names, String[] values) {
    IDocumentTemplateSource docSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
    IDocumentTemplateDescriptor template = docSource.getDocumentTemplate(templateID, locale);

    return doLocalServerPDFMerge(template, names, values);
  }

  // entry point for merges forwarded to a batch server, with
  // the locale passed as just a string
  public byte[] doRemotePDFMerge(String templateID, String localeCode, String[] names, String[] values) {
    IDocumentTemplateSource docSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
    // A null code gives a null locale, which is passed on to the template source as it is.
    ILocale locale = localeCode == null ? null : PLDependencies.getLocales().getGWLocale(null, localeCode);
    IDocumentTemplateDescriptor template = docSource.getDocumentTemplate(templateID, locale);

    return doLocalServerPDFMerge(template, names, values);
  }

  /**
   * names and values are parallel arrays, and values must be at least as long as names. Every pair
   * is tried before anything fails, so one error can list all the bad fields. Each name is matched
   * against the template's form elements.
   */
  public byte[] doLocalServerPDFMerge(IDocumentTemplateDescriptor templateDescriptor, String[] names, String[] values) {
    InputStream is = null;

    try {
      IDocumentTemplateSource docSource = (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin("IDocumentTemplateSource");
      is = docSource.getTemplateAsStream(templateDescriptor.getTemplateId(), templateDescriptor.getLocale());
      PDF templatePDF = new PDF(new PDFReader(is));
      Form form = templatePDF.getForm();
      List<String> errorFields = new ArrayList<String>();
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        String value = values[i];
        // If no element matches the name, element is null, instanceof fails, and the name is
        // recorded as an error.
        FormElement element = form.getElement(name);
        try {
          if (element instanceof FormText) {
            ((FormText) element).setValue(value);
          } else if (element instanceof FormRadioButton) {
            ((FormRadioButton) element).setValue(value);
          } else {
            errorFields.add(name);
          }
        } catch (Exception e) {
          // A setter that throws is logged with its message, and the merge goes on with the next
          // field.
          LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' field " + name + ": " + e.getMessage());
          errorFields.add(name);
        }
      }
      if (!errorFields.isEmpty()) {
        LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' " +
            "fields " + errorFields + " had errors or was not found.  Available fields: " + availableFields(form));
        // Nothing is rendered if any field failed. The user gets a localized message listing the
        // bad names, while the log also lists the fields the template offers.
        throw new DisplayableException(PLDisplayKeys.Java_BFOMergeHandler_FieldErrors.localize(errorFields));
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      templatePDF.render(out);
      out.flush();
      return out.toByteArray();
    } catch (DisplayableException de) {
      // Rethrown unchanged so that the catch-all below does not wrap the user-facing message.
      throw de;
    } catch (Exception e) {
      LoggerCategory.PLUGIN.warn("On '" + templateDescriptor.getName() + "' caught unexpected exception", e);
      // Only the message text goes into the new exception; the full exception is logged on the
      // line above.
      throw new RuntimeException("PDF Document Generation failed!: " + e.getMessage());
    } finally {
      // is stays null if the template source threw before returning a stream. Errors on close are
      // ignored so they don't replace the merge result or error.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Builds the field list for the error log. Each text field gives its name, and each radio button
   * gives its name and option keys. Every entry starts with a newline and tab, so the list's
   * toString prints one field per line. Other element types are left out.
   */
  private List<String> availableFields(Form form) {
    List<String> fields = new ArrayList<String>();
    Iterator it = form.getElements().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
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
