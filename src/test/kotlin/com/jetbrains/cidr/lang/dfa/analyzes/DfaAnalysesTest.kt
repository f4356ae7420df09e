package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.RMLInstancesProvider
import com.jetbrains.cidr.lang.dfa.OCSourceGliderService
import com.jetbrains.cidr.lang.dfa.input.Domains
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Hand-made input tuples of one small function `f` through the analyses in the program's order. The control-flow graph:
 * statement sN is the one statement of node iN (`ContextInfo iN sN`), s0 starts f, `NodeJump iA iB` for each edge "A B".
 * Objects (conditions, written values, reads, loops) are named by what they stand for: c1, w1, r1, loop.
 */
class DfaAnalysesTest {
  // Runs the analyses on the function of [jumps] and the [tuples], one `Relation attribute...` a line; reads a relation's tuples.
  private fun run(jumps: List<String>, tuples: String): (String, Int) -> Set<String> {
    val provider = RMLInstancesProvider(domainTypeManager = Domains.domainTypeManager)
    val cfg = listOf("CurFunction f", "StartStmt f s0") +
              jumps.flatMap { it.split(" ") }.distinct().map { "ContextInfo i$it s$it" } +
              jumps.map { "NodeJump i" + it.replace(" ", " i") }
    (cfg + tuples.trimIndent().lines()).filter { it.isNotBlank() }.map { it.trim().split(Regex("\\s+")) }
      .forEach { provider.addTuple(it[0], it.drop(1)) }
    provider.run(OCSourceGliderService.getInstance().description)
    return { relation, arity -> provider.getTuples(relation, arity).map { t -> t.attributes.joinToString(" ") { it.key } }.toSet() }
  }

  @Test
  fun repeatedConditionIsAlwaysTrue() {
    // int f(int x) { if (x == 1) { if (x == 1) { g(); } } }   (s1: the outer if, s2: the inner if, s3: g(), s4: the exit)
    val read = run(listOf("0 1", "1 2", "1 4", "2 3", "2 4", "3 4"), """
      InvertedComparison == !=
      InvertedComparison != ==
      Parameter f 0 x px
      PlaceholderValue 0 placeholder0
      Use s1 x u1
      ConditionalJump s1 s2 c1 true
      ConditionalJump s1 s4 c1 false
      ConditionalJump s2 s3 c2 true
      ConditionalJump s2 s4 c2 false
      ComparisonWithConstCondition c1 true x 1 ==
      ComparisonWithConstCondition c1 false x 1 !=
      ComparisonWithConstCondition c2 true x 1 ==
      ComparisonWithConstCondition c2 false x 1 !=
    """)
    assertEquals(setOf("c2"), read("AlwaysTrueStatement", 1))
    assertTrue(read("ConditionState", 2).containsAll(listOf("c1 true", "c1 false")))
  }

  @Test
  fun overwrittenValueIsUnused() {
    // void f() { int x = 1; x = 2; use(x); }   (s0, s1, s2)
    val read = run(listOf("0 1", "1 2"), """
      LocalVar x int
      Write s0 x w1 true
      Write s1 x w2 true
      Read s2 x r1
    """)
    val unused = read("UnusedValue", 1)
    assertTrue(unused.toString(), "w1" in unused)
    assertFalse(unused.toString(), "w2" in unused)
  }

  @Test
  fun loopWithoutExitIsEndless() {
    // void f() { while (1) {} }   (s1: the loop's condition, jumping back to itself)
    val read = run(listOf("0 1", "1 1"), """
      LoopNode i1 i1
      StatementRange i1 loop
    """)
    assertEquals(setOf("loop"), read("EndlessLoop", 1))
  }

  @Test
  fun onlyTakingTheAddressLeaksAVariable() {
    // void f() { int x, y; int z = x; int *p = &y; }   (s1 reads x, s2 takes y's address)
    val read = run(listOf("0 1", "1 2"), """
      LocalVar x int
      LocalVar y int
      GetVarReferenceExpression s1 x false
      GetVarReferenceExpression s2 y true
    """)
    assertEquals(setOf("y"), read("LeakedVar", 1))
  }
}
