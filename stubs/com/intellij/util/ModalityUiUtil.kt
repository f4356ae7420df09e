// Stand-in for the IDE platform's ModalityUiUtil: runs the UI work now on the event dispatch thread, else queues it there.
package com.intellij.util

import com.intellij.openapi.application.ModalityState
import com.intellij.util.ui.UIUtil

object ModalityUiUtil {
  @JvmStatic
  fun invokeLaterIfNeeded(modalityState: ModalityState, runnable: Runnable) = UIUtil.invokeLaterIfNeeded(runnable)
}
