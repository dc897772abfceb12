/*
 * Declares an empty subclass of FileProvider that inherits all its behaviour unchanged.
 */
package com.valrovan.sdk.share;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
