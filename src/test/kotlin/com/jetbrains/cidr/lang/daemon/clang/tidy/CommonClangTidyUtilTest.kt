/*
 * Checks how CommonClangTidyUtil reads a clang-tidy check list and how enableCheck and
 * disableCheck edit one.
 */
package com.jetbrains.cidr.lang.daemon.clang.tidy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CommonClangTidyUtilTest {
  // the last glob that matches a check decides; a check no glob matches is off
  @Test
  fun lastMatchingGlobDecides() {
    // The list carries spaces around entries and a trailing comma.
    val options = CommonClangTidyUtil.getTrimmedOptions(" -*, readability-* ,-readability-braces*,")
    // readability-* is the last glob that matches, so the check is on.
    assertFalse(CommonClangTidyUtil.isDisabled(options, "readability-convert-member-functions-to-static"))
    // -readability-braces* matches after readability-*, so it wins.
    assertTrue(CommonClangTidyUtil.isDisabled(options, "readability-braces-around-statements"))
    // Only -* matches.
    assertTrue(CommonClangTidyUtil.isDisabled(options, "bugprone-use-after-move"))
    // Nothing matches, so the check is off.
    assertTrue(CommonClangTidyUtil.isDisabled(listOf("modernize-*"), "bugprone-x"))
  }

  @Test
  fun enableAndDisableAddAGlobOnlyWhenTheListDoesNotAlreadySayIt() {
    // The negative entry for the check is replaced by a positive one.
    assertEquals("-*,bugprone-x", CommonClangTidyUtil.enableCheck("-*,-bugprone-x", "bugprone-x"))
    // bugprone-* already enables the check, so the list is unchanged.
    assertEquals("bugprone-*", CommonClangTidyUtil.enableCheck("bugprone-*", "bugprone-x"))
    // The positive entry is turned into a negative one, which still follows bugprone-*.
    assertEquals("bugprone-*,-bugprone-x", CommonClangTidyUtil.disableCheck("bugprone-*,bugprone-x", "bugprone-x"))
    // -* already disables the check, so the list is unchanged.
    assertEquals("-*", CommonClangTidyUtil.disableCheck("-*", "bugprone-x"))
  }
}
