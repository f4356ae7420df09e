/*
 * Lowers a DSL statement block to a StmtBlock. Its statements are translated in order by the given
 * statement translator and kept in that order under the shared context.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.translator

import com.intellij.rml.dfa.scripts.rml.ast.Stmt
import com.intellij.rml.dfa.scripts.rml.ast.StmtBlock
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock
import com.intellij.rml.dfa.scripts.rml.parser.Context

class RmlStatementBlockTranslator(
    private val context: Context,
    private val statementTranslator: RmlStatementTranslator,
) {
    fun translate(block: RmlStatementBlock): Stmt =
        StmtBlock(block.statements.map(statementTranslator::translate), context)
}
