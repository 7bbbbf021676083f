// Stand-in for the vstb7 SDK's player types (the SDK runtime is not here): a player (with or without ads), and
// a player composed around another one, which it hands out as wrappedPlayer().
package player

interface AdPlayer

interface ComposablePlayer : AdPlayer {
    fun wrappedPlayer(): AdPlayer
}
