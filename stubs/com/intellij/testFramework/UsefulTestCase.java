// Stand-in for the IDE platform's UsefulTestCase: a JUnit 3 test case with a root disposable disposed after each test, which runs
// its test body through runTestRunnable.
package com.intellij.testFramework;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ThrowableRunnable;
import junit.framework.TestCase;

public abstract class UsefulTestCase extends TestCase {
  private Disposable myTestRootDisposable;

  public Disposable getTestRootDisposable() {
    if (myTestRootDisposable == null) {
      myTestRootDisposable = () -> { };
    }
    return myTestRootDisposable;
  }

  @Override
  protected void runTest() throws Throwable {
    runTestRunnable(() -> super.runTest());
  }

  protected void runTestRunnable(ThrowableRunnable<Throwable> testRunnable) throws Throwable {
    testRunnable.run();
  }

  protected boolean shouldContainTempFiles() {
    return true;
  }

  @Override
  protected void tearDown() throws Exception {
    if (myTestRootDisposable != null) {
      Disposer.dispose(myTestRootDisposable);
      myTestRootDisposable = null;
    }
    super.tearDown();
  }
}
