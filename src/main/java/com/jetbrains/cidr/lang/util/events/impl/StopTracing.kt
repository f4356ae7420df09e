/*
 * Turns recording off by placing a no-op tracer in the registered service, which drops any
 * buffered events that have not been dumped.
 */
package com.jetbrains.cidr.lang.util.events.impl

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.cidr.lang.util.events.CidrEventTracer

class StopTracing : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    (CidrEventTracer.getInstance() as ChromeTracingEventTracer).stopTracing()
  }
}
