package com.lorraro.wefound.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class HotRecommendItemClickListener
  implements AdapterView.OnItemClickListener
{
  final BaseFirstPage page;

  HotRecommendItemClickListener(BaseFirstPage page)
  {
    this.page = page;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // Opens the tapped recommendation by its adapter position. Taps are ignored until the
    // presenter is set.
    if (this.page.presenter != null)
      this.page.presenter.onPageItemClick("page_hotrmd", this.page.rmdAdapter, position);
  }
}
