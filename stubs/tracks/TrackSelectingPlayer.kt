// Stand-in for the vstb7 SDK's track-selecting player (the SDK runtime is not here): a player (DRM streams) that
// selects tracks itself rather than by preferred language.
package tracks

import player.AdPlayer

interface TrackSelectingPlayer : AdPlayer
