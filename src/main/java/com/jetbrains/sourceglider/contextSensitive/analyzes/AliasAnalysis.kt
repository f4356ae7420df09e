/*
 * Declares a must-alias dataflow analysis over statements S and variables V. It reads assignment,
 * jump and equality-condition relations and publishes outgoingMustAliased. It keeps two internal
 * (statement, variable, variable) relations as temporaries, which the closure classes read and
 * assign through their reference to this instance.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

class AliasAnalysis : DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.assignmentFromVar
        +jump
        +GlobalInput.unconditionalJump
        +assigned
        +GlobalInput.equalityToVarCondition
        +GlobalInput.conditionalJump
    }

    override val output by Declarations {
        +outgoingMustAliased
    }

    /**
     * Internal rather than private so the closure classes can assign and read it.
     */
    internal val OutgoingMustAliasedCumulative = RmlRelation3<S, V, V>("OutgoingMustAliasedCumulative")
    internal val IncomingMustAliased = RmlRelation3<S, V, V>("IncomingMustAliased")

    override val temp by Declarations {
        +IncomingMustAliased
        +OutgoingMustAliasedCumulative
    }

    override val program by Program {
        // Only outgoingMustAliased and IncomingMustAliased are passed here;
        // OutgoingMustAliasedCumulative is not in this array.
        incrementalize(
            arrayOf<RmlRelation>(outgoingMustAliased, IncomingMustAliased),
            AliasAnalysisProgramClosure2x1(this@AliasAnalysis)
        )
    }
}
