/*
 * ExpressionBuilder is a Kotlin DSL that turns lambdas, infix calls and operators into RML syntax
 * tree nodes: atomic relation calls, comparisons, AND/OR/NOT/implication, quantifiers, If/Else and
 * When. Quantifiers ask createArgumentInstance for new variables, naming them through varNameGen.
 * Those variables go to the body lambda, and the result is wrapped with the matching quantifier
 * declarations. Nested If and Else branches run on new builders that share the same varNameGen, so
 * names stay unique across scopes. When collects its branches in a WhenBuilder, requires a
 * default, and is then rewritten into a chain of If/Else nodes.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.analyses.binaryExpansion
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAtomicExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBinaryExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlCondition
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlDisableSemiNaiveExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIfExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlOrderExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlQuantifyExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlUnaryExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlWhenExpr
import com.intellij.rml.dfa.scripts.rml.dsl.translator.RmlParseException
import kotlin.reflect.KClass
import kotlin.reflect.full.createInstance

/**
 * RML DSL を構築するためのヘルパ
 *
 * [varNameGen]: 自動生成された変数名を一意にするための [NameGenerator]
 */
@RmlDslMarker
class ExpressionBuilder(private val varNameGen: NameGenerator) : IConditionBuilder {

    /**
     * Because Nothing? is a subtype of every T?, `some` can fill any relation argument position;
     * getArgument turns its null into an Underscore argument.
     */
    val some: Nothing? = null

    /**
     * 存在量化
     */
    inline fun <reified T1 : RmlDomainType> exist(
        crossinline body: (T1) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.EXIST, T1::class) { body(it[0] as T1) }

    /**
     * The bound variables follow the order of the type parameters: T1 is it[0], T2 is it[1], and
     * the quantifier declarations are listed in the same order.
     */
    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType> exist(
        crossinline body: (T1, T2) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.EXIST, T1::class, T2::class) { body(it[0] as T1, it[1] as T2) }

    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType> exist(
        crossinline body: (T1, T2, T3) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.EXIST, T1::class, T2::class, T3::class) {
        body(it[0] as T1, it[1] as T2, it[2] as T3)
    }

    /**
     * The four-variable form is the largest overload; each form only changes how many classes are
     * passed to quantify and how the list is spread back into the lambda.
     */
    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType, reified T4 : RmlDomainType> exist(
        crossinline body: (T1, T2, T3, T4) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.EXIST, T1::class, T2::class, T3::class, T4::class) {
        body(it[0] as T1, it[1] as T2, it[2] as T3, it[3] as T4)
    }

    /**
     * 全称量化
     */
    inline fun <reified T1 : RmlDomainType> forAll(
        crossinline body: (T1) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.FORALL, T1::class) { body(it[0] as T1) }

    /**
     * The same as exist, but with FORALL as the quantifier type, so the generated variables and
     * their order are built the same way.
     */
    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType> forAll(
        crossinline body: (T1, T2) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.FORALL, T1::class, T2::class) { body(it[0] as T1, it[1] as T2) }

    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType> forAll(
        crossinline body: (T1, T2, T3) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.FORALL, T1::class, T2::class, T3::class) {
        body(it[0] as T1, it[1] as T2, it[2] as T3)
    }

    inline fun <reified T1 : RmlDomainType, reified T2 : RmlDomainType, reified T3 : RmlDomainType, reified T4 : RmlDomainType> forAll(
        crossinline body: (T1, T2, T3, T4) -> RmlRelationExpression
    ): RmlQuantifyExpr = quantify(RmlQuantifyExpr.QuantifierType.FORALL, T1::class, T2::class, T3::class, T4::class) {
        body(it[0] as T1, it[1] as T2, it[2] as T3, it[3] as T4)
    }

    /**
     * [type]で量化を行う [RmlQuantifyExpr] を構築する: 量化される変数は [types] の新しい変数
     */
    @PublishedApi
    internal fun quantify(
        type: RmlQuantifyExpr.QuantifierType, vararg types: KClass<out RmlDomainType>, body: (List<RmlDomainType>) -> RmlRelationExpression
    ): RmlQuantifyExpr {
        // createInstance needs a constructor whose parameters are all optional, or it throws; the
        // instance is used only to read domainTypeName, and each type draws a new name from
        // varNameGen.
        val arguments = types.map { createArgumentInstance(it.createInstance().domainTypeName, varNameGen) }
        // Each pair gives the variable's name (attr.name) and its domain type name, which together
        // make one declaration of the quantifier.
        val variables = arguments.map { (arg, attr) -> RmlQuantifyExpr.Quantifier(attr.name, arg.domainTypeName) }
        // The declarations and the values given to body come from the same arguments list, so the
        // variables used in the body are the ones being quantified.
        return RmlQuantifyExpr(type, variables, body(arguments.map { it.first }))
    }


    /**
     * ドメイン型の定数
     */
    inline fun <reified T : RmlDomainType> const(value: String): T {
        // A new domain-type instance is made for each constant, so two constants never share one
        // argument object.
        val x = T::class.createInstance()
        // This replaces the argument the instance was built with by a constant; the type T only
        // decides the domain the constant belongs to.
        x.argument = ConstValue(value)
        return x
    }

    /**
     * [attr]に対応する [RelationArgument] を取得する
     */
    @PublishedApi
    internal fun <T : RmlDomainType> getArgument(attr: T?): RelationArgument {
        // A null attribute becomes an Underscore argument in that position instead of failing;
        // this is the path that `some` takes.
        return if (attr == null) { Underscore() } else { attr.argument }
    }


    /**
     * 1変数の基本リレーション
     */
    operator fun <T : RmlDomainType> RmlRelation1<T>.invoke(
        attr: T?
    ): RmlAtomicExpr {
        // The relation's name is kept, and its one argument is mapped through getArgument, so
        // passing null gives Underscore.
        return RmlAtomicExpr(name, listOf(attr).map { getArgument(it) })
    }

    /**
     * 2変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType, T2 : RmlDomainType> RmlRelation2<T1, T2>.invoke(
        attr1: T1?,
        attr2: T2?
    ): RmlAtomicExpr {
        // Arguments are listed in parameter order, so attr1 goes to the relation's first position,
        // attr2 to the second, and so on; the typed overloads fix the arity at compile time.
        return RmlAtomicExpr(name, listOf(attr1, attr2).map { getArgument(it) })
    }

    /**
     * 3変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType> RmlRelation3<T1, T2, T3>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3).map { getArgument(it) })
    }

    /**
     * 4変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType> RmlRelation4<T1, T2, T3, T4>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
        attr4: T4?,
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3, attr4).map { getArgument(it) })
    }

    /**
     * 5変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType> RmlRelation5<T1, T2, T3, T4, T5>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
        attr4: T4?,
        attr5: T5?,
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3, attr4, attr5).map { getArgument(it) })
    }

    /**
     * 6変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType, T6 : RmlDomainType> RmlRelation6<T1, T2, T3, T4, T5, T6>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
        attr4: T4?,
        attr5: T5?,
        attr6: T6?,
    ): RmlAtomicExpr {
        // The same mapping for six positions; the vararg `invoke(relation, ...)` form below has no
        // such arity or type check.
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3, attr4, attr5, attr6).map { getArgument(it) })
    }

    /**
     * 基本リレーション (関数呼び出しの形: `invoke(relation, a, b)`)
     */
    @JvmName("invokeRelation")
    operator fun invoke(relation: RmlRelation, vararg attrs: RmlDomainType?): RmlAtomicExpr =
        RmlAtomicExpr(relation.name, attrs.map { getArgument(it) })

    /**
     * ブール型の定数
     */
    inline fun <reified T : RmlDomainType> const(value: Boolean): T = const<T>(if (value) DFAConstants.trueValue else DFAConstants.falseValue)

    /**
     * The non-reified form fixes the type to B, so a boolean constant can be written without a
     * type argument.
     */
    @JvmName("constBoolean")
    fun const(value: Boolean): B = const<B>(value)

    /**
     * [b] が真 / 偽
     */
    fun constTrue(b: B): RmlRelationExpression = RmlVariableComparisonExpr(b.argument, const<B>(true).argument, AttributeBinOp.EQ)

    /**
     * constTrue and constFalse each compare b with a new boolean constant using EQ, so the result
     * is a comparison node and not a relation lookup.
     */
    fun constFalse(b: B): RmlRelationExpression = RmlVariableComparisonExpr(b.argument, const<B>(false).argument, AttributeBinOp.EQ)

    /**
     * [b] が真のとき、かつそのときに限り [expr]
     */
    fun equivalent(b: B, expr: RmlRelationExpression): RmlRelationExpression = constTrue(b) * expr + constFalse(b) * !expr

    /**
     * This expands to (b = true AND expr) OR (b = false AND NOT expr). For a tuple where expr
     * holds, only b = true satisfies it; where expr fails, only b = false does.
     */
    @JvmName("equivalentTo")
    infix fun B.equivalent(expr: RmlRelationExpression): RmlRelationExpression = equivalent(this, expr)

    /**
     * コンテキスト [k] の [n] 番目のビットが立っている
     */
    fun binaryExpansion(k: K, n: N): RmlRelationExpression = binaryExpansion(k, n, const<B>(true))

    /**
     * セミナイーブ評価をしない部分式
     */
    fun disableSemiNaive(body: () -> RmlRelationExpression): RmlRelationExpression = RmlDisableSemiNaiveExpr(body())

    /**
     * [expr] の各タプルに番号 [n] (0 から [maxOrder] 未満) を付ける; [relations] で既に付いた番号は使わない
     */
    fun order(expr: RmlRelationExpression, n: N, maxOrder: Int, vararg relations: RmlRelation): RmlRelationExpression =
        RmlOrderExpr(expr, n.argument, maxOrder, relations.map { it.name })

    /**
     * The extension form passes the receiver as expr and spreads the relations vararg back into
     * the function-call form.
     */
    @JvmName("orderThis")
    fun RmlRelationExpression.order(n: N, maxOrder: Int, vararg relations: RmlRelation): RmlRelationExpression =
        order(this, n, maxOrder, *relations)

    /**
     * 変数の比較式
     */
    operator fun RmlVariableComparisonExpr.not(): RmlVariableComparisonExpr {
        // The negation stays a comparison by reversing the operator instead of wrapping it in
        // RmlUnaryExpr. Because its receiver type is more specific, Kotlin picks this not over
        // RmlRelationExpression.not for comparison operands.
        return RmlVariableComparisonExpr(left, right, eqOp.reverse())
    }

    infix fun <T1 : RmlDomainType> T1.equals(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.EQ)
    }

    /**
     * The receiver is the left operand: `a less b` builds a comparison of a's argument with b's
     * argument under LT. Nothing is evaluated at this point.
     */
    infix fun <T1 : RmlDomainType> T1.less(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.LT)
    }

    infix fun <T1 : RmlDomainType> T1.greater(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.GT)
    }

    infix fun <T1 : RmlDomainType> T1.lessEqu(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.LTEQ)
    }

    infix fun <T1 : RmlDomainType> T1.greaterEqu(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.GTEQ)
    }

    /**
     * リレーションの和
     */
    operator fun RmlRelationExpression.plus(
        other: RmlRelationExpression
    ): RmlBinaryExpr =
        RmlBinaryExpr(this, other, RmlBinaryExpr.RelationBinOp.OR)

    /**
     * リレーションの積
     */
    operator fun RmlRelationExpression.times(
        other: RmlRelationExpression
    ): RmlBinaryExpr =
        RmlBinaryExpr(this, other, RmlBinaryExpr.RelationBinOp.AND)

    /**
     * 含意
     */
    infix fun RmlRelationExpression.implies(
        other: RmlRelationExpression
    ): RmlBinaryExpr =
        RmlBinaryExpr(this, other, RmlBinaryExpr.RelationBinOp.IMPLICATE)

    /**
     * リレーションの否定
     */
    operator fun RmlRelationExpression.not(): RmlUnaryExpr =
        RmlUnaryExpr(this, RmlUnaryExpr.RelationUnaryOp.NOT)

    // 関数呼び出しの形: `times(a, b)`, `plus(a, b)`, `not(a)`, `implies(a, b)`
    @JvmName("timesOf")
    fun times(left: RmlRelationExpression, right: RmlRelationExpression): RmlBinaryExpr = left * right

    /**
     * These function-call forms only delegate to the operator forms above, so both spellings give
     * the same nodes.
     */
    @JvmName("plusOf")
    fun plus(left: RmlRelationExpression, right: RmlRelationExpression): RmlBinaryExpr = left + right

    @JvmName("impliesOf")
    fun implies(left: RmlRelationExpression, right: RmlRelationExpression): RmlBinaryExpr = left implies right

    @JvmName("notOf")
    fun not(expr: RmlRelationExpression): RmlUnaryExpr = !expr

    /**
     * 途中まで構築された If 式
     */
    class PartialIfExpr(
        val condition: RmlCondition,
        val trueBranch: RmlRelationExpression,
    )

    /**
     * If 式の構築 (ブール型条件)
     */
    fun If(
        condition: RmlBooleanExpression,
        builder: ExpressionBuilder.() -> RmlRelationExpression
    ): PartialIfExpr {
        /**
         * The branch lambda runs at once on a new builder that shares varNameGen, so variables
         * created inside the branch get names distinct from those outside it.
         */
        val trueBranch = builder(ExpressionBuilder(varNameGen))
        return PartialIfExpr(RmlCondition.BooleanCondition(condition), trueBranch)
    }

    /**
     * If 式の構築 (リレーション型条件)
     */
    fun If(
        condition: RmlRelationExpression,
        builder: ExpressionBuilder.() -> RmlRelationExpression
    ): PartialIfExpr {
        // This is the same as the boolean overload, except that the condition is wrapped as a
        // RelationCondition; the wrapper type records which kind of condition was given.
        val trueBranch = builder(ExpressionBuilder(varNameGen))
        return PartialIfExpr(RmlCondition.RelationCondition(condition), trueBranch)
    }

    /**
     * If 式の構築 (else branch)
     */
    infix fun PartialIfExpr.Else(
        builder: ExpressionBuilder.() -> RmlRelationExpression
    ): RmlIfExpr {
        // The else lambda also runs at once on a new builder with the shared varNameGen. A
        // PartialIfExpr only becomes a full RmlIfExpr once Else is called.
        val falseBranch = builder(ExpressionBuilder(varNameGen))
        return RmlIfExpr(condition, trueBranch, falseBranch)
    }

    /**
     * The function-call form of Else forwards to the infix extension and gives the same RmlIfExpr.
     */
    @JvmName("elseOf")
    fun Else(partialIf: PartialIfExpr, builder: ExpressionBuilder.() -> RmlRelationExpression): RmlIfExpr = partialIf.Else(builder)

    /**
     * If 式の構築 (この式が条件)
     */
    @JvmName("ifThis")
    fun RmlRelationExpression.If(builder: ExpressionBuilder.() -> RmlRelationExpression): PartialIfExpr = If(this, builder)


    /**
     * WhenBuilder collects (condition, expression) pairs in the order Then is called, keeps the
     * default branch apart, and hands both to RmlWhenExpr in build.
     */
    class WhenBuilder {
        /**
         * When 式の Default 型分岐
         */
        class DefaultType
        val Default = DefaultType()
        // Default and default would both get the JVM getter name getDefault; renaming this getter
        // avoids the clash, and both return the same DefaultType instance.
        @get:JvmName("defaultBranch")
        val default: DefaultType get() = Default

        // The order of the branches is kept, and it decides which condition is tested first once
        // the When is rewritten into If/Else.
        private val branches: MutableList<Pair<RmlCondition, RmlRelationExpression>> = mutableListOf()

        // This stays null until `Default Then ...` is called, and build rejects that null.
        private var defaultExpr: RmlRelationExpression? = null

        // A relation condition is wrapped as a RelationCondition; the boolean overload below wraps
        // its condition as a BooleanCondition instead.
        infix fun RmlRelationExpression.Then(expr: RmlRelationExpression) {
            branches.add(RmlCondition.RelationCondition(this) to expr)
        }

        // Each call overwrites the default, so when Default is given more than once, the last
        // expression is used.
        infix fun DefaultType.Then(expr: RmlRelationExpression) {
            defaultExpr = expr
        }

        infix fun RmlBooleanExpression.Then(expr: RmlRelationExpression) {
            branches.add(RmlCondition.BooleanCondition(this) to expr)
        }

        @JvmName("thenOf")
        fun Then(condition: RmlRelationExpression, expr: RmlRelationExpression) = condition.Then(expr)

        @JvmName("thenDefault")
        fun Then(default: DefaultType, expr: RmlRelationExpression) = default.Then(expr)

        fun build(): RmlWhenExpr {
            // A When with no default is refused with RmlParseException, even if it has branches.
            return RmlWhenExpr(branches, defaultExpr ?: throw RmlParseException("Default branch is not specified in When expression"))
        }
    }

    /**
     * [branches]に応じて再帰的に If 式を構築する
     */
    internal fun buildIfElseExpr(branches: List<Pair<RmlCondition, RmlRelationExpression>>, defaultExpr: RmlRelationExpression): RmlRelationExpression {
        // With no branches left, the default expression is returned without any If wrapper.
        if (branches.isEmpty()) {
            return defaultExpr
        }

        // Only the first branch becomes the condition and true side here; the else side is built
        // by a closure object that gets the whole branch list, the default and this builder.
        val (cond, expr) = branches[0]
        // Each kind of condition picks the If overload that wraps it back into the same kind of
        // RmlCondition.
        return when (cond) {
            is RmlCondition.BooleanCondition -> {
                // The branch lambda ignores the new builder it receives and returns the expression
                // that is already built.
                If(cond.expr) {
                    expr
                }.Else(ExpressionBuilderWhenBuildIfElseExprClosure2(branches, defaultExpr, this))
            }
            is RmlCondition.RelationCondition -> {
                If(cond.expr) {
                    expr
                }.Else(ExpressionBuilderWhenBuildIfElseExprClosure4(branches, defaultExpr, this))
            }
        }

    }

    /**
     * When 式の構築
     */
    fun When(
        builder: WhenBuilder.() -> Unit,
    ): RmlRelationExpression {
        // apply runs the user's lambda on a new WhenBuilder, and build then checks that a default
        // was given.
        val whenExpr = WhenBuilder().apply(builder).build()
        // The RmlWhenExpr is not returned; its branches and default are rewritten into If/Else
        // nodes, or the default alone if there are no branches.
        return buildIfElseExpr(whenExpr.branches, whenExpr.defaultExpr)
    }
}
