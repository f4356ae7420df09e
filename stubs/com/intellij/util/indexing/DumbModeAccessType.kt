// Stand-in for the IDE platform's DumbModeAccessType: work allowed to read indexes while they are built (there is no dumb mode
// here, so it just runs).
package com.intellij.util.indexing

enum class DumbModeAccessType {
  RELIABLE_DATA_ONLY, RAW_INDEX_DATA_ACCEPTABLE;

  fun ignoreDumbMode(runnable: Runnable) = runnable.run()
}
