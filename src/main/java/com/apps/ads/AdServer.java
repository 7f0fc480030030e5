/*
 * Builds the config URL once, when the class is initialised, so the ads.server property must be
 * set before then; setting it later changes nothing.
 */
package com.apps.ads;

@SuppressWarnings("unused")
public final class AdServer {
  /**
   * The config request's URL up to the package name. The ads.server system property gives the
   * server's address; without it the config server on this machine is asked (stubs/ has one).
   */
  public static final String CONFIG_URL =
      System.getProperty("ads.server", "http://localhost:8080") + "/config?package=";
}
