package com.lorraro.wefound.reading.local;

import com.lorraro.wefound.reading.xeb.XebReader;

import java.util.List;

/**
 * Overrides XebReader so that handlePen returns null for any point and action.
 */
public class XebReaderStub extends XebReader {
    @Override
    public List handlePen(int x, int y, int action) {
        return null;
    }
}
