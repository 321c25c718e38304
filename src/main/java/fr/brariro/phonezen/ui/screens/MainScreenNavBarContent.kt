package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import fr.brariro.phonezen.ui.theme.AppColors

/**
 * The bottom bar's row body, called with the bar's RowScope; both state holders come from the
 * caller rather than being created here.
 */
internal class MainScreenNavBarContent(
    private val colors: AppColors,
    private val currentScreenState: MutableState<Screen>,
    private val currentRouteState: MutableState<String>,
    ) {

/**
 * Emits one navigation bar item per screen in navScreens.
 *
 * An item is selected when its screen is the current one and the current route is "main";
 * clicking it makes that screen current and switches the route back to "main".
 */

        @Composable
        operator fun invoke(rowScope: RowScope) {
            // Items follow navScreens order; an empty list leaves the bar with no items.
            for (screen in navScreens) {
                // Requiring route "main" means no item is highlighted while another route is
                // shown, even if the current screen is unchanged.
                val selected = currentScreenState.value == screen && currentRouteState.value == ROUTE_MAIN

                // NavigationBarItem is a RowScope extension, so it is called on the passed-in
                // scope.
                rowScope.NavigationBarItem(
                    selected = selected,
                    onClick = { currentScreenState.value = screen; currentRouteState.value = ROUTE_MAIN },
                    icon = { MainScreenNavIcon(screen, colors, currentScreenState) },
                    label = { MainScreenNavLabel(screen, colors, currentScreenState) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = colors.neonOrange,
                        selectedTextColor = colors.neonOrange,
                        indicatorColor = colors.surfaceVar,
                        unselectedIconColor = colors.textSecond,
                        unselectedTextColor = colors.textSecond,
                    ),
                )
            }
        }
    }

@Composable
internal fun MainScreenNavIcon(screen: Screen, colors: AppColors, currentScreenState: MutableState<Screen>) {
    Icon(screen.icon, null, tint = if (currentScreenState.value == screen) colors.neonOrange else colors.textSecond)
}

@Composable
internal fun MainScreenNavLabel(screen: Screen, colors: AppColors, currentScreenState: MutableState<Screen>) {
    Text(stringResource(screen.titleRes), fontSize = 10.sp,
        color = if (currentScreenState.value == screen) colors.neonOrange else colors.textSecond)
}
