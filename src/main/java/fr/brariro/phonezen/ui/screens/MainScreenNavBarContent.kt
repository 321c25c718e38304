package fr.brariro.phonezen.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fr.brariro.phonezen.ui.theme.AppColors

/**
 * Implements the composable RowScope content type so an instance can be passed where a row body is
 * expected; both state holders come from the caller rather than being created here.
 */
internal class MainScreenNavBarContent(
    private val colors: AppColors,
    private val currentScreenDelegate: MutableState<Screen>,
    private val currentRouteDelegate: MutableState<String>,
    ) : @Composable RowScope.() -> Unit {

/**
 * Emits one navigation bar item per screen in navScreens.
 *
 * An item is selected when its screen is the current one and the current route is "main";
 * clicking it makes that screen current and switches the route back to "main".
 */

        @Composable
        override fun invoke(rowScope: RowScope) {
            // Items follow navScreens order; an empty list leaves the bar with no items.
            for (screen in navScreens) {
                // Requiring route "main" means no item is highlighted while another route is
                // shown, even if the current screen is unchanged.
                val selected = getCurrentScreen(currentScreenDelegate) == screen && getCurrentRoute(currentRouteDelegate) == "main"

                // NavigationBarItem is a RowScope extension, so it is called on the passed-in
                // scope.
                rowScope.NavigationBarItem(
                    selected = selected,
                    onClick = { setCurrentScreen(currentScreenDelegate, screen); setCurrentRoute(currentRouteDelegate, "main") },
                    icon = { MainScreenNavIcon(screen, colors, currentScreenDelegate) },
                    label = { MainScreenNavLabel(screen, colors, currentScreenDelegate) },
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
