/*
 * Module subclass with no fields or behaviour beyond those of Module.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

public final class ContentGrid extends Module {
}
