// Stand-in for the IDE platform's WaitFor: waits, polling, until the condition holds or the timeout passes.
package com.intellij.util;

public abstract class WaitFor {
  private boolean myConditionRealized;

  protected WaitFor(int timeoutMs) {
    long deadline = System.currentTimeMillis() + timeoutMs;
    while (!(myConditionRealized = condition()) && System.currentTimeMillis() < deadline) {
      try {
        Thread.sleep(10);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  protected abstract boolean condition();

  public boolean isConditionRealized() {
    return myConditionRealized;
  }
}
