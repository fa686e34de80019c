package gw.testharness;

/**
 * A smoke test driving the web UI. The page elements a test reaches are made with it, and reach the
 * browser through it.
 */
public interface ISmokeTest {
}
