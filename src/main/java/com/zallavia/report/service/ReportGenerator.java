package com.zallavia.report.service;

public class ReportGenerator {
}
