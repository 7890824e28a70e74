package com.lorraro.wefound.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class HotRecommendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BaseFirstPage page;

  HotRecommendItemClickListener(BaseFirstPage paramBaseFirstPage)
  {
    this.page = paramBaseFirstPage;
  }

  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // Opens the tapped recommendation by its adapter position. Taps are ignored until book is set.
    if (this.page.book != null)
      this.page.book.onPageItemClick("page_hotrmd", this.page.rmdAdapter, paramInt);
  }
}
