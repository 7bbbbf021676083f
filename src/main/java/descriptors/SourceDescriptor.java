/*
 * Declaration that can also report the source element provider it came from.
 */
package descriptors;

public interface SourceDescriptor extends DeclarationDescriptor {

    SourceElementProvider getSource();
}
