package com.jetbrains.sourceglider.scripts.rml.dsl.lang

import com.jetbrains.sourceglider.contextSensitive.input.Property
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlAtomicConstExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlAtomicExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBinaryExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlBooleanExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlCondition
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlIfExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlQuantifyExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlRelationExpression
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlUnaryExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlVariableComparisonExpr.AttributeBinOp
import com.jetbrains.sourceglider.scripts.rml.dsl.ast.RmlWhenExpr
import com.jetbrains.sourceglider.scripts.rml.dsl.translator.RmlParseException
import kotlin.reflect.full.createInstance
import kotlin.reflect.jvm.reflect

/**
 * RML DSL を構築するためのヘルパ
 *
 * [varNameGen]: 自動生成された変数名を一意にするための [NameGenerator]
 */
@RmlDslMarker
class ExpressionBuilder(private val varNameGen: NameGenerator) : IConditionBuilder {

    val some: Nothing? = null

    /**
     * 存在量化
     */
    fun <T : RmlDomainType<*>> exist(
        body: (T) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.EXIST, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> exist(
        body: (T1, T2) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.EXIST, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> exist(
        body: (T1, T2, T3) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.EXIST, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> exist(
        body: (T1, T2, T3, T4) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.EXIST, body)

    /**
     * 全称量化
     */
    fun <T : RmlDomainType<*>> forAll(
        body: (T) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.FORALL, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> forAll(
        body: (T1, T2) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.FORALL, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> forAll(
        body: (T1, T2, T3) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.FORALL, body)

    fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> forAll(
        body: (T1, T2, T3, T4) -> RmlRelationExpression
    ): RmlQuantifyExpr = buildRmlQuantifyExpr(RmlQuantifyExpr.QuantifierType.FORALL, body)

    /**
     * [type]で量化を行う [RmlQuantifyExpr] を構築する
     */
    private fun <T : RmlDomainType<*>> buildRmlQuantifyExpr(
        type: RmlQuantifyExpr.QuantifierType, body: (T) -> RmlRelationExpression
    ): RmlQuantifyExpr {
        // Use reflection to obtain the argument name
        val bodyInfo = body.reflect() ?: throw Exception()
        val parameter = bodyInfo.parameters[0]
        val (arg, attrVar) = createArgumentInstance(parameter, varNameGen)

        val variables = listOf(arg).zip(listOf(attrVar)).map { (arg, attr) ->
            RmlQuantifyExpr.Quantifier(attr.name, arg.domainTypeName)
        }

        return RmlQuantifyExpr(type, variables, body(arg as T))
    }

    private fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> buildRmlQuantifyExpr(
        type: RmlQuantifyExpr.QuantifierType, body: (T1, T2) -> RmlRelationExpression
    ): RmlQuantifyExpr {
        // Use reflection to obtain the argument name
        val bodyInfo = body.reflect() ?: throw Exception()
        val parameter1 = bodyInfo.parameters[0]
        val parameter2 = bodyInfo.parameters[1]
        val (arg1, attrVar1) = createArgumentInstance(parameter1, varNameGen)
        val (arg2, attrVar2) = createArgumentInstance(parameter2, varNameGen)

        val variables = listOf(arg1, arg2).zip(listOf(attrVar1, attrVar2)).map { (arg, attr) ->
            RmlQuantifyExpr.Quantifier(attr.name, arg.domainTypeName)
        }

        return RmlQuantifyExpr(type, variables, body(arg1 as T1, arg2 as T2))
    }

    private fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> buildRmlQuantifyExpr(
        type: RmlQuantifyExpr.QuantifierType, body: (T1, T2, T3) -> RmlRelationExpression
    ): RmlQuantifyExpr {
        // Use reflection to obtain the argument name
        val bodyInfo = body.reflect() ?: throw Exception()
        val parameter1 = bodyInfo.parameters[0]
        val parameter2 = bodyInfo.parameters[1]
        val parameter3 = bodyInfo.parameters[2]
        val (arg1, attrVar1) = createArgumentInstance(parameter1, varNameGen)
        val (arg2, attrVar2) = createArgumentInstance(parameter2, varNameGen)
        val (arg3, attrVar3) = createArgumentInstance(parameter3, varNameGen)

        val variables = listOf(arg1, arg2, arg3).zip(listOf(attrVar1, attrVar2, attrVar3)).map { (arg, attr) ->
            RmlQuantifyExpr.Quantifier(attr.name, arg.domainTypeName)
        }

        return RmlQuantifyExpr(type, variables, body(arg1 as T1, arg2 as T2, arg3 as T3))
    }

    private fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> buildRmlQuantifyExpr(
        type: RmlQuantifyExpr.QuantifierType, body: (T1, T2, T3, T4) -> RmlRelationExpression
    ): RmlQuantifyExpr {
        // Use reflection to obtain the argument name
        val bodyInfo = body.reflect() ?: throw Exception()
        val parameter1 = bodyInfo.parameters[0]
        val parameter2 = bodyInfo.parameters[1]
        val parameter3 = bodyInfo.parameters[2]
        val parameter4 = bodyInfo.parameters[3]
        val (arg1, attrVar1) = createArgumentInstance(parameter1, varNameGen)
        val (arg2, attrVar2) = createArgumentInstance(parameter2, varNameGen)
        val (arg3, attrVar3) = createArgumentInstance(parameter3, varNameGen)
        val (arg4, attrVar4) = createArgumentInstance(parameter4, varNameGen)

        val variables = listOf(arg1, arg2, arg3, arg4).zip(listOf(attrVar1, attrVar2, attrVar3, attrVar4)).map { (arg, attr) ->
            RmlQuantifyExpr.Quantifier(attr.name, arg.domainTypeName)
        }

        return RmlQuantifyExpr(type, variables, body(arg1 as T1, arg2 as T2, arg3 as T3, arg4 as T4))
    }


    /**
     * ドメイン型の定数
     */
    inline fun <reified T : RmlDomainType<*>> const_(value: String): T {
        val x = T::class.createInstance()
        x.argument = ConstValue(value)
        return x
    }

    /**
     * [attr]に対応する [RelationArgument] を取得する
     */
    private fun <T : RmlDomainType<*>> getArgument(attr: T?): RelationArgument {
        return if (attr == null) { Underscore() } else { attr.argument }
    }


    /**
     * 1変数の基本リレーション
     */
    operator fun <T : RmlDomainType<*>> RmlRelation1<T>.invoke(
        attr: T?
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr).map { getArgument(it) })
    }

    /**
     * 2変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> RmlRelation2<T1, T2>.invoke(
        attr1: T1?,
        attr2: T2?
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2).map { getArgument(it) })
    }

    /**
     * 3変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> RmlRelation3<T1, T2, T3>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3).map { getArgument(it) })
    }

    /**
     * 4変数の基本リレーション
     */
    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> RmlRelation4<T1, T2, T3, T4>.invoke(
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
    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>, T5 : RmlDomainType<*>> RmlRelation5<T1, T2, T3, T4, T5>.invoke(
        attr1: T1?,
        attr2: T2?,
        attr3: T3?,
        attr4: T4?,
        attr5: T5?,
    ): RmlAtomicExpr {
        return RmlAtomicExpr(name, listOf(attr1, attr2, attr3, attr4, attr5).map { getArgument(it) })
    }

    /**
     * 基本リレーション定数
     */
    operator fun <T1 : RmlDomainType<*>> ConstFalse.invoke(
        arg: T1
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(false, listOf(arg).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> ConstFalse.invoke(
        arg1: T1,
        arg2: T2,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(false, listOf(arg1, arg2).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> ConstFalse.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(false, listOf(arg1, arg2, arg3).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> ConstFalse.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
        arg4: T4,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(false, listOf(arg1, arg2, arg3, arg4).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>, T5 : RmlDomainType<*>> ConstFalse.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
        arg4: T4,
        arg5: T5,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(false, listOf(arg1, arg2, arg3, arg4, arg5).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>> ConstTrue.invoke(
        arg: T1
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(true, listOf(arg).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>> ConstTrue.invoke(
        arg1: T1,
        arg2: T2,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(true, listOf(arg1, arg2).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>> ConstTrue.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(true, listOf(arg1, arg2, arg3).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>> ConstTrue.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
        arg4: T4,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(true, listOf(arg1, arg2, arg3, arg4).map { it.argument })
    }

    operator fun <T1 : RmlDomainType<*>, T2 : RmlDomainType<*>, T3 : RmlDomainType<*>, T4 : RmlDomainType<*>, T5 : RmlDomainType<*>> ConstTrue.invoke(
        arg1: T1,
        arg2: T2,
        arg3: T3,
        arg4: T4,
        arg5: T5,
    ): RmlAtomicConstExpr {
        return RmlAtomicConstExpr(true, listOf(arg1, arg2, arg3, arg4, arg5).map { it.argument })
    }

    /**
     * 変数の比較式
     */
    operator fun RmlVariableComparisonExpr.not(): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(left, right, eqOp.reverse())
    }

    inline infix fun <S : DomainElementType, reified T1 : RmlDomainType<S>> T1.equals(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.EQ)
    }

    inline infix fun <S : DomainElementType, reified T1 : RmlDomainType<S>> T1.less(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.LT)
    }

    inline infix fun <S : DomainElementType, reified T1 : RmlDomainType<S>> T1.greater(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.GT)
    }

    inline infix fun <S : DomainElementType, reified T1 : RmlDomainType<S>> T1.lessEqu(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.LTEQ)
    }

    inline infix fun <S : DomainElementType, reified T1 : RmlDomainType<S>> T1.greaterEqu(
        other: T1
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, AttributeBinOp.GTEQ)
    }

    fun <S : DomainElementType, T1 : RmlDomainType<S>, T2 : RmlDomainType<Property>> T1.compare(
        other: T1,
        op: T2
    ): RmlVariableComparisonExpr {
        return RmlVariableComparisonExpr(argument, other.argument, op.argument)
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
        val trueBranch = builder(ExpressionBuilder(varNameGen))
        return PartialIfExpr(RmlCondition.RelationCondition(condition), trueBranch)
    }

    /**
     * If 式の構築 (else branch)
     */
    fun PartialIfExpr.Else(
        builder: ExpressionBuilder.() -> RmlRelationExpression
    ): RmlIfExpr {
        val falseBranch = builder(ExpressionBuilder(varNameGen))
        return RmlIfExpr(condition, trueBranch, falseBranch)
    }


    class WhenBuilder {
        /**
         * When 式の Default 型分岐
         */
        class DefaultType
        val Default = DefaultType()

        private val branches: MutableList<Pair<RmlCondition, RmlRelationExpression>> = mutableListOf()

        private var defaultExpr: RmlRelationExpression? = null

        infix fun RmlRelationExpression.Then(expr: RmlRelationExpression) {
            branches.add(RmlCondition.RelationCondition(this) to expr)
        }

        infix fun DefaultType.Then(expr: RmlRelationExpression) {
            defaultExpr = expr
        }

        infix fun RmlBooleanExpression.Then(expr: RmlRelationExpression) {
            branches.add(RmlCondition.BooleanCondition(this) to expr)
        }

        fun build(): RmlWhenExpr {
            return RmlWhenExpr(branches, defaultExpr ?: throw RmlParseException("Default branch is not specified in When expression"))
        }
    }

    /**
     * When 式の構築
     */
    fun When(
        builder: WhenBuilder.() -> Unit,
    ): RmlRelationExpression {
        /**
         * [branches]に応じて再帰的に If 式を構築する
         */
        fun buildIfElseExpr(branches: List<Pair<RmlCondition, RmlRelationExpression>>, defaultExpr: RmlRelationExpression): RmlRelationExpression {
            if (branches.isEmpty()) {
                return defaultExpr
            }

            val (cond, expr) = branches[0]
            return when (cond) {
                is RmlCondition.BooleanCondition -> {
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

        val whenExpr = WhenBuilder().apply(builder).build()
        return buildIfElseExpr(whenExpr.branches, whenExpr.defaultExpr)
    }
}
