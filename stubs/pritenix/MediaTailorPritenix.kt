// Stand-in for the vstb7 SDK's Pritenix MediaTailor reporter (the SDK runtime is not here): the class whose
// presence says client-side MediaTailor reporting is built in.
package pritenix

object MediaTailorPritenix
