package com.intellij.rml.dfa.relations

import com.intellij.rml.dfa.api.rml.input.DomainInfo
import com.intellij.rml.dfa.api.rml.input.DomainTypes
import com.intellij.rml.dfa.bdd.IBDD
import com.intellij.rml.dfa.bdd.IBDDManager
import com.intellij.rml.dfa.bdd.javaimpl.BDDManagerJavaImpl
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.symtable.SymbolTable
import com.intellij.rml.dfa.ui.IConfigs
import java.util.IdentityHashMap

/**
 * The BDD variables of a program's relations. Each domain type has [blockCounts] blocks of BDD variables, each block holding one
 * value number: as many bits as the domain type's values need (DomainInfo.fixedBitLength if given; 32 for integer domain types,
 * whose numbers are stored with the sign bit flipped so that unsigned order is numeric order). The blocks of one domain type
 * are interleaved bit by bit (highest bit first), so that equality and comparison of two blocks stay small; domain types follow
 * each other in DomainTypes order.
 */
class BddSpace(val symbolTable: SymbolTable, blockCounts: Map<String, Int>, configs: IConfigs? = null) {
  /**
   * Each space has its own manager, so Bdds of different spaces must not be combined.
   */
  val manager: IBDDManager = BDDManagerJavaImpl().apply { init(configs) }

  /** Block [index] of domain type [domainName]; [vars] highest bit first. */
  class Block(val domainName: String, val index: Int, val vars: IntArray)

  private class Layout(val base: Int, val width: Int, val count: Int)

  private val layouts = LinkedHashMap<String, Layout>()
  private val universes = HashMap<Pair<String, Int>, Pair<Int, Bdd>>()

  val zero: Bdd = Bdd.own(manager.zero.id())
  val one: Bdd = Bdd.own(manager.one.id())

  init {
    var base = 0
    /**
     * Known domain types come first in DomainTypes order, then the others sorted by name, so the
     * layout does not depend on the map's order.
     */
    val order = DomainTypes.domainTypeNames.filter { it in blockCounts } + blockCounts.keys.filter { it !in DomainTypes.domainTypeNames }.sorted()
    for (name in order) {
      val count = blockCounts.getValue(name)
      val width = widthOf(name)
      layouts[name] = Layout(base, width, count)
      // For example, a type of width 3 with 2 blocks at base 0 uses variables 0 to 5, and the next
      // type starts at 6.
      base += width * count
    }
  }

  private fun widthOf(domainName: String): Int {
    // A fixed width wins over the computed one. Only non-integer types are checked to fit all
    // their values in it.
    DomainInfo.fixedBitLength.entries.firstOrNull { it.key.name == domainName }?.let { (_, width) ->
      require(symbolTable.isIntegerDomain(domainName) || symbolTable.size(domainName) <= 1 shl width) {
        "Domain type $domainName has more values than $width bits hold"
      }
      return width
    }
    if (symbolTable.isIntegerDomain(domainName)) return 32
    val size = maxOf(symbolTable.size(domainName), 1)
    // The bits that number size - 1 takes. For example, 5 values need 3 bits (0 to 4), and 0 or 1
    // value still get 1 bit.
    return maxOf(1, 32 - Integer.numberOfLeadingZeros(size - 1))
  }

  fun block(domainName: String, index: Int): Block {
    val layout = layouts[domainName] ?: throw IllegalStateException("No blocks of domain type $domainName")
    require(index < layout.count) { "Block $index of $domainName is not allocated (${layout.count} are)" }
    // Bit p of block i is variable base + p * count + i. For example, base 6, width 3, count 2,
    // index 1 gives 7, 9, 11.
    return Block(domainName, index, IntArray(layout.width) { layout.base + it * layout.count + index })
  }

  /** Attribute i of a relation of [domainNames] lives in block (its domain type, number of earlier attributes of that type). */
  fun canonicalBlocks(domainNames: List<String>): List<Block> =
    domainNames.mapIndexed { i, name -> block(name, domainNames.subList(0, i).count { it == name }) }

  //--- Numbers

  private fun isInteger(block: Block) = symbolTable.isIntegerDomain(block.domainName)

  /** The bit pattern [number] is stored as in [block]. */
  private fun code(block: Block, number: Int): Int = if (isInteger(block)) number xor Int.MIN_VALUE else number

  /**
   * Flipping the sign bit again restores the number: -1 is stored as 0x7FFFFFFF and 0 as
   * 0x80000000.
   */
  private fun number(block: Block, code: Int): Int = if (isInteger(block)) code xor Int.MIN_VALUE else code

  /**
   * Position 0 is the highest bit. For example, with width 3 and code 5 (101), positions 0, 1, 2
   * give true, false, true.
   */
  private fun bit(block: Block, code: Int, position: Int): Boolean = (code ushr (block.vars.size - 1 - position)) and 1 != 0

  private fun own(node: IBDD) = Bdd.own(node)

  fun literal(variable: Int, value: Boolean): Bdd = own(manager.makeSingleTuple(variable, 1, if (value) 1 else 0))

  //--- Relations over blocks

  /** block = [number] */
  fun constant(block: Block, number: Int): Bdd {
    val code = code(block, number)
    var result = one
    // Going from the highest variable down, each new literal lies above every variable already in
    // the result, so each step adds only one node on top.
    for (position in block.vars.indices.reversed()) {
      result = literal(block.vars[position], bit(block, code, position)) and result
    }
    return result
  }

  /** Every value number of the block's domain type the symbol table knows. */
  fun universe(block: Block): Bdd {
    val key = block.domainName to block.index
    // Reused until the symbol table's version changes, that is, until its values change.
    universes[key]?.let { (version, bdd) -> if (version == symbolTable.version) return bdd }
    val numbers = symbolTable.getNumbers(block.domainName)
    // Integer numbers are not contiguous, so their constants are joined. Other numbers count as
    // codes 0 to size - 1, for example code < 5 for 5 values in 3 bits, and as every pattern once
    // the bits are full.
    val bdd = if (isInteger(block)) numbers.fold(zero) { acc, n -> acc or constant(block, n) }
    else if (numbers.size >= 1 shl block.vars.size) one
    else lessThanCode(block, numbers.size, false)
    universes[key] = symbolTable.version to bdd
    return bdd
  }

  /** first = second, bit by bit */
  fun equal(first: Block, second: Block): Bdd {
    var result = one
    for (position in first.vars.indices.reversed()) {
      result = own(manager.makeEquals(first.vars[position], second.vars[position])) and result
    }
    return result
  }

  /** first < second (first <= second if [orEqual]) */
  private fun less(first: Block, second: Block, orEqual: Boolean): Bdd {
    var result = if (orEqual) one else zero
    for (position in first.vars.indices.reversed()) {
      val x = first.vars[position]
      val y = second.vars[position]
      val smaller = literal(x, false) and literal(y, true)
      // Built from the lowest bit up: first is smaller at this bit, or equal here and smaller
      // below. The seed decides the all-equal case.
      result = smaller or (own(manager.makeEquals(x, y)) and result)
    }
    return result
  }

  /** The stored pattern of [block] < [code] unsigned (<= if [orEqual]). */
  private fun lessThanCode(block: Block, code: Int, orEqual: Boolean): Bdd {
    var result = if (orEqual) one else zero
    for (position in block.vars.indices.reversed()) {
      val zeroBit = literal(block.vars[position], false)
      // Where the code's bit is 1, a 0 in the block already makes it smaller; where it is 0, the
      // block must also have 0 here and be smaller below.
      result = if (bit(block, code, position)) zeroBit or result else zeroBit and result
    }
    return result
  }

  fun compare(first: Block, second: Block, op: AttributeBinOp): Bdd = when (op) {
    AttributeBinOp.EQ -> equal(first, second)
    // The complement covers every bit pattern, including patterns no value uses.
    AttributeBinOp.NEQ -> !equal(first, second)
    AttributeBinOp.LT -> less(first, second, false)
    AttributeBinOp.LTEQ -> less(first, second, true)
    AttributeBinOp.GT -> less(second, first, false)
    AttributeBinOp.GTEQ -> less(second, first, true)
  }

  /**
   * The number is turned into its stored pattern, so integer comparisons follow signed order.
   */
  fun compare(block: Block, number: Int, op: AttributeBinOp): Bdd {
    val code = code(block, number)
    return when (op) {
      AttributeBinOp.EQ -> constant(block, number)
      AttributeBinOp.NEQ -> !constant(block, number)
      AttributeBinOp.LT -> lessThanCode(block, code, false)
      AttributeBinOp.LTEQ -> lessThanCode(block, code, true)
      // Greater is the complement of at-most, and so also holds for unused patterns above the
      // bound.
      AttributeBinOp.GT -> !lessThanCode(block, code, true)
      AttributeBinOp.GTEQ -> !lessThanCode(block, code, false)
    }
  }

  /** The conjunction of the blocks' variables, to quantify them out. */
  fun cube(blocks: Collection<Block>): Bdd =
    blocks.flatMap { it.vars.toList() }.sortedDescending().fold(one) { acc, v -> literal(v, true) and acc }

  /** [bdd] with block from[i] moved to block to[i], all at once. */
  fun rename(bdd: Bdd, from: List<Block>, to: List<Block>): Bdd =
    bdd.replace(from.flatMap { it.vars.toList() }.toIntArray(), to.flatMap { it.vars.toList() }.toIntArray())

  //--- Tuples

  /** The tuples of [bdd] over [blocks] (its support), as value numbers. */
  fun tuples(bdd: Bdd, blocks: List<Block>): List<IntArray> {
    // Visited in ascending variable order. A node that skips a variable leaves it free, and both
    // of its values are listed.
    val vars = blocks.flatMap { it.vars.toList() }.sorted().toIntArray()
    val bits = HashMap<Int, Boolean>()
    val result = ArrayList<IntArray>()
    fun visit(node: IBDD, i: Int) {
      if (node.isZero) return
      if (i == vars.size) {
        // Variables outside the blocks would make the listed tuples wrong.
        check(node.isOne) { "A relation depends on variables outside its blocks" }
        result.add(IntArray(blocks.size) { b ->
          val block = blocks[b]
          // The block's bits are read highest first, then turned from stored pattern back into a
          // number.
          number(block, block.vars.indices.fold(0) { acc, position -> (acc shl 1) or if (bits.getValue(block.vars[position])) 1 else 0 })
        })
        return
      }
      val v = vars[i]
      // If the node does not test v, v is free and both branches continue from the same node.
      val tested = !node.isOne && node.`var` == v
      bits[v] = false
      visit(if (tested) node.low else node, i + 1)
      bits[v] = true
      visit(if (tested) node.high else node, i + 1)
    }
    visit(bdd.node, 0)
    return result
  }

  /** The number of tuples of [bdd] over [blocks] (its support). */
  fun count(bdd: Bdd, blocks: List<Block>): Long = TupleCounter(blocks.flatMap { it.vars.toList() }.sorted()).below(bdd.node, 0)

  private class TupleCounter(private val vars: List<Int>) {
    // Nodes are unique in their manager, so counts are cached by identity.
    private val index = vars.withIndex().associate { (i, v) -> v to i }
    private val memo = IdentityHashMap<IBDD, Long>()

    /** The tuples of [node] over the variables from [from] on. */
    fun below(node: IBDD, from: Int): Long = when {
      node.isZero -> 0L
      // The constant one stands for every pattern of the remaining variables: 2^(vars.size - from)
      // tuples.
      node.isOne -> 1L shl (vars.size - from)
      else -> countFrom(node) shl (index.getValue(node.`var`) - from)
    }

    /** The tuples of [node] over the variables from its own on. */
    private fun countFrom(node: IBDD): Long = memo[node] ?: run {
      // Counts below go from the variable after this node's. Variables a child skips multiply its
      // count by two each.
      val next = index.getValue(node.`var`) + 1
      (below(node.low, next) + below(node.high, next)).also { memo[node] = it }
    }
  }
}
