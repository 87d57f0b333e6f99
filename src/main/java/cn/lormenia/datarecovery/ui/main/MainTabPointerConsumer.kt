package cn.lormenia.datarecovery.ui.main

import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes every pointer event for as long as the pointer input is active.
internal val mainTabPointerConsumer =
    PointerInputEventHandler {
        awaitPointerEventScope {
            // Never exits on its own; the loop ends only when the pointer input coroutine is
            // cancelled.
            while (true) {
                val pointerEvent = awaitPointerEvent()
                for (change in pointerEvent.changes) {
                    change.consume()
                }
            }
        }
    }
