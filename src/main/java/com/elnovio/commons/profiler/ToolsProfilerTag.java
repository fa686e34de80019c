/*
 * Holds shared ProfilerTag constants, each built once when the class initializes from a string
 * name, so every caller gets the same instance for a given step.
 */
package com.elnovio.commons.profiler;

import gw.api.profiler.ProfilerTag;

/**
 * Profiler tag constants; the private constructor prevents instances. Stored frames keep
 * getTag().getName() and are resolved back through ProfilerTag.getProfilerTagFromTagName, so
 * renaming a tag affects reading data saved earlier.
 */
public final class ToolsProfilerTag {
  private ToolsProfilerTag() {
  }

  /**
   * The tag string, not the field name, is what gets stored. Here "CloseBCP" differs from CLOSE,
   * so renaming the field is harmless but editing the string is not.
   */
  public static final ProfilerTag CLOSE = new ProfilerTag("CloseBCP");
  public static final ProfilerTag COMMIT_PERF_BUNDLE = new ProfilerTag("CommitPerfBundle");
  public static final ProfilerTag COMMIT_TO_BCP = new ProfilerTag("CommitBCP");
  public static final ProfilerTag COMMIT_TO_STAGING_TABLES = new ProfilerTag("CommitStagingTables");
  public static final ProfilerTag GEN_CATASTROPHES = new ProfilerTag("GenCatastrophes");
  public static final ProfilerTag GEN_CLAIM_FINANCIALS = new ProfilerTag("GenClaimFinancials");
  /**
   * "GenClaim" and "GenClaims" (below) differ by one letter. All 17 strings here are distinct, so
   * each name maps back to exactly one constant.
   */
  public static final ProfilerTag GEN_CLAIM = new ProfilerTag("GenClaim");
  public static final ProfilerTag GENERATE = new ProfilerTag("GenerateBCP");
  public static final ProfilerTag GENERATEMT = new ProfilerTag("GenerateMT");
  public static final ProfilerTag GENERATESTPRE = new ProfilerTag("GenerateSTPre");
  public static final ProfilerTag GENERATESTPOST = new ProfilerTag("GenerateSTPost");
  public static final ProfilerTag GEN_CLAIMS = new ProfilerTag("GenClaims");
  public static final ProfilerTag GEN_USERS = new ProfilerTag("GenUsers");
  public static final ProfilerTag NO_OP_COMMIT = new ProfilerTag("NoOpCommit");
  public static final ProfilerTag POPULATE_FIELD = new ProfilerTag("PopulateField");
  public static final ProfilerTag SET_DATES_ON_PERF_BUNDLE = new ProfilerTag("SetDatesOnPerfBundle");
  /**
   * The field name carries a suffix that the stored name "PerfDatagen" lacks.
   */
  public static final ProfilerTag PERF_DATAGEN_SERVLET = new ProfilerTag("PerfDatagen");

}
