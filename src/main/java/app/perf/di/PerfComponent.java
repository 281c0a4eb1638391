/*
 * Declares the one accessor through which callers obtain the performance metrics service.
 */
package app.perf.di;

import perfmetrics.PerfMetricsService;

public interface PerfComponent {
  PerfMetricsService getPerfMetricsService();
}
