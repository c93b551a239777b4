package com.fr.report.web;

/**
 * 全页预览的属性
 */
public class WebView extends WebContent {
}
