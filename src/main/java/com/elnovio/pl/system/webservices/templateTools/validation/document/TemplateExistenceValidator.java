/*
 * Checks that the template source can supply the template's content for a locale by opening it as
 * a stream and closing it straight away. If no stream is obtained, whether because of an exception
 * or a null return, a warning rather than an error is added, naming the template id.
 */
package com.elnovio.pl.system.webservices.templateTools.validation.document;

import com.elnovio.pl.system.locale.DisplayKey;

import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.util.concurrent.LockingLazyVar;

import java.io.InputStream;

class TemplateExistenceValidator {
  
  static final LockingLazyVar<DisplayKey> COULDNT_LOAD_DOCUMENT_TEMPLATE = new LockingLazyVar<DisplayKey>() {
    public DisplayKey init() {
      return new DisplayKey("DocumentTemplate.CouldntLoadDocumentTemplate");
    }
  };
  
  public ResultsBuffer validateIfTemplateExists(IDocumentTemplateSource templateSource,
                                                IDocumentTemplateDescriptor template,
                                                ILocale locale) {
    InputStream is = null;
    ResultsBuffer resultsBuffer = new ResultsBuffer();
    try {
      is = templateSource.getTemplateAsStream(template.getTemplateId(),locale);
    } catch (Exception e) {
      // a template that fails to load is reported as missing below
    } finally {
      // The outcome is decided in the finally block, so a thrown exception and a null stream give
      // the same warning.
      if (is == null) {
        resultsBuffer.appendWarning(gw.api.locale.DisplayKey.get(COULDNT_LOAD_DOCUMENT_TEMPLATE.get().getTag(), template.getTemplateId()));
      } else {
         try {
           is.close();
         } catch (Exception ignore) {
           // only existence is checked; close failures don't matter
         }
      }
    }
    return resultsBuffer;
  }
}
