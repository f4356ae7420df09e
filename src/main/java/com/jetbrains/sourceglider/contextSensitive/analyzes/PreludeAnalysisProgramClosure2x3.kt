/*
 * Defines the functionStatement relation over (M, O, S) through an incrementalize block. The init
 * step seeds it from startStmt. The loop step rebuilds it from the relation's own current value.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.StatementBlockBuilder

internal object PreludeAnalysisProgramClosure2x3 : (IncrementalizeBuilder) -> Unit {

	override fun invoke(incrementalize: IncrementalizeBuilder) {

		// Seeding uses startStmt with its fourth position filled by builder.some, so the seed
		// ignores that column and keeps only (m, o, s).
		incrementalize.init { block: StatementBlockBuilder ->
			block.assign(
				functionStatement,
				{ builder: ExpressionBuilder, m: M, o: O, s: S ->
					builder.invoke(
						GlobalInput.startStmt,
						m,
						o,
						s,
						builder.some
					) as RmlRelationExpression
				}
			)
		}

		// The loop body reads functionStatement, which is the relation it assigns. The existential
		// over s1 takes each (m, o, s1) already in the relation and follows one jump from s1 to
		// s2. Each pass therefore moves statements one jump further along from those reached so
		// far.
		incrementalize.loop { block: StatementBlockBuilder ->
			block.assign(
				functionStatement,
				{ b: ExpressionBuilder, m: M, o: O, s2: S ->
					b.exist { s1: S ->
						b.times(
							b.invoke(
								jump,
								s1,
								s2
							) as RmlRelationExpression,
							b.invoke(
								functionStatement,
								m,
								o,
								s1
							) as RmlRelationExpression
						) as RmlRelationExpression
					} as RmlRelationExpression
				}
			)
		}
	}
}
