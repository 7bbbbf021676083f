/*
 * Marker interface that exposes one shared DescriptorAwareImpl instance as an implicitly static
 * constant.
 */
package descriptors;

public interface DescriptorAware {

    DescriptorAwareImpl INSTANCE = new DescriptorAwareImpl();
    
}
