/*
 * Runs small analyses written in the RML DSL through RMLInstancesProvider, over tuples given as
 * strings. Each DfaAnalysisSpecification declares input and output relations and a program of
 * statements. run executes a list of specifications in order, so a later analysis reads what an
 * earlier one wrote, and read collects the results back as space-joined strings. The last test
 * checks specifications that the translator rejects with RmlParseException.
 */
package com.intellij.rml.dfa

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVar
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Any
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.translator.RmlParseException
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * All the specifications share these relations, named as the provider's tuples name them, so
 * "Edge" tuples are what edge reads.
 */
private val node = RmlRelation1<V>("Node")
private val edge = RmlRelation2<V, V>("Edge")
private val path = RmlRelation2<V, V>("Path")
private val noPath = RmlRelation2<V, V>("NoPath")
private val picked = RmlRelation1<V>("Picked")
private val toAll = RmlRelation1<V>("ToAll")
private val weight = RmlRelation2<V, N>("Weight")
private val light = RmlRelation1<V>("Light")
private val heavier = RmlRelation2<V, V>("Heavier")
private val label = RmlRelation2<V, B>("Label")
private val flag = RmlBooleanVar("flag")
private val bool = RmlRelation1<B>("Bool")

class RMLInstancesProviderTest {
  private fun provider(vararg tuples: Pair<String, String>): RMLInstancesProvider = RMLInstancesProvider().apply {
    // Attributes split on single spaces, so "a b" becomes a two-column tuple.
    tuples.forEach { (relation, attributes) -> addTuple(relation, attributes.split(" ")) }
  }

  // Reading with an arity below the relation's own gives the distinct first columns: Path read
  // with 1 yields a, b, c and e.
  private fun RMLInstancesProvider.read(relation: String, arity: Int): Set<String> =
    getTuples(relation, arity).map { tuple -> tuple.attributes.joinToString(" ") { it.key } }.toSet()


  class Closure : DfaAnalysisSpecification() {
    override val input by Declarations { +edge }
    override val output by Declarations { +path }
    override val program by Program {
      // incrementalize runs init once, then repeats loop until a round no longer changes path.
      incrementalize(path) {
        init { assign(path) { x, y -> edge(x, y) } }
        // an assign in the loop adds to the round's start; a later one filters what the round added (paths to d stop at its edge)
        loop {
          assign(path) { x, z -> exist { y: V -> path(x, y) * edge(y, z) } }
          assign(path) { x, y -> path(x, y) * !(y equals const<V>("d")) }
        }
      }
    }
  }

  class Complement : DfaAnalysisSpecification() {
    override val input by Declarations { +path }
    override val output by Declarations { +noPath }
    override val program by Program { assign(noPath) { x, y -> !path(x, y) } }
  }

  @Test
  fun closureToFixpointFeedsNextAnalysis() {
    // Trace: init gives ab, bc, cd and ee. Round one joins to ac and bd, and bd is dropped because
    // it ends at d. Round two joins ac to ad, which is dropped too, so the fixpoint adds only ac.
    val provider = provider("Edge" to "a b", "Edge" to "b c", "Edge" to "c d", "Edge" to "e e")
    // Complement runs second and reads Path as its input, so the first analysis's output feeds the
    // next.
    provider.run(listOf(Closure(), Complement()))
    assertEquals(setOf("a b", "a c", "b c", "c d", "e e"), provider.read("Path", 2))
    // The five values a to e give 25 pairs, less the five pairs in Path.
    assertEquals(25 - 5, provider.read("NoPath", 2).size)
    assertEquals(setOf("a", "b", "c", "e"), provider.read("Path", 1))
  }

  class Statements : DfaAnalysisSpecification() {
    override val input by Declarations { +node; +edge }
    override val output by Declarations { +picked; +toAll }
    override val program by Program {
      // sinks, plus those with an edge to a, less c
      assign(picked) { x -> node(x) * !exist { y: V -> edge(x, y) } }
      unite(picked) { x -> edge(x, const<V>("a")) }
      subtract(picked) { x -> RmlVariableComparisonExpr(x.argument, const<V>("c").argument, AttributeBinOp.EQ) }
      assign(toAll) { x -> forAll { y: V -> node(y) implies edge(x, y) } }
    }
  }

  @Test
  fun assignUniteSubtractAndQuantifiers() {
    // Only c has no outgoing edge, and a and d have an edge to a, so picked holds c, a and d
    // before c is subtracted. Only a has an edge to all four nodes.
    val provider = provider("Node" to "a", "Node" to "b", "Node" to "c", "Node" to "d",
                            "Edge" to "a b", "Edge" to "b c", "Edge" to "a a", "Edge" to "a c", "Edge" to "a d", "Edge" to "d a")
    provider.run(listOf(Statements()))
    assertEquals(setOf("a", "d"), provider.read("Picked", 1))
    assertEquals(setOf("a"), provider.read("ToAll", 1))
  }

  class Comparisons : DfaAnalysisSpecification() {
    override val input by Declarations { +weight; +node }
    override val output by Declarations { +light; +heavier; +picked }
    override val program by Program {
      assign(light) { v -> exist { n: N -> weight(v, n) * (n less const<N>("4")) } }
      assign(picked) { x -> node(x) * (x less const<V>("10")) }
      assign(heavier) { v, w -> exist { n: N, m: N -> weight(v, n) * weight(w, m) * (n greater m) } }
    }
  }

  @Test
  fun comparisonsAreByValue() {
    // V values are numbered as they come (10, 9, 100) but compare by value
    val provider = provider("Weight" to "a -5", "Weight" to "b 3", "Weight" to "c 10", "Weight" to "d 4",
                            "Node" to "10", "Node" to "9", "Node" to "100")
    provider.run(listOf(Comparisons()))
    assertEquals(setOf("9"), provider.read("Picked", 1))
    // Light takes weights below 4: a (-5) and b (3), but not d (4). Heavier pairs each node with
    // every node of smaller weight, and -5 is the least.
    assertEquals(setOf("a", "b"), provider.read("Light", 1))
    assertEquals(setOf("b a", "c a", "c b", "c d", "d a", "d b"), provider.read("Heavier", 2))
  }

  class Conditions : DfaAnalysisSpecification() {
    override val input by Declarations { +node; +edge; +bool }
    override val output by Declarations { +picked; +label }
    override val program by Program {
      // nodes with an outgoing edge are labelled true, others false
      assign(label) { x, b -> node(x) * (If(exist { y: V -> edge(x, y) }) { constTrue(b) } Else { constFalse(b) }) }
      assign(flag, true)
      // flag is set just before, so only the first branch runs. Its When picks nodes with an edge
      // to a, here b, and its Default adds nothing, because node(x) * !node(x) is always empty.
      If(flag) {
        assign(picked) { x ->
          When {
            edge(x, const<V>("a")) Then node(x)
            Default Then (node(x) * !node(x))
          }
        }
      }.Else {
        assign(picked) { x -> node(x) }
      }
    }
  }

  @Test
  fun ifAndWhen() {
    val provider = provider("Node" to "a", "Node" to "b", "Node" to "c", "Edge" to "a b", "Edge" to "b a")
    provider.run(listOf(Conditions()))
    assertEquals(setOf("a true", "b true", "c false"), provider.read("Label", 2))
    assertEquals(setOf("b"), provider.read("Picked", 1))
  }

  // Assigns path although it declares no output.
  class Undeclared : DfaAnalysisSpecification() {
    override val input by Declarations { +edge }
    override val program by Program { assign(path) { x, y -> edge(x, y) } }
  }

  // Binds x, but the body refers only to y and z.
  class Unused : DfaAnalysisSpecification() {
    override val input by Declarations { +edge }
    override val output by Declarations { +picked }
    override val program by Program { assign(picked) { x -> exist { y: V, z: V -> edge(y, z) } } }
  }

  class AssignsGlobalInput : DfaAnalysisSpecification() {
    /**
     * Takes the first unary relation of GlobalInput and declares it as input, so the program
     * assigns to a global input; first throws if there is none.
     */
    private val target = GlobalInput.relations.first { it.domains.size == 1 }.let { RmlRelation1<RmlDomainType>(it.name, it.domains) }
    override val input by Declarations { +target }
    override val program by Program { assign(target) { x -> Any(x) } }
  }

  @Test
  fun translatorChecks() {
    assertThrows(RmlParseException::class.java) { provider().run(Undeclared()) }
    assertThrows(RmlParseException::class.java) { provider().run(Unused()) }
    assertThrows(RmlParseException::class.java) { provider().run(AssignsGlobalInput()) }
  }
}
