/*
 * Callback that receives the ReadingSettings object once it has been reloaded.
 */
package com.lorraro.wefound.reading.widget;

public interface ItemSelectListener
{
  void onSettingsChanged(ReadingSettings settings);
}
