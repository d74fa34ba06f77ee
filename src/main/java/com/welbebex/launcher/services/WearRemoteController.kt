package com.welbebex.launcher.services

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Hands the watch's commands from [WearBridgeServer] to the screens. Nothing is replayed: a
 * command that arrives with no collector is dropped.
 */
object WearRemoteController {
    private val _commands = MutableSharedFlow<WearCommand>(extraBufferCapacity = 16)
    val commands: SharedFlow<WearCommand> = _commands.asSharedFlow()

    /**
     * tryEmit never blocks the socket thread. Its result is ignored, so once 16 commands wait on a
     * slow collector, further ones are lost.
     */
    fun dispatch(command: WearCommand) { _commands.tryEmit(command) }
}
