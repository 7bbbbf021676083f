package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

/**
 * A row of the TV guide (module type "epgRow"); its channels come as the module's items.
 */
class EpgRow : Module()
