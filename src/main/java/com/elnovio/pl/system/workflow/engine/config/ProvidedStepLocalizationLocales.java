package com.elnovio.pl.system.workflow.engine.config;

import com.google.common.annotations.VisibleForTesting;

import gw.api.system.PLConfigParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Keeps track of the locales for which localization text of workflow steps is provided.
 */
class ProvidedStepLocalizationLocales {
  
  
  /**
   * Trimmed language entries taken from the configured list.
   */
  private final Collection<String> providedLanguages;

  /**
   * Built once, when the class loads, from the configuration parameter.
   */
  private static ProvidedStepLocalizationLocales INSTANCE = new ProvidedStepLocalizationLocales(PLConfigParameters.WorkflowProvidedStepLocalizationLocales.getValue());
  
  static ProvidedStepLocalizationLocales getInstance() {
    return INSTANCE;
  }

  /**
   * @param languageList comma-separated list of languages.
   */
  private ProvidedStepLocalizationLocales(String languageList) {
    final String [] languages = languageList.split(",");
    // Each entry is trimmed, so "en, fr" yields "en" and "fr".
    providedLanguages = Arrays.stream(languages)
                              .map(String::trim)
                              .collect(Collectors.toList());
  }

  /**
   * Creates a new instance with the given value.
   * @param languageList comma-separated list of languages.
   */
  @VisibleForTesting
  static void setLanguageList(String languageList) {
    // Replaces the shared instance for every caller.
    INSTANCE = new ProvidedStepLocalizationLocales(languageList);
  }


  boolean contain(String language) {
    // Reads the current INSTANCE rather than this one, so a list set through setLanguageList
    // applies even through an older reference.
    return INSTANCE.providedLanguages.contains(language);
  }
}
