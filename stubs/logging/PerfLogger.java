// Stand-in for Firebase Performance's transport logger (logging.PerfLogger, an internal of
// firebase-perf, not on Maven Central). Performance monitoring is not rebuilt here: nothing is
// sent.
package logging;

public class PerfLogger {
}
