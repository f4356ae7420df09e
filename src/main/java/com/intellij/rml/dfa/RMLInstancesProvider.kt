package com.intellij.rml.dfa

import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple
import com.intellij.rml.dfa.domains.DomainType
import com.intellij.rml.dfa.domains.DomainTypeManager
import com.intellij.rml.dfa.relations.BddRelation
import com.intellij.rml.dfa.relations.BddSpace
import com.intellij.rml.dfa.relations.RelationsRepository
import com.intellij.rml.dfa.relations.TupleRelation
import com.intellij.rml.dfa.scripts.rml.ast.RmlEvaluator
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.translator.RmlStatementBlockTranslator
import com.intellij.rml.dfa.scripts.rml.dsl.translator.RmlStatementTranslator
import com.intellij.rml.dfa.scripts.rml.dsl.translator.VariableManagerInitializer
import com.intellij.rml.dfa.scripts.rml.parser.Context
import com.intellij.rml.dfa.scripts.rml.parser.VariablesManager
import com.intellij.rml.dfa.symtable.SymbolTable
import com.intellij.rml.dfa.ui.IConfigs
import com.jetbrains.cidr.lang.dfa.input.getGlobalInputRelations
import java.io.PrintStream

/**
 * Runs analyses on tuples: [addTuple] gives input tuples (relation name and the attributes' text), [run] evaluates analyses in
 * order, each one's output (and summary) relations becoming inputs of the next, and [getTuples] reads any relation given or
 * computed. Each analysis is translated (RmlStatementTranslator) and evaluated on BDD relations of its own ([BddSpace]) sized
 * to the values known by then: the input tuples' and the program's constants.
 */
class RMLInstancesProvider(
  val options: RMLOptions = RMLOptions(),
  val symbolTable: SymbolTable = SymbolTable(),
  /** Its integer, context and fixed-length domain types are known to every analysis, without an input relation introducing them. */
  val domainTypeManager: DomainTypeManager? = null,
) {
  /**
   * Shares the provider's symbol table, so values added here are the ones the analyses encode.
   */
  val relationsRepository: RelationsRepository = RelationsRepository(symbolTable)

  /** Where print statements write. */
  var out: PrintStream = System.out

  /** The BDD operations of the analyses run so far. */
  var bddOperationsCount: Long = 0
    private set

  /** The most memory (bytes) the BDDs of one analysis took. */
  var bddMemoryPeak: Long = 0
    private set

  /** BDD cache sizes and garbage collection rate, see BDDManagerJavaImpl.init. */
  var bddConfigs: IConfigs? = null

  /**
   * The global relations' domain types are learned before any tuple is added.
   */
  private val globalInputs = getGlobalInputRelations().associateBy { it.name }
    .also { inputs -> inputs.values.forEach { relationsRepository.learnDomainTypes(it.name, it.domains) } }

  // the input values that name a place in the code, by their text: the tuples read give them back with it
  private val locatedAttributes = java.util.concurrent.ConcurrentHashMap<String, Attribute>()

  fun addTuple(tuple: DFATuple) {
    // A later attribute with the same text replaces the earlier one.
    tuple.attributes.forEach { if (it.location != null) locatedAttributes[it.key] = it }
    addTuple(tuple.relation, tuple.attributes.map { it.key })
  }

  /**
   * Values of a global relation are added to the symbol table under its domains. zip stops at the
   * shorter list, so extra attributes add nothing.
   */
  fun addTuple(relationName: String, attributes: List<String>) {
    relationsRepository.addTuple(relationName, attributes)
    // every value of the front end's tuples is known to each analysis: the global tables (InitialAnalysis) cover the program's constants
    globalInputs[relationName]?.let { relation ->
      attributes.zip(relation.domains).forEach { (value, domainName) -> symbolTable.add(domainName, value) }
    }
  }

  fun run(analyses: List<DfaAnalysisSpecification>, cancellation: Cancellation = Cancellation()) {
    analyses.forEach { run(it, cancellation) }
  }

  fun run(analysis: DfaAnalysisSpecification, cancellation: Cancellation = Cancellation()) {
    val program = analysis.buildRmlProgram()
    val manager = VariablesManager()
    // Added before the program is initialised, so the analysis can use these domains without an
    // input relation declaring them.
    domainTypeManager?.let { domains ->
      (domains.integerDomainTypeNames + domains.contextName + domains.fixedBitLength.keys).forEach {
        manager.addDomainType(it, DomainType.createGenericDomainType(it, symbolTable), null)
      }
    }
    val context = Context(manager, symbolTable)
    // The initializer and translation fill the manager's input, output and temp signatures read
    // below.
    VariableManagerInitializer(manager, symbolTable).initialize(program)
    val body = RmlStatementBlockTranslator(context, RmlStatementTranslator(context)).translate(program.body)

    // Every input value reaches the symbol table before the BDD space is built from it. Values
    // added later would have no encoding.
    val inputs = manager.inputRelations.associate { signature ->
      relationsRepository.learnDomainTypes(signature.name, signature.domainTypes.map { it.name })
      val tuples = relationsRepository.getTuples(signature.name)
      tuples.forEach { tuple ->
        require(tuple.size == signature.domainTypes.size) {
          "Tuple $tuple of ${signature.name} has ${tuple.size} attributes, not ${signature.domainTypes.size}"
        }
        tuple.forEachIndexed { i, value -> symbolTable.add(signature.domainTypes[i].name, value) }
      }
      signature.name to tuples
    }

    val signatures = manager.inputRelations + manager.outputRelations + manager.tempRelations
    // Built only now: block sizes follow the symbol table as it stands after the inputs.
    val space = BddSpace(symbolTable, RmlEvaluator.blockCounts(body, signatures), bddConfigs)
    val relations = HashMap<String, BddRelation>()
    signatures.forEach { signature ->
      val domainNames = signature.domainTypes.map { it.name }
      val blocks = space.canonicalBlocks(domainNames)
      // The OR over tuples of each tuple's conjunction "block i = value i". A relation with no
      // tuples is zero, the empty relation.
      val bdd = (inputs[signature.name] ?: emptyList()).fold(space.zero) { acc, tuple ->
        acc or tuple.indices.fold(space.one) { t, i -> t and space.constant(blocks[i], symbolTable.getAttributeInt(domainNames[i], tuple[i])) }
      }
      relations[signature.name] = BddRelation(signature.name, domainNames, bdd, space)
    }

    // The counts are added even when evaluation fails or is cancelled. Outputs are then not
    // stored.
    try {
      RmlEvaluator(space, relations, options.values, out, cancellation).execute(body)
    }
    finally {
      bddOperationsCount += space.manager.operationsCnt
      // The peak is the largest of one analysis, not a sum.
      bddMemoryPeak = maxOf(bddMemoryPeak, space.manager.memoryState.toLong())
    }

    // Outputs go back to the repository as tuples, so the next analysis reads them as inputs.
    manager.outputRelations.forEach { signature ->
      val relation = relations.getValue(signature.name)
      relationsRepository.setRelation(TupleRelation(relation.name, relation.domainTypeNames, relation.tuples, symbolTable))
    }
  }

  /** The distinct tuples of [name] cut to their first [arity] attributes; none if the relation is unknown. */
  fun getTuples(name: String, arity: Int): List<DFATuple> =
    relationsRepository.getTuples(name).map { it.take(arity) }.distinct().map { tuple -> DFATuple(tuple.map { locatedAttributes[it] ?: Attribute(it) }) }
}
