// Stand-in for Flutter's FlutterInjector: one instance that holds the Flutter loader.
package loader;

import startup.AppLoader;

public final class LoaderProvider {
    private static final LoaderProvider INSTANCE = new LoaderProvider();

    public final Object loader = new AppLoader();

    public static LoaderProvider instance() {
        return INSTANCE;
    }
}
