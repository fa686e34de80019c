/*
 * Sets the current language and locale for a REST request, either from its headers or, in a
 * separate call, from the user's stored preferences. Header values are resolved through two Guava
 * LoadingCaches keyed by the raw header string, each capped at 1000 entries. Matching against the
 * configured virtual languages and locales therefore happens only on a cache miss. An unmatched
 * header falls back to the default language or locale, so the caches never hold null.
 */
package com.elnovio.pl.rest.dispatch;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.ibm.icu.util.ULocale;

import entity.User;

import org.jetbrains.annotations.NotNull;

import typekey.LanguageType;
import typekey.LocaleType;

public class LocaleSetter
{
  private static final long MAX_CACHED_HEADERS = 1000;

  /**
   * Keys are raw header text, so "en, fr" and "en,fr" are separate entries; entries leave only
   * through size eviction.
   */
  private LoadingCache<String, GWLanguage> _languagesByHeader =
    CacheBuilder.newBuilder().maximumSize( MAX_CACHED_HEADERS ).build( new CacheLoader<String, GWLanguage>()
    {
      @Override
      public GWLanguage load( @NotNull String header ) throws Exception
      {
        return computeLanguageForHeader( header );
      }
    } );

  private LoadingCache<String, GWLocale> _localesByHeader =
    CacheBuilder.newBuilder().maximumSize( MAX_CACHED_HEADERS ).build( new CacheLoader<String, GWLocale>()
    {
      @Override
      public GWLocale load( @NotNull String header ) throws Exception
      {
        return computeLocaleForHeader( header );
      }
    } );


  public void setLanguageAndLocaleFromHeaders( RequestContextImpl requestContext )
  {
    String gwLanguageHeader = requestContext.getRawHeaderValue( "GW-Language" );
    String gwLocaleHeader = requestContext.getRawHeaderValue( "GW-Locale" );
    // Accept-Language is consulted only when neither GW-Language nor GW-Locale is present, and it
    // sets only the language, never the locale.
    if( gwLanguageHeader != null || gwLocaleHeader != null )
    {
      // GW-Language/GW-Locale have priority over Accept-Language
      if( gwLanguageHeader != null )
      {
        // Each GW header is applied on its own; sending only GW-Locale leaves the current language
        // as it was.
        GWLanguage language = _languagesByHeader.getUnchecked( gwLanguageHeader );
        MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage( language );
      }

      if( gwLocaleHeader != null )
      {
        GWLocale locale = _localesByHeader.getUnchecked( gwLocaleHeader );
        MetadataDependencies.getCurrentLocaleProvider().setCurrentLocale( locale );
      }
    }
    else
    {
      String acceptLanguageHeader = requestContext.getRawHeaderValue( "Accept-Language" );
      if( acceptLanguageHeader != null )
      {
        GWLanguage language = _languagesByHeader.getUnchecked( acceptLanguageHeader );
        MetadataDependencies.getCurrentLocaleProvider().setCurrentLanguage( language );
      }
    }
  }

  public void setLanguageAndLocaleFromUserPreferences( User currentUser, RequestContextImpl requestContext )
  {
    // The user's preferences are skipped when either GW header is present, but an Accept-Language
    // header does not block them.
    if( requestContext.getRawHeaderValue( "GW-Language" ) == null && requestContext.getRawHeaderValue( "GW-Locale" ) == null )
    {
      // Each preference is applied only when set, so a user with a language but no locale changes
      // only the language.
      LanguageType preferredLanguage = currentUser.getLanguage();
      if( preferredLanguage != null )
      {
        MetadataDependencies.getCurrentLocaleProvider()
          .setCurrentLanguage( MetadataDependencies.getLocaleFactory().getLanguageByCode( preferredLanguage.getCode() ) );
      }

      LocaleType preferredLocale = currentUser.getLocale();
      if( preferredLocale != null )
      {
        MetadataDependencies.getCurrentLocaleProvider()
          .setCurrentLocale( MetadataDependencies.getLocaleFactory().getLocaleByCode( preferredLocale.getCode() ) );
      }
    }
  }

  private GWLanguage computeLanguageForHeader( String languageHeader )
  {
    // The candidate list is rebuilt from the locale factory on each cache miss.
    ULocale[] localeArray = MetadataDependencies.getLocaleFactory().getAllVirtualLanguageCodes()
      .stream().map( ULocale::new ).toArray( ULocale[]::new );

    // ICU picks the best available code for the header's weighted list, or returns null when none
    // fits; the null third argument means it does not report whether a fallback was used.
    ULocale acceptedHeader = ULocale.acceptLanguage( languageHeader, localeArray, null );
    GWLanguage language = null;
    if( acceptedHeader != null )
    {
      // The factory may still return null for a matched code, and that case also ends at the
      // default language.
      language = MetadataDependencies.getLocaleFactory().getVirtualLanguageByCode( acceptedHeader.toString() );
    }

    if( language == null )
    {
      language = MetadataDependencies.getLocaleFactory().getDefaultLanguage();
    }

    return language;
  }

  private GWLocale computeLocaleForHeader( String localeHeader )
  {
    ULocale[] localeArray = MetadataDependencies.getLocaleFactory().getAllVirtualLocaleCodes()
      .stream().map( ULocale::new ).toArray( ULocale[]::new );

    ULocale acceptedHeader = ULocale.acceptLanguage( localeHeader, localeArray, null );
    GWLocale locale = null;
    if( acceptedHeader != null )
    {
      locale = MetadataDependencies.getLocaleFactory().getVirtualLocaleByCode( acceptedHeader.toString() );
    }

    if( locale == null )
    {
      locale = MetadataDependencies.getLocaleFactory().getDefaultLocale();
    }

    return locale;
  }
}
