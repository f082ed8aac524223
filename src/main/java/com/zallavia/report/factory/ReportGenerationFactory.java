package com.zallavia.report.factory;

public class ReportGenerationFactory {
}
