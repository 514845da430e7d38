/*
 * Step holding a list of SeriesVO entries, null until set and kept by reference.
 */
package com.evravan.workflow.vo;

import java.util.List;

public final class ParallelizeVO extends SequenceVO {
	private static final long serialVersionUID = -2353676836084569935L;
	/**
	 * Each SeriesVO carries its own activity list.
	 */
	private List<SeriesVO> seriesActivityList;

	public List<SeriesVO> getSeriesActivityList() {
		return this.seriesActivityList;
	}

	public void setSeriesActivityList(final List<SeriesVO> seriesActivityList) {
		this.seriesActivityList = seriesActivityList;
	}
}
