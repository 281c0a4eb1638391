// Stand-in for the clock that Firebase Performance's Dagger component provides
// (clock.ClockProvider, an internal of firebase-perf, not on Maven Central). Performance monitoring
// is not rebuilt here.
package clock;

public class ClockProvider {
}
