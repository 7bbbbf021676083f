/*
 * Module subclass with no data, only a public no-argument constructor.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

public final class UnknownTypeModule extends Module {

    public UnknownTypeModule() {
    }
}
