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

/**
 * Resizes the cover flow, gallery and info views for portrait or landscape with the gallery open
 * or closed, and plays a scale animation between states. All dimensions are read from resources
 * once, at construction.
 */
public class CoverFlowLayoutController
{
  private int portraitCoverWidth = 0;
  private int portraitCoverHeight = 0;
  private int orientationCoverWidth = 0;
  private int orientationCoverHeight = 0;
  private float portraitCoverSpacing = 0.0F;
  private float orientationCoverSpacing = 0.0F;
  private int portraitInfoBottomMargin = 0;
  private int orientationInfoBottomMargin = 0;
  private int portraitTitleTextSize = 0;
  private int orientationTitleTextSize = 0;
  private int portraitAuthorTextSize = 0;
  private int orientationAuthorTextSize = 0;
  private int portraitEmptyBottomMargin = 0;
  private int orientationEmptyBottomMargin = 0;
  private int portraitGalleryHeight = 0;
  private int orientationGalleryHeight = 0;
  private int portraitGalleryItemWidth = 0;
  private int portraitGalleryItemHeight = 0;
  private int orientationGalleryItemWidth = 0;
  private int orientationGalleryItemHeight = 0;
  private View parentView;
  private View animatedView;
  private CoverFlow coverFlow;
  private Gallery gallery;
  private BookListAdapter coverFlowAdapter;
  private LinearLayout bookInfoLayout;
  private LinearLayout emptyInfoLayout;
  private GalleryAdapter galleryAdapter;
  /**
   * Ratio of the open cover size to the closed one. It starts at 0.6 and is replaced by every
   * opened layout. The animations read it.
   */
  private float scaleFactor = 0.6F;
  private Animation animation;
  CoverFlowAnimationCallback callback;
  Animation.AnimationListener animationListener = new CoverFlowAnimationListener(this);

  public CoverFlowLayoutController(Context paramContext, View paramView1, View paramView2, CoverFlow paramCoverFlow, Gallery paramGallery, BookListAdapter paramBookListAdapter, GalleryAdapter paramGalleryAdapter, LinearLayout paramLinearLayout1, LinearLayout paramLinearLayout2, CoverFlowAnimationCallback paramCoverFlowAnimationCallback)
  {
    Resources localResources = paramContext.getResources();
    this.portraitCoverWidth = localResources.getDimensionPixelSize(R.dimen.coverflow_item_image_portrait_width);
    this.portraitCoverHeight = localResources.getDimensionPixelSize(R.dimen.coverflow_item_image_portrait_height);
    this.orientationCoverWidth = localResources.getDimensionPixelSize(R.dimen.coverflow_item_image_orientation_width);
    this.orientationCoverHeight = localResources.getDimensionPixelSize(R.dimen.coverflow_item_image_orientation_height);
    this.portraitCoverSpacing = localResources.getDimension(R.dimen.coverflow_item_image_portrait_space);
    this.orientationCoverSpacing = localResources.getDimension(R.dimen.coverflow_item_image_orientation_space);
    this.portraitInfoBottomMargin = localResources.getDimensionPixelSize(R.dimen.bookinfo_portrait_margin_bottom);
    this.orientationInfoBottomMargin = localResources.getDimensionPixelSize(R.dimen.bookinfo_orientation_margin_bottom);
    this.portraitTitleTextSize = localResources.getDimensionPixelSize(R.dimen.bookinfo_title_portrait_text_size);
    this.orientationTitleTextSize = localResources.getDimensionPixelSize(R.dimen.bookinfo_title_orientation_text_size);
    this.portraitAuthorTextSize = localResources.getDimensionPixelSize(R.dimen.bookinfo_author_portrait_text_size);
    this.orientationAuthorTextSize = localResources.getDimensionPixelSize(R.dimen.bookinfo_author_orientation_text_size);
    this.portraitEmptyBottomMargin = localResources.getDimensionPixelSize(R.dimen.emptyinfo_portrait_margin_bottom);
    this.orientationEmptyBottomMargin = localResources.getDimensionPixelSize(R.dimen.emptyinfo_orientation_margin_bottom);
    this.portraitGalleryHeight = localResources.getDimensionPixelSize(R.dimen.gallery_portratil_height);
    this.orientationGalleryHeight = localResources.getDimensionPixelSize(R.dimen.gallery_orientation_height);
    this.portraitGalleryItemWidth = localResources.getDimensionPixelSize(R.dimen.gallery_item_image_portrait_width);
    this.portraitGalleryItemHeight = localResources.getDimensionPixelSize(R.dimen.gallery_item_image_portrait_height);
    this.orientationGalleryItemWidth = localResources.getDimensionPixelSize(R.dimen.gallery_item_image_orientation_width);
    this.orientationGalleryItemHeight = localResources.getDimensionPixelSize(R.dimen.gallery_item_image_orientation_height);
    this.parentView = paramView1;
    this.animatedView = paramView2;
    this.coverFlow = paramCoverFlow;
    this.gallery = paramGallery;
    this.coverFlowAdapter = paramBookListAdapter;
    this.galleryAdapter = paramGalleryAdapter;
    this.bookInfoLayout = paramLinearLayout1;
    this.emptyInfoLayout = paramLinearLayout2;
    this.callback = paramCoverFlowAnimationCallback;
  }

  /**
   * Opening starts at 1/scaleFactor and shrinks to 1. Closing starts at scaleFactor and grows to
   * 1. Since the layout is already resized, each run plays from the old size to the new one, e.g.
   * s=0.75 opens from 1.33. The pivot is top centre, relative to the view itself.
   */
  private void createAnimation(PanelState paramPanelState)
  {
    switch (paramPanelState)
    {
    case OPENED_PORTRAIT:
      this.animation = new ScaleAnimation(1.0F / this.scaleFactor, 1.0F, 1.0F / this.scaleFactor, 1.0F, 1, 0.5F, 1, 0.0F);
      break;
    case CLOSED_PORTRAIT:
      this.animation = new ScaleAnimation(this.scaleFactor / 1.0F, 1.0F, this.scaleFactor / 1.0F, 1.0F, 1, 0.5F, 1, 0.0F);
      break;
    case OPENED_LANDSCAPE:
      this.animation = new ScaleAnimation(1.0F / this.scaleFactor, 1.0F, 1.0F / this.scaleFactor, 1.0F, 1, 0.5F, 1, 0.0F);
      break;
    case CLOSED_LANDSCAPE:
      this.animation = new ScaleAnimation(this.scaleFactor / 1.0F, 1.0F, this.scaleFactor / 1.0F, 1.0F, 1, 0.5F, 1, 0.0F);
      break;
    default:
      break;
    }
    // Fill-after keeps the view at its final scale once the animation ends.
    this.animation.setDuration(666L);
    this.animation.setFillAfter(true);
    this.animation.setAnimationListener(this.animationListener);
  }

  private void playAnimation(PanelState paramPanelState)
  {
    createAnimation(paramPanelState);
    if (this.animatedView != null)
      this.animatedView.startAnimation(this.animation);
  }

  public void updateState(PanelState paramPanelState)
  {
    // Layout must run first, because it updates scaleFactor, which the animation then reads.
    updateLayout(paramPanelState);
    playAnimation(paramPanelState);
  }

  public void updateLayout(PanelState paramPanelState)
  {
    boolean portrait;
    boolean opened;
    switch (paramPanelState)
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
    // Unknown states fall back to closed portrait.
    default:
      portrait = true;
      opened = false;
      break;
    }
    int coverWidth;
    if (portrait)
      coverWidth = this.portraitCoverWidth;
    else
      coverWidth = this.orientationCoverWidth;
    int coverHeight;
    if (portrait)
      coverHeight = this.portraitCoverHeight;
    else
      coverHeight = this.orientationCoverHeight;
    int infoMargin;
    if (portrait)
      infoMargin = this.portraitInfoBottomMargin;
    else
      infoMargin = this.orientationInfoBottomMargin;
    int emptyMargin;
    if (portrait)
      emptyMargin = this.portraitEmptyBottomMargin;
    else
      emptyMargin = this.orientationEmptyBottomMargin;
    int galleryHeight;
    if (portrait)
      galleryHeight = this.portraitGalleryHeight;
    else
      galleryHeight = this.orientationGalleryHeight;
    int itemWidth;
    if (portrait)
      itemWidth = this.portraitGalleryItemWidth;
    else
      itemWidth = this.orientationGalleryItemWidth;
    int itemHeight;
    if (portrait)
      itemHeight = this.portraitGalleryItemHeight;
    else
      itemHeight = this.orientationGalleryItemHeight;
    float scale;
    int coverFlowMargin;
    // with the gallery open, the cover flow shrinks to fit above it
    if (opened)
    {
      // The parent must already be measured, since getHeight() is 0 before layout. Example: parent
      // 800 and gallery 200 give scale 0.75, so a 300x400 cover becomes 225x300.
      int parentHeight = this.parentView.getHeight();
      scale = (float)(parentHeight - galleryHeight) / parentHeight;
      this.scaleFactor = scale;
      coverWidth = (int)(coverWidth * scale);
      coverHeight = (int)(coverHeight * scale);
      // Lifts the cover flow above the gallery by the gallery's height.
      coverFlowMargin = 0 + galleryHeight;
      // Only a positive margin is scaled.
      if (infoMargin > 0)
        infoMargin = (int)(infoMargin * scale);
    }
    else
    {
      scale = 1.0F;
      coverFlowMargin = 0;
    }
    if ((this.galleryAdapter.getItemWidth() != itemWidth) || (this.galleryAdapter.getItemHeight() != itemHeight))
    {
      this.galleryAdapter.setItemWidth(itemWidth);
      this.galleryAdapter.setItemHeight(itemHeight);
      this.galleryAdapter.notifyDataSetChanged();
    }
    // The adapter is refreshed only when the cover size actually changes. The selected position is
    // saved before the refresh and restored after it.
    if ((this.coverFlowAdapter.getCoverWidth() != coverWidth) || (this.coverFlowAdapter.getCoverHeight() != coverHeight))
    {
      this.coverFlowAdapter.setCoverWidth(coverWidth);
      this.coverFlowAdapter.setCoverHeight((float)coverHeight);
      int selection = this.coverFlow.getSelectedItemPosition();
      float spacing;
      if (portrait)
        spacing = this.portraitCoverSpacing;
      else
        spacing = this.orientationCoverSpacing;
      // Spacing is scaled like the covers, then truncated to whole pixels.
      this.coverFlow.setSpacing((int)(spacing * scale));
      this.coverFlow.setDepthScale(scale * 1.0F);
      this.coverFlowAdapter.notifyDataSetChanged();
      this.coverFlow.setSelection(selection);
    }
    // The cast requires the cover flow to sit in a RelativeLayout. Params are reassigned only on
    // change, because setLayoutParams requests a new layout.
    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.coverFlow.getLayoutParams();
    if (localLayoutParams.bottomMargin != coverFlowMargin)
    {
      localLayoutParams.bottomMargin = coverFlowMargin;
      this.coverFlow.setLayoutParams(localLayoutParams);
    }
    LinearLayout.LayoutParams localLayoutParams1 = (LinearLayout.LayoutParams)this.bookInfoLayout.getLayoutParams();
    if (localLayoutParams1.bottomMargin != infoMargin)
    {
      localLayoutParams1.bottomMargin = infoMargin;
      this.bookInfoLayout.setLayoutParams(localLayoutParams1);
    }
    TextView localTextView1;
    // A missing view gives null. A non-TextView throws on the cast and is treated as missing, so
    // the text size is simply left alone.
    try
    {
      localTextView1 = (TextView)this.bookInfoLayout.findViewById(R.id.book_title);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      localTextView1 = null;
    }
    if (localTextView1 != null)
    {
      float f4;
      if (portrait)
        f4 = this.portraitTitleTextSize;
      else
        f4 = this.orientationTitleTextSize;
      localTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, f4);
    }
    TextView localTextView2;
    try
    {
      localTextView2 = (TextView)this.bookInfoLayout.findViewById(R.id.book_author);
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
      localTextView2 = null;
    }
    if (localTextView2 != null)
    {
      float f5;
      if (portrait)
        f5 = this.portraitAuthorTextSize;
      else
        f5 = this.orientationAuthorTextSize;
      localTextView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, f5);
    }
    // The empty info must sit in a RelativeLayout. The book info and the gallery must sit in a
    // LinearLayout.
    RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams)this.emptyInfoLayout.getLayoutParams();
    if (localLayoutParams2.bottomMargin != emptyMargin)
    {
      localLayoutParams2.bottomMargin = emptyMargin;
      this.emptyInfoLayout.setLayoutParams(localLayoutParams2);
    }
    LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams)this.gallery.getLayoutParams();
    // Gallery height depends only on orientation, not on whether the gallery is open.
    if (localLayoutParams3.height != galleryHeight)
    {
      localLayoutParams3.height = galleryHeight;
      this.gallery.setLayoutParams(localLayoutParams3);
    }
  }
}
