/*
 * Fills a VariablesManager from a parsed RML program's relation declarations and options. Input
 * declarations are handled first and are the only place where domain types are created, each as a
 * generic type built from the symbol table. Output and temp declarations may only use domain names
 * that some input has introduced. Options are registered after all declarations.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.translator

import com.intellij.rml.dfa.domains.DomainType
import com.intellij.rml.dfa.relations.RelationSignature
import com.intellij.rml.dfa.scripts.rml.DomainTypeReference
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlDeclarationType
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlOption
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlProgram
import com.intellij.rml.dfa.scripts.rml.parser.VariablesManager
import com.intellij.rml.dfa.symtable.SymbolTable

class VariableManagerInitializer(
    private val manager: VariablesManager,
    private val symbolTable: SymbolTable
) {
    /**
     * Declarations must be processed before options, and inputs must be processed before outputs
     * and temps so their domain names resolve.
     */
    @Throws(RmlParseException::class)
    fun initialize(program: RmlProgram) {
        processDeclarations(program)
        processOptions(program)
    }

    private fun processOptions(program: RmlProgram) {
        program.options.forEach {
            // option value types: 1 = int, 2 = boolean
            val type = when (it.type) {
                RmlOption.Type.INT -> 1
                RmlOption.Type.BOOLEAN -> 2
            }
            manager.addOption(
                it.name,
                it.defaultValue,
                type
            )
        }
    }

    @Throws(RmlParseException::class)
    private fun processDeclarations(program: RmlProgram) {
        for (inputDecl in program.inputDeclarations) {
            val domainTypes = ArrayList<DomainType>()
            // The first occurrence of a domain name defines its type; later occurrences, in this
            // or another input, reuse the registered type.
            for (domainName in inputDecl.domainNames) {
                if (manager.containsDomainType(domainName)) {
                    domainTypes.add(manager.getDomainType(domainName))
                } else {
                    val type = DomainType.createGenericDomainType(domainName, symbolTable)
                    manager.addDomainType(
                        domainName,
                        type,
                        DomainTypeReference(inputDecl.relationName, domainTypes.size),
                    )
                    domainTypes.add(type)
                }
            }
            addDeclaration(manager, inputDecl, RmlDeclarationType.INPUT, domainTypes)
        }
        for (outputDecl in program.outputDeclarations) {
            // This overload resolves domain names strictly and never creates a domain type.
            addDeclaration(outputDecl, RmlDeclarationType.OUTPUT)
        }
        for (tempDecl in program.tempDeclarations) {
            addDeclaration(tempDecl, RmlDeclarationType.TEMP)
        }
    }

    @Throws(RmlParseException::class)
    private fun addDeclaration(
        tempDecl: RmlRelationDeclaration, type: RmlDeclarationType
    ) {
        val domainTypes = ArrayList<DomainType>()
        for (domainName in tempDecl.domainNames) {
            // For example, out(C) fails here when C never appeared in any input declaration.
            val domainType = manager.getDomainType(domainName)
                ?: throw RmlParseException("Domain type $domainName must be present in the input relations")
            domainTypes.add(domainType)
        }
        addDeclaration(manager, tempDecl, type, domainTypes)
    }

    private fun addDeclaration(
        manager: VariablesManager,
        decl: RmlRelationDeclaration,
        type: RmlDeclarationType,
        domainTypes: List<DomainType>
    ) {
        // A relation name the manager already holds is rejected, so declaring the same name a
        // second time fails.
        if (manager.containsRelation(decl.relationName)) {
            throw RmlParseException("Redeclared $type relation ${decl.relationName}")
        }
        when (type) {
            RmlDeclarationType.INPUT -> {
                manager.addInputRelation(
                    RelationSignature(
                        decl.relationName,
                        domainTypes.toTypedArray(),
                    )
                )
            }

            RmlDeclarationType.OUTPUT -> {
                // Output relations carry a metadata map whose only entry is a fixed location.
                val metaInfo = hashMapOf<String, String>(
                    "location" to "/Default",
                )
                manager.addOutputRelation(
                    RelationSignature(
                        decl.relationName,
                        domainTypes.toTypedArray(),
                    ),
                    metaInfo,
                )
            }

            RmlDeclarationType.TEMP -> {
                manager.addTempRelation(
                    RelationSignature(
                        decl.relationName,
                        domainTypes.toTypedArray(),
                    )
                )
            }
        }
    }
}
