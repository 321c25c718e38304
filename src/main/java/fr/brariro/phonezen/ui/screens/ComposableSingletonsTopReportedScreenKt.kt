package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST", "ObjectPropertyName", "ClassName")
object `ComposableSingletons$TopReportedScreenKt` {
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(
        1544560599,
        false,
        { _: LazyItemScope, composer: Composer, changed: Int ->
            // Nothing changed and recomposition may be skipped
            if ((changed and 0x11) == 16 && composer.skipping) {
                // Reached only when bit 0 of changed is clear, bit 4 is set and the composer is
                // skipping; otherwise the spacer is emitted again.
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    // Uses the same key as the lambda so trace events line up with this group;
                    // traceEventEnd is guarded by the same check.
                    traceEventStart(
                        1544560599, changed, -1,
                        "fr.brariro.phonezen.ui.screens.ComposableSingletons\$TopReportedScreenKt.lambda-1.<anonymous> (TopReportedScreen.kt:119)"
                    )
                }
                // Fixed 24 dp gap; the item scope is ignored.
                val modifier = Modifier.height(24.dp)
                Spacer(modifier, composer, 6)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    ) as Function3<LazyItemScope, Composer, Int, Unit>
}
