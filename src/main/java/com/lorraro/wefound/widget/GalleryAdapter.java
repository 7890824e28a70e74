/*
 * Renders each BookInfo2 in the adapter's items as a gallery cell: a fixed-size cover, the 1-based
 * position, the description and the value of the first reference item. cacheCover stores bitmaps
 * by key in a Hashtable created on first use. getView looks covers up by the card's name, so the
 * keys used when caching must match BookInfo2.getName. Recycled views keep their CoverViewHolder
 * in the view tag, and clearHolder blanks every field when there is nothing to show.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.log.AppLog;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.ReferenceItem;

import java.util.Hashtable;
import java.util.List;

/**
 * 图片渲染列表.
 * 用.gallery_item_layout为模板，创建item的View. 缓存图片并绑定到View中.
 */
public class GalleryAdapter extends ItemListAdapter {

	public GalleryAdapter(Activity act) {
		super(act);
	}

	/**
	 * Created on the first cacheCover call; nothing in this class clears it.
	 */
	private Hashtable cache = null;
	
	/**
	 * Cover size in pixels, applied only when a cell is inflated, so changing it affects only
	 * views created afterward.
	 */
	private int itemWidth = 66;
	private int itemHeight = 99;
	
	
	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	protected void clearHolder(CoverViewHolder holder){
		holder.cover.setImageBitmap(null);
		holder.positionText.setText(null);
		holder.titleText.setText(null);
		holder.subtitleText.setText(null);
	}
	
    
    	
	/**
	 * 将一个图片缓存到渲染器数据中
	 * @param key 搜索的关键字
	 * @param image 缓存图片
	 */
	@Override
	public void cacheCover(String key,Bitmap image){
		if(cache == null){
			cache = new Hashtable();
		}
        // Null bitmaps are skipped, since Hashtable rejects null values.
        if(image != null)
		   cache.put(key,image);
	}	

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getItemHeight() {
		return itemHeight;
	}

	/**
	 * 用.gallery_item_layout创建View.
	 */
	@Override
	public View getView(int index,View convertView, ViewGroup parent) {
		CoverViewHolder holder = null;
		View contentView = null;
		if(convertView==null){
			contentView = inflater.inflate(R.layout.gallery_item_layout, null);
			holder = new CoverViewHolder();
			holder.cover = (ImageView)contentView.findViewById(R.id.gallery_item_icon);
			LinearLayout.LayoutParams params = 
				new LinearLayout.LayoutParams(itemWidth,itemHeight);
			holder.cover.setLayoutParams(params);
			holder.positionText = (TextView)contentView.findViewById(R.id.gallery_item_position);
			holder.titleText = (TextView)contentView.findViewById(R.id.gallery_item_title);
			holder.subtitleText = (TextView)contentView.findViewById(R.id.gallery_item_subtitle);
			contentView.setTag(holder);
		}else{
			//可以换个只更新显示的版本
			holder = (CoverViewHolder)convertView.getTag();
			contentView = convertView;
		}
			
		//根据项目的数据类型来决定不同的显示内容
		//设置不同的位图和文本展现给用户
		if(items==null){
			clearHolder(holder);
			return contentView;
		}
		
		//---------取出第index项--------
		if(index < 0 || index >= items.size()){
			clearHolder(holder);
			return contentView;
		}
		
	    // 取出当前位置的对象
		BookInfo2 card =  (BookInfo2)items.get(index);
		if(card == null){
			clearHolder(holder);
			return contentView;
		}
		
		// 取出对象的所有条目
		List contentItems = card.getItems();
		if(contentItems == null || contentItems.isEmpty()){
			clearHolder(holder);
			// A card without content items still shows its position.
			holder.positionText.setText(Integer.toString(index+1));
			AppLog.warn("The wfitem list xml format unexcepted");
			return contentView;
		}
		
		// 取出条目的类型. 并取第一个类型为3的条目
		int itemCount = contentItems.size();
		ContentItem subItem = null;
		ReferenceItem reference = null;
		// The loop keeps the first REFERENCE_ITEM and ignores later ones.
		for (int i=0;i<itemCount;i++) {
			subItem = (ContentItem)contentItems.get(i);
			reference = (subItem.getType() == ContentItem.REFERENCE_ITEM && reference == null) 
					? (ReferenceItem)subItem : reference;
		}
		
		// Position text is index plus one, so index 0 shows 1.
		holder.positionText.setText(Integer.toString(index+1));
		holder.titleText.setText(card.getDescription());
		holder.subtitleText.setText(reference == null ? null : reference.getValue());
   
		//-------------装载图片（绑定到条目）------------
		Bitmap bmp = null;
		if(cache != null && !cache.isEmpty()){
			//在缓存里找
			String key = card.getName();
			bmp = (Bitmap) cache.get(key);
		}
		// Without a cached cover the image is set to null, which clears a bitmap left over from a
		// recycled view.
		if(bmp != null){
			holder.cover.setImageBitmap(bmp);
		}else{
			holder.cover.setImageBitmap(null);
		}
		
		return contentView;
	}
}
