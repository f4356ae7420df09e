/*
 * Runs a translated RML program on BDD relations. execute walks the statements. assign gives each
 * variable of a relation assignment its own block of its domain type, and Scope turns the assigned
 * expression into a BDD over those blocks. Each intermediate Value records the variables it ranges
 * over, so unions, complements and conditionals can pad an operand with every value of the
 * variables it lacks. Incrementalize loops share roundStart with assign, which unions each round's
 * result into the value the relation had when the round began. blockCounts uses the same per-type
 * block numbering as assign to count the blocks a program uses.
 */
package com.intellij.rml.dfa.scripts.rml.ast

import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.domains.DomainType
import com.intellij.rml.dfa.relations.Bdd
import com.intellij.rml.dfa.relations.BddRelation
import com.intellij.rml.dfa.relations.BddSpace
import com.intellij.rml.dfa.relations.RelationSignature
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import java.io.PrintStream

/**
 * Runs a translated program on BDD relations. [relations] holds the current value of every declared relation and is updated in
 * place. Within a relation assignment each variable has a block of its own: the target's attributes the canonical blocks,
 * the other variables the next blocks of their domain types. Complements are taken within the values the symbol table knows
 * ([BddSpace.universe]); a union or an `If` gives each side the variables it lacks with all their values. Boolean variables and
 * options are looked up in the program's assignments, then [options], then the options' defaults (0 if none).
 */
class RmlEvaluator(
  private val space: BddSpace,
  private val relations: MutableMap<String, BddRelation>,
  private val options: Map<String, Int>,
  private val out: PrintStream,
  private val cancellation: Cancellation,
) {
  /**
   * Boolean variables set by StmtAssign. evaluate consults this map before options and option
   * defaults.
   */
  private val variables = HashMap<String, Int>()

  /**
   * The relations of the incrementalize loops being run, with their value at the start of the loop's current round: assigning
   * one of them keeps that value and adds the new tuples, so it grows to a fixpoint while a round's later statements may still
   * filter what the round added.
   */
  private val roundStart = HashMap<String, Bdd>()

  /** A relation over [vars]. */
  private class Value(val bdd: Bdd, val vars: Map<String, DomainType>)

  /**
   * Cancellation is checked before every statement, including each statement of a block and each
   * round of a loop, so a long fixpoint can be stopped between rounds.
   */
  fun execute(stmt: Stmt) {
    cancellation.checkCancelled()
    when (stmt) {
      is StmtBlock -> stmt.statements.forEach(::execute)
      is StmtRelAssign -> assign(stmt)
      is StmtIncrementalize -> {
        execute(stmt.initStmt)
        val outer = stmt.relationNames.associateWith { roundStart[it] }
        do {
          // Snapshot taken after the previous round. The loop stops once a whole round leaves
          // every named relation's Bdd equal to its snapshot.
          val before = stmt.relationNames.map { relation(it).bdd }
          // Must be set before loopStmt runs, so each assign inside the round unions with this
          // value.
          stmt.relationNames.forEach { roundStart[it] = relation(it).bdd }
          execute(stmt.loopStmt)
        } while (stmt.relationNames.map { relation(it).bdd } != before)
        outer.forEach { (name, bdd) -> if (bdd == null) roundStart.remove(name) else roundStart[name] = bdd }
      }
      is StmtIf -> if (evaluate(stmt.condition) != 0) execute(stmt.trueStmt) else stmt.falseStmt?.let(::execute)
      is StmtAssign -> variables[stmt.varName] = evaluate(stmt.expr)
      is StmtPrint -> stmt.printTypes.forEachIndexed { i, type ->
        val value = stmt.printValues[i]
        // A relation holding tuples (1,2) and (3,4) prints as "r = {(1, 2), (3, 4)}". Text prints
        // as is, and neither branch adds a newline.
        if (type == StmtPrint.RELATION) {
          out.print("$value = " + relation(value).tuples.joinToString(", ", "{", "}") { it.joinToString(", ", "(", ")") })
        }
        else {
          out.print(value)
        }
      }
      else -> throw IllegalArgumentException("Unknown statement ${stmt.javaClass.simpleName}")
    }
  }

  /**
   * An ExprVar that is neither assigned, given in options nor declared as an option evaluates to
   * 0, so a StmtIf on it takes the false branch.
   */
  private fun evaluate(expr: Expr): Int = when (expr) {
    is ExprConst -> expr.value
    is ExprVar -> variables[expr.name] ?: options[expr.name] ?: expr.context.variablesManager.getOption(expr.name)?.defaultValue ?: 0
    else -> throw IllegalArgumentException("Unknown expression ${expr.javaClass.simpleName}")
  }

  /**
   * An undeclared name fails here and is never treated as an empty relation.
   */
  private fun relation(name: String): BddRelation = relations[name] ?: throw IllegalStateException("Relation $name is not declared")

  /**
   * Numbers the blocks, evaluates the expression, projects away non-attribute variables, pads
   * attributes the expression leaves free, then merges with the loop's round-start value.
   */
  private fun assign(stmt: StmtRelAssign) {
    val target = relation(stmt.relationName)
    val counters = HashMap<String, Int>()
    val blocks = HashMap<String, BddSpace.Block>()
    // Attributes take blocks per type in order. For target types (A, B, A), the arguments get A0,
    // B0 and A1, because merge returns the new count and 1 is subtracted.
    stmt.argumentVars.forEachIndexed { i, v ->
      val type = target.domainTypeNames[i]
      blocks[v] = space.block(type, counters.merge(type, 1, Int::plus)!! - 1)
    }
    val vars = LinkedHashMap<String, DomainType>().also(stmt.expr::collectVars)
    // Other variables continue each type's numbering after the target's: with A0 and A1 taken, the
    // first extra A variable gets A2.
    vars.forEach { (v, type) -> if (v !in blocks) blocks[v] = space.block(type.name, counters.merge(type.name, 1, Int::plus)!! - 1) }

    val value = Scope(blocks).evaluate(stmt.expr)
    // Variables that are not attributes of the target are existentially projected out, so the
    // result ranges over the attributes only.
    val extra = value.vars.keys - stmt.argumentVars.toSet()
    var bdd = if (extra.isEmpty()) value.bdd else value.bdd.exist(space.cube(extra.map(blocks::getValue)))
    // An attribute the expression never mentions takes every known value. For example, r(x, y) :=
    // q(x) pairs each x of q with every y.
    stmt.argumentVars.filter { it !in value.vars }.forEach { bdd = bdd and space.universe(blocks.getValue(it)) }
    // Inside an incrementalize round the new tuples are added to the round-start value. A
    // self-subtraction is excluded, since the union would restore the removed tuples.
    roundStart[stmt.relationName]?.let { if (!isSubtraction(stmt)) bdd = bdd or it }
    relations[stmt.relationName] = BddRelation(target.name, target.domainTypeNames, bdd, space)
  }

  /** `subtract(r)`, lowered to r := r \\ e (binary operation 3). */
  private fun isSubtraction(stmt: StmtRelAssign): Boolean =
    stmt.expr.let { it is RelExprBinary && it.op == 3 && (it.left as? RelExprVar)?.relationName == stmt.relationName }

  /**
   * Holds one assignment's variable-to-block map; every Bdd built in a Scope is over these blocks.
   */
  private inner class Scope(private val blocks: Map<String, BddSpace.Block>) {
    /**
     * Conjunction of each block's known values; an empty collection gives space.one.
     */
    private fun universe(vars: Collection<String>): Bdd = vars.fold(space.one) { acc, v -> acc and space.universe(blocks.getValue(v)) }

    /** [value] over [all] of its and other variables. */
    private fun pad(value: Value, all: Map<String, DomainType>): Bdd = value.bdd and universe(all.keys - value.vars.keys)

    /**
     * A constant becomes its symbol-table number, and the check fails on a negative number unless
     * the type is integer. A function operand is computed from the relation's current value, and
     * its text is added to the symbol table under the type.
     */
    private fun number(operand: Operand, type: DomainType): Int = when (operand) {
      is Operand.Const -> space.symbolTable.getAttributeInt(type, operand.value).also {
        check(it >= 0 || type.isInteger) { "${operand.value} is not a value of $type" }
      }
      is Operand.Function -> operand.function(relation(operand.relationName)).also { space.symbolTable.add(type.name, it.toString()) }
      else -> throw IllegalArgumentException("$operand is not a constant")
    }

    fun evaluate(expr: RelExpr): Value = when (expr) {
      is RelExprVar -> atom(expr.relationName, expr.argumentVars.map { Operand.Var(it) }, expr.domainTypes)
      is RelExprAtom -> atom(expr.relationName, expr.arguments, expr.domainTypes)
      is RelExprBinary -> {
        val left = evaluate(expr.left)
        val right = evaluate(expr.right)
        // Variables of both sides, with the left side's first.
        val all = LinkedHashMap(left.vars).apply { putAll(right.vars) }
        when (expr.op) {
          // Every variable in all is constrained by the side that has it, so the conjunction needs
          // no padding.
          RelExprBinary.JOIN -> Value(left.bdd and right.bdd, all)
          // Padding gives each side's tuples every known value of the other side's variables.
          // Otherwise those blocks would stay unconstrained, including encodings outside the
          // universe.
          RelExprBinary.UNION -> Value(pad(left, all) or pad(right, all), all)
          RelExprBinary.SUBTRACT -> Value(pad(left, all) diff right.bdd, all)
          // Implication is (not left) or right, with the complement taken within the universe of
          // all variables.
          RelExprBinary.IMPLIES -> Value((universe(all.keys) diff left.bdd) or pad(right, all), all)
          else -> throw IllegalArgumentException("Unknown binary operation ${expr.op}")
        }
      }
      is RelExprNot -> evaluate(expr.expr).let { Value(universe(it.vars.keys) diff it.bdd, it.vars) }
      is RelExprQuantify -> {
        val body = evaluate(expr.body)
        val cube = space.cube(expr.vars.keys.map(blocks::getValue))
        val rest = body.vars.filterKeys { it !in expr.vars }
        if (expr.forAll) {
          // ∀x e = ¬∃x ¬e
          val counterexamples = (universe(body.vars.keys + expr.vars.keys) diff body.bdd).exist(cube)
          // The complement is taken over the remaining variables only, since the quantified ones
          // are gone.
          Value(universe(rest.keys) diff counterexamples, rest)
        }
        else {
          Value(body.bdd.exist(cube), rest)
        }
      }
      is RelExprCompare -> compare(expr)
      is RelExprConst -> Value(if (expr.value) universe(expr.vars.keys) else space.zero, expr.vars)
      is RelExprIf -> {
        // All three sides are evaluated, whichever branch ends up used per tuple.
        val condition = evaluate(expr.condition)
        val trueValue = evaluate(expr.trueExpr)
        val falseValue = evaluate(expr.falseExpr)
        val all = LinkedHashMap(condition.vars).apply { putAll(trueValue.vars); putAll(falseValue.vars) }
        val holds = pad(condition, all)
        // Tuples satisfying the condition take the true branch, and all other tuples of the
        // universe take the false branch.
        Value((holds and pad(trueValue, all)) or ((universe(all.keys) diff holds) and pad(falseValue, all)), all)
      }
      is RelExprBoolIf -> {
        // The branch is chosen once, from the boolean variables' current values, and padded to the
        // expression's free variables.
        val all = expr.freeVars
        Value(pad(evaluate(if (evaluate(expr.condition) != 0) expr.trueExpr else expr.falseExpr), all), all)
      }
      is RelExprOrder -> order(expr)
      else -> throw IllegalArgumentException("Unknown expression ${expr.javaClass.simpleName}")
    }

    /**
     * Moves the relation from its canonical blocks into the variables' blocks. For r(x, x, 5):
     * conjoin c0 = c1 and c2 = 5, project c1 and c2, then rename c0 to x's block.
     */
    private fun atom(relationName: String, arguments: List<Operand>, types: List<DomainType>): Value {
      val relation = relation(relationName)
      val canonical = relation.blocks
      var bdd = relation.bdd
      val first = HashMap<String, Int>()
      val projected = ArrayList<BddSpace.Block>()
      val from = ArrayList<BddSpace.Block>()
      val to = ArrayList<BddSpace.Block>()
      val vars = LinkedHashMap<String, DomainType>()
      arguments.forEachIndexed { i, argument ->
        when (argument) {
          is Operand.Var -> {
            val earlier = first[argument.name]
            // A repeated variable becomes an equality with its first position; only the first
            // position is renamed.
            if (earlier != null) {
              bdd = bdd and space.equal(canonical[earlier], canonical[i])
              projected.add(canonical[i])
            }
            else {
              first[argument.name] = i
              from.add(canonical[i])
              to.add(blocks.getValue(argument.name))
              vars[argument.name] = types[i]
            }
          }
          is Operand.Any -> projected.add(canonical[i])
          else -> {
            val number = number(argument, types[i])
            bdd = bdd and space.constant(canonical[i], number)
            projected.add(canonical[i])
          }
        }
      }
      // Projection must precede renaming, so only the first-occurrence blocks listed in from
      // remain.
      if (projected.isNotEmpty()) bdd = bdd.exist(space.cube(projected))
      return Value(space.rename(bdd, from, to), vars)
    }

    private fun compare(expr: RelExprCompare): Value {
      val type = expr.domainType
      val left = expr.left
      val right = expr.right
      // With no domain type, both operands are cast to constants.
      if (type == null) {
        // two constants of an unknown domain type: as numbers if both are, else as text
        val l = (left as Operand.Const).value
        val r = (right as Operand.Const).value
        // For example, "10" against "9" compares as numbers, so 10 > 9; "a" against "9" compares
        // as text.
        return Value(if (holds(valueOrder(l, r), expr.op)) space.one else space.zero, emptyMap())
      }
      val vars = expr.freeVars
      val bdd = when {
        // Order comparisons on non-integer types go through the values' text, not their
        // symbol-table numbers.
        !type.isInteger && expr.op != AttributeBinOp.EQ && expr.op != AttributeBinOp.NEQ -> orderByValue(type, left, right, expr.op)
        // The same variable on both sides: x <= x gives one and x < x gives zero.
        left is Operand.Var && right is Operand.Var ->
          if (left.name == right.name) { if (holds(0, expr.op)) space.one else space.zero }
          else space.compare(blocks.getValue(left.name), blocks.getValue(right.name), expr.op)
        left is Operand.Var -> space.compare(blocks.getValue(left.name), number(right, type), expr.op)
        // With the constant on the left, 3 < x is evaluated as x > 3.
        right is Operand.Var -> space.compare(blocks.getValue(right.name), number(left, type), swapped(expr.op))
        else -> if (holds(number(left, type).compareTo(number(right, type)), expr.op)) space.one else space.zero
      }
      // Restricts the result to values the symbol table knows.
      return Value(bdd and universe(vars.keys), vars)
    }

    /** `left op right` for a domain type numbered as its values come: compared by value, on every value the type has. */
    private fun orderByValue(type: DomainType, left: Operand, right: Operand, op: AttributeBinOp): Bdd {
      // Tries every known number of the type for a variable operand, or the single number of a
      // constant operand.
      val numbers = space.symbolTable.getNumbers(type.name)
      fun candidates(operand: Operand): List<Int> = if (operand is Operand.Var) numbers.toList() else listOf(number(operand, type))
      fun value(number: Int) = space.symbolTable.getValue(type.name, number)
      fun pin(operand: Operand, number: Int): Bdd = if (operand is Operand.Var) space.constant(blocks.getValue(operand.name), number) else space.one
      var bdd = space.zero
      for (l in candidates(left)) {
        // If number 0 holds "10" and number 1 holds "9", then l = 1 with op LT keeps r = 0,
        // because 9 < 10 numerically.
        val rights = candidates(right).filter { holds(valueOrder(value(l), value(it)), op) }
        if (rights.isNotEmpty()) bdd = bdd or (pin(left, l) and rights.fold(space.zero) { acc, r -> acc or pin(right, r) })
      }
      return bdd
    }

    /**
     * Sorts the tuples lexicographically by block number and gives them order numbers upward from
     * the count already taken. With maxOrder 5 and 2 existing tuples, numbers 2, 3 and 4 go to the
     * first three tuples, and any later tuples get none.
     */
    private fun order(expr: RelExprOrder): Value {
      val value = evaluate(expr.expr)
      val valueBlocks = value.vars.keys.map(blocks::getValue)
      // Capped at maxOrder. When the existing tuples fill every number, free is empty and the
      // result is space.zero.
      val taken = expr.relationNames.sumOf { relation(it).numOfTuples }.coerceAtMost(expr.maxOrder.toLong()).toInt()
      val free = taken until expr.maxOrder
      val tuples = space.tuples(value.bdd, valueBlocks).sortedWith { a, b ->
        a.indices.map { a[it].compareTo(b[it]) }.firstOrNull { it != 0 } ?: 0
      }
      val orderBlock = blocks.getValue(expr.orderVar)
      var bdd = space.zero
      tuples.zip(free).forEach { (tuple, n) ->
        bdd = bdd or tuple.indices.fold(space.constant(orderBlock, n)) { acc, i -> acc and space.constant(valueBlocks[i], tuple[i]) }
      }
      return Value(bdd, expr.freeVars)
    }
  }

  companion object {
    /**
     * order is a compareTo-style result; only its sign matters.
     */
    private fun holds(order: Int, op: AttributeBinOp): Boolean = when (op) {
      AttributeBinOp.EQ -> order == 0
      AttributeBinOp.NEQ -> order != 0
      AttributeBinOp.LT -> order < 0
      AttributeBinOp.GT -> order > 0
      AttributeBinOp.LTEQ -> order <= 0
      AttributeBinOp.GTEQ -> order >= 0
    }

    /** a op b = b swapped(op) a */
    private fun swapped(op: AttributeBinOp): AttributeBinOp = when (op) {
      AttributeBinOp.LT -> AttributeBinOp.GT
      AttributeBinOp.GT -> AttributeBinOp.LT
      AttributeBinOp.LTEQ -> AttributeBinOp.GTEQ
      AttributeBinOp.GTEQ -> AttributeBinOp.LTEQ
      else -> op
    }

    /** How many blocks of each domain type [program] needs, its relations being [signatures]. */
    fun blockCounts(program: Stmt, signatures: Collection<RelationSignature>): Map<String, Int> {
      // For each type, the largest number of blocks any single relation signature or assignment
      // uses. A signature (A, B, A) and an assignment with three A variables give A = 3 and B = 1.
      val counts = HashMap<String, Int>()
      fun need(types: List<String>) = types.groupingBy { it }.eachCount().forEach { (type, n) -> counts.merge(type, n, ::maxOf) }
      signatures.forEach { signature -> need(signature.domainTypes.map { it.name }) }
      fun visit(stmt: Stmt?) {
        when (stmt) {
          is StmtBlock -> stmt.statements.forEach(::visit)
          is StmtIncrementalize -> { visit(stmt.initStmt); visit(stmt.loopStmt) }
          is StmtIf -> { visit(stmt.trueStmt); visit(stmt.falseStmt) }
          is StmtRelAssign -> {
            val vars = LinkedHashMap<String, DomainType>().also(stmt.expr::collectVars)
            // first throws if an assigned relation has no signature.
            val head = signatures.first { it.name == stmt.relationName }.domainTypes
            // Attribute variables take the target's declared types, matching the numbering in
            // assign.
            stmt.argumentVars.forEachIndexed { i, v -> vars[v] = head[i] }
            need(vars.values.map { it.name })
          }
          else -> {}
        }
      }
      visit(program)
      return counts
    }
  }
}

/** Values compare as numbers where both are numbers, else as text. */
private fun valueOrder(left: String, right: String): Int {
  // "10" against "9" compares as numbers (positive). "10" against "a" compares as text, and '1'
  // sorts before 'a' (negative).
  val l = left.toIntOrNull()
  val r = right.toIntOrNull()
  return if (l != null && r != null) l.compareTo(r) else left.compareTo(right)
}
