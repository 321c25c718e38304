package fr.brariro.phonezen.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each lambda is built once, on first access to this object, and the same instance serves every
 * composition.
 */
@Suppress("UNCHECKED_CAST", "ObjectPropertyName", "ClassName")
object `ComposableSingletons$ThemeselectorscreenKt` {
    /**
     * Keys must stay distinct within this object; false creates the lambda untracked.
     */
    internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -77074235,
        false,
        `ComposableSingletons$ThemeselectorscreenKt$1`.INSTANCE
    ) as Function2<Composer, Int, Unit>
    internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1972615569,
        false,
        `ComposableSingletons$ThemeselectorscreenKt$2`.INSTANCE
    ) as Function2<Composer, Int, Unit>
    internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
        175014950,
        false,
        `ComposableSingletons$ThemeselectorscreenKt$3`.INSTANCE
    ) as Function2<Composer, Int, Unit>
    internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1927438553,
        false,
        `ComposableSingletons$ThemeselectorscreenKt$4`.INSTANCE
    ) as Function2<Composer, Int, Unit>
}
