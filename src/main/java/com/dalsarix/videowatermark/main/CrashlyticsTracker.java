package com.dalsarix.videowatermark.main;

/** logging.ErrorLogger under the name the old screens call (CrashlyticsTracker.report). */
public class CrashlyticsTracker extends logging.ErrorLogger {
}
