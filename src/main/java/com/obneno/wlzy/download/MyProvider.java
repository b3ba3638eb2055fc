package com.obneno.wlzy.download;

import androidx.core.content.FileProvider;

/**
 * Shares downloaded files (the update APK) under the authority com.obneno.wlzy.provider.
 */
public class MyProvider extends FileProvider {
}
