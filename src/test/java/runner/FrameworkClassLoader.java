// Host part: the JVM's system class loader, standing where a phone's boot class path stands. App code that asks
// ClassLoader.getSystemClassLoader() for a framework class (android.*, or the chip maker's com.quicinc.*, whose
// stand-in is in stubs/java) gets the one of the Robolectric sandbox the calling thread runs in, as a phone gives it
// the framework's; everything else loads as before.
package runner;

public final class FrameworkClassLoader extends ClassLoader {
    private final ThreadLocal<Boolean> asking = ThreadLocal.withInitial(() -> false);

    public FrameworkClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        if ((name.startsWith("android.") || name.startsWith("com.quicinc.")) && sandbox != null && sandbox != this && sandbox != getParent() && !asking.get()) {
            asking.set(true);
            try {
                return sandbox.loadClass(name);
            } finally {
                asking.set(false);
            }
        }
        return super.loadClass(name, resolve);
    }
}
