/*
 * A named descriptor with a second name from getContentName and an event.
 */
package descriptors.model;

public interface NamedEventDescriptor extends NamedDescriptor {
    names.ContentIoService getContentName();

    names.Event2 getEvent();
}
