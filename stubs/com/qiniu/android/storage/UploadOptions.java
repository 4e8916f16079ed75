/*
 * Stand-in for Qiniu's UploadOptions: the app passes none (null), so it carries nothing.
 */
package com.qiniu.android.storage;

public final class UploadOptions {
}
