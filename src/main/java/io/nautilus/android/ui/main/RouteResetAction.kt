/*
 * Click handler that clears the open detail page and then switches the route string: classId 0
 * selects "home", and any other id selects "sub".
 */
package io.nautilus.android.ui.main

import androidx.compose.runtime.MutableState

// 清空当前子页并切换路由：id 0 回 home，其余回 sub。
internal class RouteResetAction(
    private val detailPage: MutableState<String?>,
    private val route: MutableState<String>,
    private val classId: Int
) : () -> Unit {
    /**
     * Both branches set detailPage to null before changing the route; only the route string
     * differs, so classId 6 falls through to else and gives "sub".
     */
    override fun invoke() {
        when (classId) {
            0 -> {
                detailPage.value = null
                route.value = "home"
            }
            else -> {
                detailPage.value = null
                route.value = "sub"
            }
        }
    }
}
