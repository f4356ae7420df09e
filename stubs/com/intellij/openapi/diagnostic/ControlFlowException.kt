// Stand-in for the IDE platform's ControlFlowException: an exception that steers the flow (cancellation) and is never logged.
package com.intellij.openapi.diagnostic

interface ControlFlowException
