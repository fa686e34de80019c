package com.elnovio.pl.system.webservices.templateTools.validation.note;

import com.elnovio.pl.system.webservices.templateTools.TemplateSourceProvider;

import gw.document.TemplatePluginUtils;

/**
 * Makes the validators of note templates; each validator resolves the templates with the symbols
 * its setup block declares.
 */
public class NoteTemplateValidatorFactory {
  TemplateSourceProvider templateSourceProvider = new TemplateSourceProvider();

  public NoteTemplateValidator createNoteTemplateValidator(TemplatePluginUtils.TemplateSetupBlock setupBlock) {
    return new NoteTemplateValidator(templateSourceProvider, setupBlock);
  }
}
