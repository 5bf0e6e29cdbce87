// Stand-in for ML Kit's detector resource and its factory.
package detector;

import resource.LazyResource;

public class DetectorResource extends LazyResource {
    public Object instance;
    public Factory factory;

    public interface Factory {
        Object create();
    }
}
