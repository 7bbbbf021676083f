// Stand-in for the vstb7 SDK's empty argument (the SDK runtime is not here).
package common

object Unit
