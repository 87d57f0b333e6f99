/*
 * Builds the horizontal push/pop and crossfade transitions for Compose AnimatedContent, plus a
 * container that picks the push or pop direction on each state change. PushPopContainer calls
 * pushPopTransform with forward set to whether the new target state is not root. Entering a
 * non-root state therefore slides in as a push, and returning to root slides back as a pop.
 */
package cn.lormenia.datarecovery.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset

// ── 推进/返回与淡入淡出动画时长 ──
private const val PushDurationMillis = 320
private const val FadeDurationMillis = 220

/**
 * 供 [AnimatedContent] 使用的「推进 / 返回」过渡。
 *
 * @param forward 为 true 时新页从右侧推入；为 false 时为返回动画。
 */
@OptIn(ExperimentalAnimationApi::class)
fun <S> AnimatedContentTransitionScope<S>.pushPopTransform(
    forward: Boolean,
): ContentTransform {
    // The slide and the fade share one duration and easing, so offset and alpha reach their ends
    // on the same frame.
    val slideSpec = tween<IntOffset>(
        durationMillis = PushDurationMillis,
        easing = FastOutSlowInEasing,
    )
    val fadeSpec = tween<Float>(
        durationMillis = PushDurationMillis,
        easing = FastOutSlowInEasing,
    )

    // Slide lambdas receive the content width: `it` starts a page a full width to the right, and
    // `-it / 4` uses a quarter width to the left. For example, at 1080 px a pushed page enters
    // from x=1080 while the old page exits to x=-270.
    return if (forward) {
        // 推进：新页从右侧滑入并覆盖；旧页轻度左移消失。
        (slideInHorizontally(slideSpec) { it } + fadeIn(fadeSpec, initialAlpha = 0f)) togetherWith
            (slideOutHorizontally(slideSpec) { -it / 4 } + fadeOut(fadeSpec, targetAlpha = 0f))
    } else {
        // 返回：当前页向右退出；下层页从左侧轻推归位。
        (slideInHorizontally(slideSpec) { -it / 4 } + fadeIn(fadeSpec, initialAlpha = 0f)) togetherWith
            (slideOutHorizontally(slideSpec) { it } + fadeOut(fadeSpec, targetAlpha = 0f))
    }.apply {
        // 推进时新页位于上层，返回时新页位于下层
        targetContentZIndex = if (forward) 1f else 0f
    }
}

/** 轻量淡入淡出。 */
@OptIn(ExperimentalAnimationApi::class)
fun <S> AnimatedContentTransitionScope<S>.fadeThroughTransform(): ContentTransform {
    // Both sides fade over the same 220 ms with no slide, and no z-index is set.
    return fadeIn(animationSpec = tween(FadeDurationMillis)) togetherWith
        fadeOut(animationSpec = tween(FadeDurationMillis))
}

/**
 * 便捷封装：直接渲染内容区域，无需在调用方手写 AnimatedContent。
 * 根页判定由 [isRoot] 决定。
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun <T> PushPopContainer(
    targetState: T,
    isRoot: (T) -> Boolean,
    modifier: Modifier = Modifier,
    label: String = "pushPop",
    content: @Composable (T) -> Unit,
) {
    // Direction depends only on the new state, so moving between two non-root states also animates
    // as a push. The content lambda receives each page's own state, so the exiting page keeps
    // rendering its old state.
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = {
            pushPopTransform(forward = !isRoot(targetState))
        },
        label = label,
    ) { state ->
        content(state)
    }
}
