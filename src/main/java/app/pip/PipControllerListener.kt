package app.pip

/**
 * The floating window's close button: puts the game view back without bringing the game forward.
 */
class PipControllerListener(private val manager: PipWindowManager) : () -> Unit {
    override fun invoke() {
        manager.restoreGameView()
    }
}
