/*
 * Resizes and repositions a cover flow, its info panels and a bottom gallery for one of four panel
 * states, portrait or landscape with the gallery open or closed, and then animates the cover flow
 * into place. The constructor resolves every orientation-specific dimension once. updateLayout
 * picks the portrait or landscape values, shrinks the covers to the share of parent height left
 * above an open gallery, and writes sizes only where they differ. updateState runs updateLayout
 * before playAnimation because the open-state layout stores the shrink ratio in scaleFactor, which
 * createAnimation then reads. Animation start and end reach the callback through one shared
 * listener.
 */
package com.lorraro.wefound.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.ebook.widget.BookListAdapter;
import com.lorraro.wefound.widget.GalleryAdapter;
import com.lorraro.widget.CoverFlow;

public class CoverFlowLayoutController
{
  /**
   * Pixel sizes read from resources in the constructor. Each setting comes as a portrait and
   * landscape pair, and updateLayout uses one member of each pair.
   */
  private int portraitCoverWidth = 0;
  private int portraitCoverHeight = 0;
  private int landscapeCoverWidth = 0;
  private int landscapeCoverHeight = 0;
  /**
   * Cover spacing is kept as an unrounded float and is rounded only after scaling in updateLayout.
   */
  private float portraitCoverSpacing = 0.0F;
  private float landscapeCoverSpacing = 0.0F;
  private int portraitInfoBottomMargin = 0;
  private int landscapeInfoBottomMargin = 0;
  private int portraitTitleTextSize = 0;
  private int landscapeTitleTextSize = 0;
  private int portraitAuthorTextSize = 0;
  private int landscapeAuthorTextSize = 0;
  private int portraitEmptyBottomMargin = 0;
  private int landscapeEmptyBottomMargin = 0;
  private int portraitGalleryHeight = 0;
  private int landscapeGalleryHeight = 0;
  private int portraitGalleryItemWidth = 0;
  private int portraitGalleryItemHeight = 0;
  private int landscapeGalleryItemWidth = 0;
  private int landscapeGalleryItemHeight = 0;
  private View parentView;
  private View animatedView;
  private CoverFlow coverFlow;
  private Gallery gallery;
  private BookListAdapter coverFlowAdapter;
  private LinearLayout bookInfoLayout;
  private LinearLayout emptyInfoLayout;
  private GalleryAdapter galleryAdapter;
  /**
   * Ratio used by the scale animation. It is 0.6 until the first open-state layout replaces it
   * with the computed shrink ratio, and closed states leave it at its last value.
   */
  private float scaleFactor = 0.6F;
  private Animation animation;
  /**
   * Package-visible so CoverFlowAnimationListener can read it at each animation event; it may be
   * null.
   */
  CoverFlowAnimationCallback callback;
  /**
   * This one listener instance is attached to every animation that createAnimation builds.
   */
  Animation.AnimationListener animationListener = new CoverFlowAnimationListener(this);

  public CoverFlowLayoutController(Context context, View parentView, View animatedView, CoverFlow coverFlow, Gallery gallery, BookListAdapter coverFlowAdapter, GalleryAdapter galleryAdapter, LinearLayout bookInfoLayout, LinearLayout emptyInfoLayout, CoverFlowAnimationCallback callback)
  {
    // All values are resolved once here; a later change of orientation only switches between these
    // stored pairs.
    Resources res = context.getResources();
    this.portraitCoverWidth = res.getDimensionPixelSize(R.dimen.coverflow_item_image_portrait_width);
    this.portraitCoverHeight = res.getDimensionPixelSize(R.dimen.coverflow_item_image_portrait_height);
    this.landscapeCoverWidth = res.getDimensionPixelSize(R.dimen.coverflow_item_image_orientation_width);
    this.landscapeCoverHeight = res.getDimensionPixelSize(R.dimen.coverflow_item_image_orientation_height);
    this.portraitCoverSpacing = res.getDimension(R.dimen.coverflow_item_image_portrait_space);
    this.landscapeCoverSpacing = res.getDimension(R.dimen.coverflow_item_image_orientation_space);
    this.portraitInfoBottomMargin = res.getDimensionPixelSize(R.dimen.bookinfo_portrait_margin_bottom);
    this.landscapeInfoBottomMargin = res.getDimensionPixelSize(R.dimen.bookinfo_orientation_margin_bottom);
    this.portraitTitleTextSize = res.getDimensionPixelSize(R.dimen.bookinfo_title_portrait_text_size);
    this.landscapeTitleTextSize = res.getDimensionPixelSize(R.dimen.bookinfo_title_orientation_text_size);
    this.portraitAuthorTextSize = res.getDimensionPixelSize(R.dimen.bookinfo_author_portrait_text_size);
    this.landscapeAuthorTextSize = res.getDimensionPixelSize(R.dimen.bookinfo_author_orientation_text_size);
    this.portraitEmptyBottomMargin = res.getDimensionPixelSize(R.dimen.emptyinfo_portrait_margin_bottom);
    this.landscapeEmptyBottomMargin = res.getDimensionPixelSize(R.dimen.emptyinfo_orientation_margin_bottom);
    this.portraitGalleryHeight = res.getDimensionPixelSize(R.dimen.gallery_portratil_height);
    this.landscapeGalleryHeight = res.getDimensionPixelSize(R.dimen.gallery_orientation_height);
    this.portraitGalleryItemWidth = res.getDimensionPixelSize(R.dimen.gallery_item_image_portrait_width);
    this.portraitGalleryItemHeight = res.getDimensionPixelSize(R.dimen.gallery_item_image_portrait_height);
    this.landscapeGalleryItemWidth = res.getDimensionPixelSize(R.dimen.gallery_item_image_orientation_width);
    this.landscapeGalleryItemHeight = res.getDimensionPixelSize(R.dimen.gallery_item_image_orientation_height);
    this.parentView = parentView;
    this.animatedView = animatedView;
    this.coverFlow = coverFlow;
    this.gallery = gallery;
    this.coverFlowAdapter = coverFlowAdapter;
    this.galleryAdapter = galleryAdapter;
    this.bookInfoLayout = bookInfoLayout;
    this.emptyInfoLayout = emptyInfoLayout;
    this.callback = callback;
  }

  /**
   * Builds a scale animation pivoted on the view's horizontal centre and top edge. Opening starts
   * at 1/scaleFactor and settles at 1, so covers the layout has already shrunk first appear at
   * their former size. Closing starts at scaleFactor and grows to 1. Example: with scaleFactor
   * 0.8, opening starts from 1.25 and closing starts from 0.8.
   */
  private void createAnimation(PanelState state)
  {
    switch (state)
    {
    case OPENED_PORTRAIT:
      this.animation = new ScaleAnimation(1.0F / this.scaleFactor, 1.0F, 1.0F / this.scaleFactor, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case CLOSED_PORTRAIT:
      this.animation = new ScaleAnimation(this.scaleFactor / 1.0F, 1.0F, this.scaleFactor / 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case OPENED_LANDSCAPE:
      this.animation = new ScaleAnimation(1.0F / this.scaleFactor, 1.0F, 1.0F / this.scaleFactor, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case CLOSED_LANDSCAPE:
      this.animation = new ScaleAnimation(this.scaleFactor / 1.0F, 1.0F, this.scaleFactor / 1.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    default:
      break;
    }
    // Fill-after keeps the final transform applied once the animation finishes.
    this.animation.setDuration(666L);
    this.animation.setFillAfter(true);
    this.animation.setAnimationListener(this.animationListener);
  }

  private void playAnimation(PanelState state)
  {
    createAnimation(state);
    if (this.animatedView != null)
      this.animatedView.startAnimation(this.animation);
  }

  /**
   * Layout must run first, because for open states it computes the scaleFactor that
   * createAnimation reads.
   */
  public void updateState(PanelState state)
  {
    updateLayout(state);
    playAnimation(state);
  }

  public void updateLayout(PanelState state)
  {
    boolean portrait;
    boolean opened;
    // An unmatched state falls back to closed portrait.
    switch (state)
    {
    case OPENED_PORTRAIT:
      portrait = true;
      opened = true;
      break;
    case CLOSED_PORTRAIT:
      portrait = true;
      opened = false;
      break;
    case OPENED_LANDSCAPE:
      portrait = false;
      opened = true;
      break;
    case CLOSED_LANDSCAPE:
      portrait = false;
      opened = false;
      break;
    default:
      portrait = true;
      opened = false;
      break;
    }
    // Each size comes from the orientation pair. Opening does not change which value is picked; it
    // only scales some of them below.
    int coverWidth;
    if (portrait)
      coverWidth = this.portraitCoverWidth;
    else
      coverWidth = this.landscapeCoverWidth;
    int coverHeight;
    if (portrait)
      coverHeight = this.portraitCoverHeight;
    else
      coverHeight = this.landscapeCoverHeight;
    int infoMargin;
    if (portrait)
      infoMargin = this.portraitInfoBottomMargin;
    else
      infoMargin = this.landscapeInfoBottomMargin;
    int emptyMargin;
    if (portrait)
      emptyMargin = this.portraitEmptyBottomMargin;
    else
      emptyMargin = this.landscapeEmptyBottomMargin;
    int galleryHeight;
    if (portrait)
      galleryHeight = this.portraitGalleryHeight;
    else
      galleryHeight = this.landscapeGalleryHeight;
    int itemWidth;
    if (portrait)
      itemWidth = this.portraitGalleryItemWidth;
    else
      itemWidth = this.landscapeGalleryItemWidth;
    int itemHeight;
    if (portrait)
      itemHeight = this.portraitGalleryItemHeight;
    else
      itemHeight = this.landscapeGalleryItemHeight;
    float scale;
    int coverFlowMargin;
    // with the gallery open, the cover flow shrinks to fit above it
    if (opened)
    {
      // Example: a parent height of 1000 px and a gallery of 200 px give a scale of 0.8. A 300 x
      // 400 cover becomes 240 x 320, and the cover flow's bottom margin becomes 200, which lifts
      // it above the gallery. The int casts truncate.
      int parentHeight = this.parentView.getHeight();
      scale = (float)(parentHeight - galleryHeight) / parentHeight;
      this.scaleFactor = scale;
      coverWidth = (int)(coverWidth * scale);
      coverHeight = (int)(coverHeight * scale);
      coverFlowMargin = 0 + galleryHeight;
      // Only a positive info margin is scaled; a zero or negative margin is left as it is.
      if (infoMargin > 0)
        infoMargin = (int)(infoMargin * scale);
    }
    else
    {
      scale = 1.0F;
      coverFlowMargin = 0;
    }
    // Gallery items follow orientation only and are never scaled. The adapter is refreshed only
    // when a size differs.
    if ((this.galleryAdapter.getItemWidth() != itemWidth) || (this.galleryAdapter.getItemHeight() != itemHeight))
    {
      this.galleryAdapter.setItemWidth(itemWidth);
      this.galleryAdapter.setItemHeight(itemHeight);
      this.galleryAdapter.notifyDataSetChanged();
    }
    // Cover sizes include the open-state scale, so opening or closing alone is enough to trigger
    // this refresh.
    if ((this.coverFlowAdapter.getCoverWidth() != coverWidth) || (this.coverFlowAdapter.getCoverHeight() != coverHeight))
    {
      this.coverFlowAdapter.setCoverWidth(coverWidth);
      this.coverFlowAdapter.setCoverHeight((float)coverHeight);
      // The selected position is saved before notifyDataSetChanged and restored after it, so the
      // same cover stays selected after the resize.
      int selection = this.coverFlow.getSelectedItemPosition();
      float spacing;
      if (portrait)
        spacing = this.portraitCoverSpacing;
      else
        spacing = this.landscapeCoverSpacing;
      // Spacing and depth scale shrink by the same ratio as the covers; when the gallery is closed
      // the scale is 1 and the orientation value is used unchanged.
      this.coverFlow.setSpacing((int)(spacing * scale));
      this.coverFlow.setDepthScale(scale * 1.0F);
      this.coverFlowAdapter.notifyDataSetChanged();
      this.coverFlow.setSelection(selection);
    }
    // The casts expect the cover flow and the empty panel inside RelativeLayouts, and the info
    // panel and the gallery inside LinearLayouts. Each setLayoutParams call runs only when a value
    // differs, since it requests a new layout pass.
    RelativeLayout.LayoutParams coverFlowParams = (RelativeLayout.LayoutParams)this.coverFlow.getLayoutParams();
    if (coverFlowParams.bottomMargin != coverFlowMargin)
    {
      coverFlowParams.bottomMargin = coverFlowMargin;
      this.coverFlow.setLayoutParams(coverFlowParams);
    }
    LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams)this.bookInfoLayout.getLayoutParams();
    if (infoParams.bottomMargin != infoMargin)
    {
      infoParams.bottomMargin = infoMargin;
      this.bookInfoLayout.setLayoutParams(infoParams);
    }
    TextView titleView;
    // If the found view is not a TextView, the cast throws. The exception is printed and becomes
    // null, so the size step is skipped.
    try
    {
      titleView = (TextView)this.bookInfoLayout.findViewById(R.id.book_title);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      titleView = null;
    }
    if (titleView != null)
    {
      float titleSize;
      if (portrait)
        titleSize = this.portraitTitleTextSize;
      else
        titleSize = this.landscapeTitleTextSize;
      // The sizes were read as pixels, so they are applied in pixel units with no second density
      // scaling. Text size follows orientation only, not the open-state ratio.
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
    }
    TextView authorView;
    try
    {
      authorView = (TextView)this.bookInfoLayout.findViewById(R.id.book_author);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      authorView = null;
    }
    if (authorView != null)
    {
      float authorSize;
      if (portrait)
        authorSize = this.portraitAuthorTextSize;
      else
        authorSize = this.landscapeAuthorTextSize;
      authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorSize);
    }
    // The empty-list panel's margin follows orientation only.
    RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams)this.emptyInfoLayout.getLayoutParams();
    if (emptyParams.bottomMargin != emptyMargin)
    {
      emptyParams.bottomMargin = emptyMargin;
      this.emptyInfoLayout.setLayoutParams(emptyParams);
    }
    LinearLayout.LayoutParams galleryParams = (LinearLayout.LayoutParams)this.gallery.getLayoutParams();
    if (galleryParams.height != galleryHeight)
    {
      galleryParams.height = galleryHeight;
      this.gallery.setLayoutParams(galleryParams);
    }
  }
}
