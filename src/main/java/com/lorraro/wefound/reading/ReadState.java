/*
 * Pairs an open book's BookStorage paging engine with its ProgressTracker as two public fields.
 */
package com.lorraro.wefound.reading;

/**
 * 保存一本书的阅读状态
 */
public class ReadState {
	public BookStorage storage;
	public ProgressTracker progress;
}
