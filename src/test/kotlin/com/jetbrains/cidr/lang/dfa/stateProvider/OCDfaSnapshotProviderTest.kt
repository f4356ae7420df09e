/*
 * Checks that a pending snapshot load is completed only by a store for its own file. A store for
 * another file leaves it waiting, and a store for its file at a different timestamp completes it
 * with IrrelevantTimestamp.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.psi.OCFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class OCDfaSnapshotProviderTest {
  @Test
  fun pendingLoadIsAnsweredByTheStoreOfItsFile() = runBlocking {
    val folder = File(javaClass.getResource("/dfa/a.cpp")!!.path).parentFile
    val project = Project(folder.path)
    val (a, b) = listOf("a.cpp", "c.cpp").map { OCFile(project, LocalFileSystem.getInstance().findFileByIoFile(File(folder, it))!!) }
    val provider = OCDfaSnapshotProviderImpl()
    val pendingB = provider.loadSnapshot(b, 5)!!
    provider.storeSnapshot(OCDfaSnapshot.Fail("a"), 5, a)
    assertFalse(pendingB.isCompleted)
    provider.storeSnapshot(OCDfaSnapshot.Fail("b"), 7, b)
    assertTrue(pendingB.await() is TimestampedValue.IrrelevantTimestamp)
    // A load matching a stored file and timestamp, here a at 5, resolves to Success carrying the
    // stored Fail snapshot.
    assertTrue((provider.loadSnapshot(a, 5)!!.await() as TimestampedValue.Success).data is OCDfaSnapshot.Fail)
  }
}
