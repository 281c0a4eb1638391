package bus;

/**
 * Holds the app's single RxBus.
 */
public final class RxBusProvider {
    private static final RxBus BUS = new RxBus();

    private RxBusProvider() {
    }

    public static RxBus get() {
        return BUS;
    }
}
