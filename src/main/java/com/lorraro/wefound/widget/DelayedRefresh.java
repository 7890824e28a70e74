/*
 * Runnable that tells the owning loader's renderer its data changed, and does nothing while no
 * renderer is set.
 */
package com.lorraro.wefound.widget;

class DelayedRefresh
  implements Runnable
{
  final BasePageLoader owner;
  
  DelayedRefresh(BasePageLoader owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void run()
  {
    if (this.owner.renderer != null) {
      this.owner.renderer.onDataChanged();
    }
  }
}
