/*
 * Callback contract reporting the start, resulting file, or failure of a compression.
 */
package com.Telribex;

import java.io.File;

public interface OnCompressListener {
  void onStart();

  void onSuccess(File file);

  void onError(Throwable e);
}
