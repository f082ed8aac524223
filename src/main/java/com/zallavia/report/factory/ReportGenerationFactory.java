package com.zallavia.report.factory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.zallavia.report.service.ReportGenerator;

/** The report generators of the context, by the name of the report each one computes. */
@Component
public class ReportGenerationFactory {

    private final Map<String, ReportGenerator<?>> generators = new HashMap<>();

    public ReportGenerationFactory(List<ReportGenerator<?>> generators) {
        for (ReportGenerator<?> generator : generators) {
            if (this.generators.putIfAbsent(generator.getReport().name(), generator) != null) {
                throw new IllegalStateException("two generators of report " + generator.getReport());
            }
        }
    }

    /** The generator of the report (a {@link com.zallavia.paracloud.constant.Report} name). */
    public ReportGenerator<?> getReportGenerator(String report) {
        ReportGenerator<?> generator = generators.get(report);
        if (generator == null) {
            throw new IllegalArgumentException("unknown report " + report);
        }
        return generator;
    }
}
