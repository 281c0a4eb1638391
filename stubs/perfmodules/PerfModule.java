// Stand-in for the Dagger module of Firebase Performance (perfmodules.PerfModule, not on Maven
// Central): the object the component's factories are built from; it holds nothing here.
package perfmodules;

public class PerfModule {
}
