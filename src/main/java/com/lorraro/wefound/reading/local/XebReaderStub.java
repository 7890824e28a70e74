package com.lorraro.wefound.reading.local;

import com.lorraro.wefound.reading.xeb.XebReader;

import java.util.List;

/**
 * Overrides XebReader so that handlePen returns null for any range.
 */
public class XebReaderStub extends XebReader {
    @Override
    public List handlePen(int id, int start, int end) {
        return null;
    }
}
