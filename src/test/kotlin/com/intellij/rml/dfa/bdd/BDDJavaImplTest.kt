/*
 * Exercises the Java BDD manager: operations return the very same node for equal functions,
 * garbage collection keeps the nodes the test still holds, and a 32-bit tuple puts bit 31 at its
 * first variable.
 */
package com.intellij.rml.dfa.bdd

import com.intellij.rml.dfa.bdd.javaimpl.BDDManagerJavaImpl
import com.intellij.rml.dfa.ui.IConfigs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BDDJavaImplTest {
  /**
   * Only BDDGarbageCollectRate is configured, at a large default unless the test passes a rate;
   * every other setting takes its default.
   */
  private fun manager(gcRate: Int = 1000 * 1000): IBDDManager = BDDManagerJavaImpl().apply {
    init(object : IConfigs {
      override fun getIntValue(name: String, defaultValue: Int) = if (name == "BDDGarbageCollectRate") gcRate else defaultValue
      override fun getBooleanValue(name: String, defaultValue: Boolean) = defaultValue
    })
  }

  /**
   * A one-bit tuple at variable i with value 1, which is variable i itself.
   */
  private fun IBDDManager.v(i: Int) = makeSingleTuple(i, 1, 1)

  /** The value of [bdd] where variable i is [bits] bit i. */
  private fun eval(bdd: IBDD, bits: (Int) -> Boolean): Boolean {
    var node = bdd
    // Follows high when the node's variable is set and low otherwise, down to a terminal.
    while (!node.isZero && !node.isOne) node = if (bits(node.`var`)) node.high else node.low
    return node.isOne
  }

  @Test
  fun operationsGiveCanonicalNodes() {
    val m = manager()
    val a = m.v(0)
    val b = m.v(1)
    val c = m.v(2)
    val ab = a.and(b)
    assertSame(ab, b.and(a))
    assertSame(a, a.not().not())
    assertSame(m.one, a.or(a.not()))
    assertSame(a.not().and(b.not()), a.or(b).not())
    // ab or ac, with b and c quantified out, is a. ab for all b is zero, since b may be false.
    assertSame(a, ab.or(a.and(c)).exist(b.and(c)))
    assertSame(m.zero, ab.forAll(b))
    assertSame(a, a.or(b).forAll(b))
    // swap 0 and 1, and move 2 to 0 (order reversed: built through ite)
    assertSame(a.not().and(b), a.and(b.not()).replace(intArrayOf(0, 1), intArrayOf(1, 0)))
    assertSame(a.and(b), c.and(b).replace(intArrayOf(2), intArrayOf(0)))
  }

  @Test
  fun garbageCollectionKeepsLiveNodes() {
    val m = manager(gcRate = 3)
    var parity: IBDD = m.zero
    for (i in 0 until 12) {
      // Each step XORs in variable i and frees the node it replaces, so only the current parity
      // stays held.
      val next = parity.and(m.v(i).not()).or(parity.not().and(m.v(i)))
      parity.free()
      parity = next
    }
    m.collectGarbage()
    assertTrue(eval(parity) { it == 3 })
    assertFalse(eval(parity) { it == 3 || it == 7 })
    // Of the 4096 assignments of 12 variables, exactly 2048 have odd parity, which gives the ratio
    // 1.0.
    assertEquals(1.0, (0 until 4096).count { x -> eval(parity) { x shr it and 1 == 1 } } / 2048.0, 0.0)
  }

  @Test
  fun tuplesWithBit31() {
    val m = manager()
    val min = m.makeSingleTuple(0, 32, Int.MIN_VALUE)
    assertTrue(eval(min) { it == 0 })
    assertSame(min, m.makeSingleTuple(intArrayOf(0), intArrayOf(32), intArrayOf(Int.MIN_VALUE)))
    // unsigned: 0x7fffffff < 0x80000000, not 0x80000000 itself
    val less = m.makeLess(0, 32, Int.MIN_VALUE, false)
    assertTrue(eval(less) { it != 0 })
    assertFalse(eval(less) { it == 0 })
  }
}
