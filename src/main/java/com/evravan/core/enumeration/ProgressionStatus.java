package com.evravan.core.enumeration;

/**
 * Progression of a log-tree node; the constant names are the stored texts "WIP", "Paused" and "Completed".
 */
public enum ProgressionStatus {
	WIP,
	Paused,
	Completed
}
