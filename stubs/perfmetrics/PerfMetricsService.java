// Stand-in for the Firebase Performance service its Dagger component builds
// (perfmetrics.PerfMetricsService, not on Maven Central). Performance monitoring is not rebuilt
// here: the service measures nothing.
package perfmetrics;

public class PerfMetricsService {
}
