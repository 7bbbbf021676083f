/*
 * Stateless implementation of DescriptorAware, whose shared instance is held in
 * DescriptorAware.INSTANCE.
 */
package descriptors;

public final class DescriptorAwareImpl implements DescriptorAware {

    public DescriptorAwareImpl() {

    }

}
