// Stand-in for the vstb7 SDK's ad-composed player (the SDK runtime is not here): a player whose content is
// interleaved with ads.
package ads

import player.AdPlayer

interface AdComposedPlayer : AdPlayer
