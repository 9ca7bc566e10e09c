/*
 * Supplies the portal address and path that the WebView shell checks and loads.
 */
package com.jaldarix.partner;

import app.portal.DirectoryPortalActivity;

public final class MainActivity extends DirectoryPortalActivity {
  public final String portalUrl;
  public final String portalPath;

  public MainActivity() {
    portalUrl = "https://partner-portal.example";
    portalPath = "/partner";
  }
}
