/*
 * Non-final Module subclass with no members of its own.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

public class ItemStrip extends Module {
}
