/*
 * Binds the entries of a BookContent's last chapter, each a BookInfo2, into list rows drawn in one
 * of several styles. loadItems sets items, viewStyle, loadedCount and nextPageKey. createItemView
 * then picks a builder by viewStyle; each builder fetches or creates a ListItemHolder,
 * parseItemInfo sorts the entry's content items into a PageState, and bindCover and bindRating
 * finish the row. loadMore appends placeholderItem, which footerCount counts or removes and
 * getItem hides while loading. Styles 0x06, 0x07, 0x0A and 0x0B fill the activity's own widgets,
 * so notifyDataSetChanged rebinds position 0 for them instead of notifying the list.
 */
package com.lorraro.wefound.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorraro.cnappwefound.R;
import com.lorraro.wefound.model.BookContent;
import com.lorraro.wefound.model.BookInfo2;
import com.lorraro.wefound.model.ChapterEntry;
import com.lorraro.wefound.model.ContentItem;
import com.lorraro.wefound.model.NumberItem;
import com.lorraro.wefound.model.ReferenceItem;
import com.lorraro.wefound.model.Section;
import com.lorraro.wefound.model.TextItem;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 通用的图书列表项适配器
 */
public class ItemListAdapter extends LoadMoreAdapter {
	/**
	 * The last BookContent accepted by loadItems, or null when the data was not a BookContent.
	 * Styles 0x06 and 0x07 read its highlights and first chapter while binding, and loadItems
	 * reads its notes for the next page key.
	 */
	protected BookContent book;
	/**
	 * Rows of the list, each cast to BookInfo2 wherever it is read. A refresh replaces it with the
	 * last chapter's entries, a later page appends with addAll, and loadMore appends the
	 * placeholder at the end.
	 */
	protected List items;
	/**
	 * Holds the rating images for ratings 1 to 5 at index rating minus 1. They are decoded once in
	 * the constructor, and release recycles them and nulls the array.
	 */
	protected Bitmap[] ratingBitmaps;
	/**
	 * Shared by every row that shows a title above a subtitle. Its margins of 4 are in pixels, as
	 * RelativeLayout margins are.
	 */
	protected RelativeLayout.LayoutParams marginLayoutParams;
	/**
	 * Shared by every row that shows only a centred title, through the CENTER_VERTICAL rule added
	 * in initLayoutParams.
	 */
	protected RelativeLayout.LayoutParams centeredLayoutParams;
	/**
	 * Style code that picks both the row builder in createItemView and the layout in
	 * getItemLayoutId. It stays 0x02 until a refreshing loadItems copies the chapter level into
	 * it.
	 */
	protected int viewStyle = 0x02;
	/**
	 * Marker row appended by loadMore. footerCount and getItem recognise it either by identity or
	 * by a case-insensitive match on its name.
	 */
	protected BookInfo2 placeholderItem = new BookInfo2("firefox");
	
	/**
	 * Construct an adapter without any items
	 */
	public ItemListAdapter(Activity context) {
		// The superclass must set context first, because both calls below read resources through
		// it.
		super(context);
		this.initLayoutParams();		
		this.loadRatingBitmaps();
	}
	
	/**
	 * Maps ratings 1 to 5 onto array slots 0 to 4; for example, rating 3 returns ratingBitmaps[2].
	 * Zero, negative values and values above 5 return null, so bindRating then clears the image.
	 */
	private Bitmap getRatingBitmap(int rating) {
		Bitmap result = null;
		switch(rating) {
		case 1:
			result = this.ratingBitmaps[0];
			break;
		case 2:
			result = this.ratingBitmaps[1];
			break;
		case 3:
			result = this.ratingBitmaps[2];
			break;
		case 4:
			result = this.ratingBitmaps[3];
			break;
		case 5:
			result = this.ratingBitmaps[4];
			break;
		default:
			break;
		}
		
		return result;
	}

	/**
	 * Labels one toolbar button from its section and tags the button with that section so the
	 * shared click listener can tell which one was pressed. Only sections of level 10003 take
	 * their label from the row's download status; every other level shows the section title.
	 */
	private void bindToolbarButton(Button button, final BookInfo2 item, Section section) {
		String buttonLabel = section.getTitle();
		// Set before the status below, because setting a click listener makes the button clickable.
		button.setOnClickListener(this.clickListener);
		switch(section.getLevel()) {
		case 10003:
			// Starts at 4, so a null or non-numeric source shows the complete label and leaves the
			// button not clickable. A null item keeps the section title instead.
			int status = 4;
			if (item != null) {
				String statusString = item.getSource();
				if (statusString != null) {
					try {
						status = Integer.valueOf(statusString);
					} catch(Exception err) {}
				}
				
				// For example, a source of "2" selects the downloading label, and status 4 turns
				// off clicks set just above. Codes outside 1 to 5 keep the section title.
				switch(status) {
				case 1:
					buttonLabel = context.getResources().getString(R.string.info_download_waiting);
					break;
				case 2:
					buttonLabel = context.getResources().getString(R.string.info_download_downloading);
					break;
				case 3:
					buttonLabel = context.getResources().getString(R.string.info_download_failure);
					break;
				case 4:
					buttonLabel = context.getResources().getString(R.string.info_download_complete);
					button.setClickable(false);
					break;
				case 5:
					buttonLabel = context.getResources().getString(R.string.info_download_pause);
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		
		button.setText(buttonLabel);
		button.setTag(section);
	}
	
	/**
	 * Decides what the cover slot shows from coverCache, whose entries are SoftReferences keyed by
	 * item name. There are three cases: no url hides both widgets; a cached key shows its bitmap
	 * with no progress bar; an uncached key shows an empty image with the progress bar. A null or
	 * empty cache counts as uncached.
	 */
	private void bindCover(BookInfo2 item, ListItemHolder holder, String coverUrl, boolean fitToScreen) {
		// The cover url is the type 1 text found by parseItemInfo; without it neither image nor
		// progress bar is shown.
		if (coverUrl == null || coverUrl.length() == 0) {
			if (holder.thumbnail != null) {
				holder.thumbnail.setVisibility(View.GONE);
			}
			if (holder.loadingBar != null) {
				holder.loadingBar.setVisibility(View.GONE);
			}
		} else {
			SoftReference reference = null;
			boolean cached = false;
			Bitmap cover = null;
			if (this.coverCache != null && !this.coverCache.isEmpty()) {
				String key = item.getName();
				cached = this.coverCache.containsKey(key);
				if (cached) {
					reference = (SoftReference)this.coverCache.get(key);
					if (reference != null) {
						cover = (Bitmap)reference.get();
						// A collected or recycled bitmap still counts as cached. Its name and
						// cover url go back to the loader to fetch it again, and this pass shows an
						// empty image with no progress bar.
						if (cover == null || cover.isRecycled()) {
							this.requestCover(item.getName(), coverUrl);
							cover = null;
						}
					}
				}
			}
			
			if (cached) {
				if (holder.thumbnail != null) {
					holder.thumbnail.setVisibility(View.VISIBLE);
					// When fitToScreen is set, the shared defaultCover is not drawn and the image
					// is left empty. A key mapped to a null reference also ends here with an empty
					// image.
					if (fitToScreen && cover == this.defaultCover) {
						holder.thumbnail.setImageBitmap(null);
					} else {
						holder.thumbnail.setImageBitmap(cover);
					}
				}
				
				if (holder.loadingBar != null) {
					holder.loadingBar.setVisibility(View.GONE);
				}
			} else {
				// No bitmap is known yet for this name, so the progress bar stands in for the
				// image until the cover is cached and the row is bound again.
				if (holder.thumbnail != null) {
					holder.thumbnail.setVisibility(View.VISIBLE);
					holder.thumbnail.setImageBitmap(null);
				}
				
				if (holder.loadingBar != null) {
					holder.loadingBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Shows the rating image only on an iconRight the builder has already made visible. A builder
	 * that hid it keeps it hidden, and a value of 0 or less hides it here.
	 */
	private void bindRating(ListItemHolder holder, int value) {
		if (holder.iconRight != null) {
			if (value > 0) {
				if (holder.iconRight.getVisibility() == View.VISIBLE) {
					holder.iconRight.setImageBitmap(this.getRatingBitmap(value));
				}
			} else {
				holder.iconRight.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The null check makes repeated calls do nothing until release nulls the array.
	 */
	private void loadRatingBitmaps() {
		if (this.ratingBitmaps == null) {
			this.ratingBitmaps = new Bitmap[5];
			this.ratingBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_rating_1);
			this.ratingBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_rating_2);
			this.ratingBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_rating_3);
			this.ratingBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_rating_4);
			this.ratingBitmaps[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_rating_5);
		}
	}
	
	/**
	 * Each builder calls this before using the params, because release nulls both fields; later
	 * calls rebuild only the ones that are missing.
	 */
	private void initLayoutParams() {
		if (this.marginLayoutParams == null) {
			this.marginLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.marginLayoutParams.leftMargin = 4;
			this.marginLayoutParams.topMargin = 4;
		}
		
		if (this.centeredLayoutParams == null) {
			this.centeredLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.centeredLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		}
	}
	
	/**
	 * 替换现有列表项中与之相同名称（一般是ISBN号）的对象。该方法用于刷新信息项的展示效果。
	 */
	public int replaceItem(BookInfo2 item) {
		// Puts the given item at the position of the first entry with the same name and returns
		// that index. It returns -1 for a null item, a null or empty list, or no match. The list
		// is only changed in place; nothing is redrawn here.
		int index = -1;
		if (item != null && this.items != null) {
			if (this.items.size() == 0) {
				return index;
			}
			
			int listSize = this.items.size();
			BookInfo2 compare;
			for (int i=0; i<listSize; i++) {
				compare = (BookInfo2)this.items.get(i);
				if (compare != null && compare.getName().equals(item.getName())) {
					index =  i;
					this.items.set(index, item);
					break;
				}
			}
		}
		
		return index;
	}
	
	@Override
	protected int footerCount(boolean removePlaceholder) {
		int count = 0;
		if (this.items != null && this.items.size() > 0) {
			int lastIndex = this.items.size() - 1;
			BookInfo2 item = (BookInfo2)this.items.get(lastIndex);
			if (item != null && item.getName() != null) {
				String name = item.getName();
				// A matching name counts as well as identity, so a placeholder-named entry that
				// came from loaded data is also treated as the footer.
				if (item == this.placeholderItem || name.equalsIgnoreCase(this.placeholderItem.getName())) {
					if (removePlaceholder) {
						this.items.remove(lastIndex);
					}
					
					count = 1;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * 创建单个列表项
	 */
	@Override
	public View createItemView(int index, View convertView, ViewGroup parent) {
		View itemView;
		if (convertView == null || convertView.getTag() == null) {
			itemView = this.inflater.inflate(this.getItemLayoutId(), null);
		} else {
			itemView = convertView;
		}
		
		BookInfo2 item;
		if (this.items == null || index < 0 || index >= this.items.size()) {
			item = null;
		} else {
			item = (BookInfo2)this.items.get(index);
			if (item != null) {
				List items = item.getItems();
				if (items == null || items.isEmpty()) {
					item = null;
				}
			}
		}
		
		View target;
		// Any style code not listed here falls through to buildDefaultView.
		switch(this.viewStyle) {
		case 0x01:
			target = this.buildStyle1View(item, itemView);
			break;
			
		case 0x02:
			target = this.buildStyle2View(item, itemView);
			break;
			
		case 0x03:
			target = this.buildStyle3View(item, itemView);
			break;
			
		case 0x04:
			target = this.buildStyle4View(item, itemView);
			break;
			
		case 0x05:
			target = this.buildStyle5View(item, itemView);
			break;
			
		case 0x06:
			target = this.buildStyle6View(item, itemView);
			break;
		
		case 0x07:
			target = this.buildStyle7View(item, itemView);
			break;
			
		case 0x08:
			target = this.buildStyle8View(item, itemView);
			break;
			
		case 0x09:
			target = this.buildStyle9View(item, itemView);
			break;
			
		case 0x0A:
			target = this.buildStyle10View(item, itemView);
			break;
			
		case 0x0B:
			target = this.buildStyle11View(item, itemView);
			break;
			
		case 0x64:
			target = this.buildStyle100View(item, itemView);
			break;
			
		case 0x65:
			target = this.buildStyle101View(item, itemView);
			break;
			
		default:
			target = this.buildDefaultView(item, itemView);
			break;
		}
		
		return target;
	}
	
	/**
	 * 默认样式构造方式
	 */
	protected View buildDefaultView(BookInfo2 item, View itemView) {
		ListItemHolder holder;
		// Without a view the holder is bound to the activity's widgets and is not stored. An
		// untagged view gets a new holder kept in its tag, so later binds skip the findViewById
		// lookups.
		if (itemView == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (itemView.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ListItemHolder)itemView.getTag();
			}
		}
		
		if (item == null) {
			this.clearHolder(holder);
		} else {
			// A fresh PageState for each bind keeps one row's parsed values from leaking into
			// another row.
			PageState state = new PageState();
			this.parseItemInfo(item, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			
			holder.valueText.setVisibility(View.GONE);
			holder.authorText.setVisibility(View.GONE);
			// Made visible before bindRating, which sets an image only on a visible iconRight.
			holder.iconRight.setVisibility(View.VISIBLE);
			holder.subtitleText.setTypeface(null, Typeface.NORMAL);
			// Rebuilds the shared params if release has nulled them, then restores the margin
			// layout that styles 0x04, 0x05 and 0x09 may have replaced on a reused view.
			this.initLayoutParams();
			holder.titleText.setLayoutParams(this.marginLayoutParams);

			String description = item.getDescription();
			if (description != null && description.length() > 0) {
				holder.titleText.setText(description);
				if (firstItem == null || firstItem.getDisplayText() == null) {
					holder.subtitleText.setText("");
				} else {
					holder.subtitleText.setText(firstItem.getDisplayText());
				}
			} else {
				if (firstItem == null || firstItem.getDisplayText() == null) {
					holder.titleText.setText("");
				} else {
					holder.titleText.setText(firstItem.getDisplayText());
				}
				
				if (secondItem == null || secondItem.getDisplayText() == null) {
					holder.subtitleText.setText("");
				} else {
					holder.subtitleText.setText(secondItem.getDisplayText());
				}
			}
			holder.titleText.setVisibility(View.VISIBLE);
			holder.subtitleText.setVisibility(View.VISIBLE);
						
			this.bindCover(item, holder, coverUrl, false);
			this.bindRating(holder, rating);
		}
		
		return itemView;
	}
	
	/**
	 * 如果找到键值对应的对象，必须返回BookInfo实例
	 * 
	 * @see com.lorraro.wefound.widget.LoadMoreAdapter#getItemByKey(java.lang.String)
	 */
	@Override
	public Object getItemByKey(String key) {
		Object result = null;
		if (this.items != null && key != null) {
			for (Object obj : this.items) {
				BookInfo2 item = (BookInfo2)obj;
				if (item != null && key.equals(item.getName())) {
					result = item;
					break;
				}
			}
		}
		
		return result;
	}

	@Override
	public void checkAll() {
		if (this.checkedStates != null && this.items != null) {
			String name;
			Boolean checked;
			for (Object object : this.items) {
				BookInfo2 book = (BookInfo2)object;
				name = book == null ? null : book.getName();
				if (name != null && name.length() > 0) {
					checked = (Boolean)this.checkedStates.get(name);
					if (checked != null && checked) {
						continue;
					}
					
					this.checkedStates.put(name, true);
				}
			}
		}
	}

	/**
	 * 绑定Holder，为一个View查找各个UI元素
	 */
	protected void bindHolder(View view, ListItemHolder holder) {
		if (holder != null) {
			if (view != null) {
				holder.thumbnail = (ImageView)view.findViewById(R.id.item_image);
				holder.loadingBar = (ProgressBar)view.findViewById(R.id.item_progress);
				holder.statusIcon = (ImageView)view.findViewById(R.id.item_status);
				holder.titleText = (TextView)view.findViewById(android.R.id.text1);
				holder.subtitleText = (TextView)view.findViewById(android.R.id.text2);
				holder.authorText = (TextView)view.findViewById(R.id.text3);
				holder.extraText = (TextView)view.findViewById(R.id.text4);
				holder.iconLeft = (ImageView)view.findViewById(R.id.item_anim);
				holder.iconRight = (ImageView)view.findViewById(R.id.item_ratio);
				holder.divider = (ImageView)view.findViewById(R.id.divide);
				holder.valueText = (TextView)view.findViewById(R.id.item_value);
				holder.selectBox = (CheckBox)view.findViewById(R.id.item_checkbox);
				holder.downloadBar = (ProgressBar)view.findViewById(R.id.item_download_progress);
				holder.percentText = (TextView)view.findViewById(R.id.hint_download_progress);
				holder.actionLayout = (LinearLayout)view.findViewById(R.id.item_toolbar);
				holder.infoLayout = (LinearLayout)view.findViewById(R.id.item_info_layout);
				holder.dateText = (TextView)view.findViewById(R.id.item_price);
				holder.countText = (TextView)view.findViewById(R.id.item_download_count);
			} else {
				holder.thumbnail = (ImageView)this.context.findViewById(R.id.item_image);
				holder.loadingBar = (ProgressBar)this.context.findViewById(R.id.item_progress);
				holder.statusIcon = (ImageView)this.context.findViewById(R.id.item_status);
				holder.titleText = (TextView)this.context.findViewById(android.R.id.text1);
				holder.subtitleText = (TextView)this.context.findViewById(android.R.id.text2);
				holder.authorText = (TextView)this.context.findViewById(R.id.text3);
				holder.extraText = (TextView)this.context.findViewById(R.id.text4);
				holder.iconLeft = (ImageView)this.context.findViewById(R.id.item_anim);
				holder.iconRight = (ImageView)this.context.findViewById(R.id.item_ratio);
				holder.divider = (ImageView)this.context.findViewById(R.id.divide);
				holder.valueText = (TextView)this.context.findViewById(R.id.item_value);
				holder.selectBox = (CheckBox)this.context.findViewById(R.id.item_checkbox);
				holder.downloadBar = (ProgressBar)this.context.findViewById(R.id.item_download_progress);
				holder.percentText = (TextView)this.context.findViewById(R.id.hint_download_progress);
				holder.actionLayout = (LinearLayout)this.context.findViewById(R.id.item_toolbar);
				holder.infoLayout = (LinearLayout)this.context.findViewById(R.id.item_info_layout);
				holder.dateText = (TextView)this.context.findViewById(R.id.item_price);
				holder.countText = (TextView)this.context.findViewById(R.id.item_download_count);
			}
			
			// Attaches the check listener to selectBox once, when the holder is built, rather than
			// on every bind.
			this.bindCheckListener(holder.selectBox);
		}
	}
	
	/**
	 * 从一个信息项中获取所需的对象
	 */
	protected void parseItemInfo(BookInfo2 book, ListItemHolder holder, PageState state) {
		if (state == null || book == null) {
			return;
		}
		
		state.firstItem = null;
		state.secondItem = null;
		state.thirdItem = null;
		state.coverUrl = null;
		state.numberValue = 0;
		state.sourceValue = 0;
		
		List items = book.getItems();
		int itemTotal;
		int contentType;
		ContentItem item;
		if (items != null) {
			itemTotal = items.size();
			for (int i=0; i<itemTotal; i++) {
				item = (ContentItem)items.get(i);
				contentType = item.getType();
				// Type 3 entries fill firstItem, then secondItem, then thirdItem. From the third
				// one on, each overwrites thirdItem, so with five references thirdItem holds
				// the fifth. Type 1 and type 2 entries likewise keep only the last one seen.
				if (contentType == ContentItem.REFERENCE_ITEM) {
					if (state.firstItem == null) {
						state.firstItem = (ReferenceItem)item;
					} else {
						if (state.secondItem == null) {
							state.secondItem = (ReferenceItem)item;
						} else {
							state.thirdItem = (ReferenceItem)item;
						}
					}
				} else {
					if (contentType == ContentItem.TEXT_ITEM) {
						state.coverUrl = ((TextItem)item).getKey();
					} else {
						if (contentType == ContentItem.NUMBER_ITEM) {
							// Integer.parseInt is not guarded here, so the number item's value
							// must be numeric text.
							state.numberValue = Integer.parseInt(((NumberItem)item).getValue());
						}
					}
				}
			}
		}
		
		// The source string is read differently by each user. Style 0x65 shows it as a progress
		// percent, style 0x64 checks it as a status code, and bindToolbarButton reads it as a
		// download status. Unparseable text leaves sourceValue at 0.
		String sourceText = book.getSource();
		if (sourceText != null) {
			try {
				state.sourceValue = Integer.valueOf(sourceText);
			} catch(Exception err) {}
		}
		
		// The check box is tagged with the entry's name, and the image widgets with the entry
		// itself, for the listeners set in bindHolder and the style 0x64 and 0x65 builders.
		if (holder != null) {
			this.tagButton(holder.selectBox, book.getName());
			if (holder.thumbnail != null) {
				holder.thumbnail.setTag(book);
			}
			if (holder.iconRight != null) {
				holder.iconRight.setTag(book);
			}
			if (holder.iconLeft != null) {
				holder.iconLeft.setTag(book);
			}
		}
	}
	
	/**
	 * 复位部件属性
	 */
	protected void clearHolder(ListItemHolder holder) {
		if (holder.thumbnail != null) {
			holder.thumbnail.setImageBitmap(null);
		}
		if (holder.loadingBar != null) {
			holder.loadingBar.setVisibility(View.GONE);
		}
		if (holder.statusIcon != null) {
			holder.statusIcon.setVisibility(View.GONE);
		}
		if (holder.titleText != null) {
			holder.titleText.setText(null);
		}
		if (holder.subtitleText != null) {
			holder.subtitleText.setText(null);
		}
		if (holder.authorText != null) {
			holder.authorText.setText(null);
		}
		if (holder.extraText != null) {
			holder.extraText.setText(null);
		}
		if (holder.iconLeft != null) {
			holder.iconLeft.setBackgroundDrawable(null);
		}
		if (holder.iconRight != null) {
			holder.iconRight.setBackgroundDrawable(null);
		}
		if (holder.divider != null) {
			holder.divider.setBackgroundDrawable(null);
		}
		if (holder.valueText != null) {
			holder.valueText.setText(null);
		}		
		if (holder.selectBox != null) {
			holder.selectBox.setChecked(false);
		}
		if (holder.downloadBar != null) {
			holder.downloadBar.setVisibility(View.GONE);
		}
		if (holder.percentText != null) {
			holder.percentText.setVisibility(View.GONE);
		}
		if (holder.actionLayout != null) {
			holder.actionLayout.setVisibility(View.GONE);
		}
		if (holder.infoLayout != null) {
			holder.infoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 加载列表项
	 * 
	 * @see com.lorraro.wefound.widget.LoadMoreAdapter#loadItems(java.lang.Object, boolean)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean loadItems(Object data, boolean refresh) {
		this.book = null;
		ChapterEntry chapter = null;
		int endPosition = 0;
		if (data != null && data instanceof BookContent) {
			this.book = (BookContent)data;
			if (this.book != null) {
				List<ChapterEntry> entries = this.book.getChapters();
				if (entries != null && entries.size() >= 1) {
					chapter = entries.get(entries.size() - 1);
					// For example, a last chapter ending at position 40 makes loadedCount 40. An
					// end position of 0 or less falls back to countItems.
					endPosition = chapter.getEndPosition();
				}
			}
		}
		
		boolean loadResult;
		List<BookInfo2> newEntries;
		if (refresh) {
			// The old rows are dropped before the chapter check, so a refresh without a chapter
			// ends with items null and returns false.
			if (this.items != null) {
				this.items.clear();
				this.items = null;
			}
			
			if (this.book == null || chapter == null) {
				return false;
			} else {
				this.items = chapter.getEntries();
				// The chapter's level selects the builder for every row and the layout chosen by
				// getItemLayoutId.
				this.viewStyle = chapter.getLevel();
				if (endPosition > 0) {
					this.loadedCount = endPosition;
				} else {
					this.loadedCount = this.countItems();
				}
				// Resets the superclass's record of the last requested page key on every
				// successful refresh.
				this.lastRequestedKey = "-1";
				loadResult = true;
			}
		} else {
			if (chapter == null) {
				newEntries = null;
			} else {
				newEntries = chapter.getEntries();
			}
			
			// With no rows yet, the new page is adopted as the whole list. The result is true only
			// if that leaves at least one row.
			if (this.items == null) {
				if (newEntries != null) {
					this.items = newEntries;
				}
				
				if (this.items == null || this.items.size() == 0) {
					loadResult = false;
				} else {
					loadResult = true;
				}
			} else {
				// Any non-null page counts as loaded, even an empty one.
				if (newEntries != null) {
					this.items.addAll(newEntries);
					loadResult = true;
				} else {
					loadResult = false;
				}
			}
			
			if (endPosition > 0) {
				this.loadedCount = endPosition;
			} else {
				this.loadedCount = this.countItems();
			}
		}
		
		this.nextPageKey = "";
		// nextPageKey stays empty once every loaded item is listed; only a load that leaves more to
		// come fills it.
		if (this.book != null && !this.isAllListed()) {
			boolean addToList = false;
			List<Section> notes = this.book.getNotes();
			if (notes != null) {
				Section section;
				for (Iterator<Section> it = notes.iterator(); it.hasNext();) {
					section = it.next();
					// A note of level 4 carries the next page key, trimmed; only the first such
					// note is used.
					if (section.getLevel() == 4) {
						addToList = true;
						this.nextPageKey = section.getContent();
						if (this.nextPageKey != null) {
							this.nextPageKey = this.nextPageKey.trim();
						}
						break;
					}
				}
			}
			
			// addToList is tested first, so a level-4 note with null content leaves nextPageKey null
			// without reaching length(). Without such a note, an empty nextPageKey becomes the item
			// count as text, for example "20".
			if (!addToList && this.nextPageKey.length() == 0) {
				this.nextPageKey = String.valueOf(this.countItems());
			}
		}
		
		return loadResult;
	}
	
	/**
	 * 样式0x01构造方式
	 */
	protected View buildStyle1View(BookInfo2 item, View itemView) {
		// Style 0x01 has the same layout and bindings as the default style.
		return this.buildDefaultView(item, itemView);
	}

	@Override
	public Object getItemAt(int index) {
		// Goes through getItem, so the placeholder is hidden here as well.
		return this.getItem(index);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected boolean removeEntry(String key) {
		boolean removed = false;
		if (key != null && key.length() != 0 && this.items != null && this.items.size() != 0) {
			BookInfo2 item;
			for (Iterator it = this.items.iterator(); it.hasNext();) {
				item = (BookInfo2)it.next();
				if (item != null && item.getName().equals(key)) {
					removed = true;
					it.remove();
					break;
				}
			}
		}
		
		return removed;
	}

	@Override
	public int findPosition(String key) {
		int position = -1;
		if (this.items != null && this.items.size() != 0 && key != null && key.length() != 0) {
			int i = 0;
			for (Object object : this.items) {
				BookInfo2 book = (BookInfo2)object;
				if (key.equalsIgnoreCase(book.getName())) {
					position = i;
					break;
				}
				
				i++;
			}
		}
		
		return position;
	}

	/**
	 * 默认样式
	 */
	protected View buildStyle2View(BookInfo2 info, View container) {
		// Style 0x02, the starting viewStyle, is drawn by the default builder.
		return this.buildDefaultView(info, container);
	}

	@Override
	public void release() {
		super.release();
		
		if (this.items != null) {
			this.items.clear();
			this.items = null;
		}
		
		this.book = null;
		if (this.ratingBitmaps != null) {
			this.ratingBitmaps[0].recycle();
			this.ratingBitmaps[0] = null;
			
			this.ratingBitmaps[1].recycle();
			this.ratingBitmaps[1] = null;
			
			this.ratingBitmaps[2].recycle();
			this.ratingBitmaps[2] = null;
			
			this.ratingBitmaps[3].recycle();
			this.ratingBitmaps[3] = null;
			
			this.ratingBitmaps[4].recycle();
			this.ratingBitmaps[4] = null;
			
			this.ratingBitmaps = null;
		}
		
		this.placeholderItem = null;
		this.marginLayoutParams = null;
		this.centeredLayoutParams = null;
	}

	/**
	 * 样式0x03构造方式
	 */
	protected View buildStyle3View(BookInfo2 info, View container) {
		// Style 0x03 also uses the default builder.
		return this.buildDefaultView(info, container);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String resolveKey(String currentKey) {
		String key = null;
		if (this.items != null && this.items.size() != 0 && currentKey != null && currentKey.length() != 0) {
			boolean found = false;
			ListIterator iterator = this.items.listIterator(this.items.size());
			BookInfo2 item;
			while(iterator.hasPrevious()) {
				item = (BookInfo2)iterator.previous();
				if (item != null) {
					if (found) {
						key = item.getName();
						break;
					} else if (currentKey.equalsIgnoreCase(item.getName())) {
						found = true;
					}
				}
			}
		}
		
		return key;
	}

	@Override
	public void redraw() {
		this.notifyDataSetChanged();
		// The download style asks for one more refresh after every redraw.
		if (0x65 == this.viewStyle) {
			this.requestRefresh();
		}
	}

	/**
	 * 样式0x04构造方式
	 */
	protected View buildStyle4View(BookInfo2 book, View itemView) {
		ListItemHolder holder;
		if (itemView == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (itemView.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ListItemHolder)itemView.getTag();
			}
		}
		
		if (book == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(book, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;

			// Hidden before bindRating, which then leaves the rating image off for this style.
			holder.iconRight.setVisibility(View.GONE);
			holder.authorText.setVisibility(View.GONE);
			holder.subtitleText.setVisibility(View.GONE);
			this.initLayoutParams();
			holder.titleText.setLayoutParams(this.centeredLayoutParams);
			
			if (secondItem == null) {
				holder.valueText.setText("");
			} else {
				holder.valueText.setText(secondItem.getDisplayText());
			}
			holder.titleText.setText(firstItem == null ? "" : firstItem.getValue());
			holder.valueText.setVisibility(View.VISIBLE);
			holder.titleText.setVisibility(View.VISIBLE);
						
			this.bindCover(book, holder, coverUrl, false);
			this.bindRating(holder, rating);
		}
		
		return itemView;
	}

	@Override
	public void onDataChanged() {
		this.notifyDataSetChanged();
	}
	
	/**
	 * 样式0x05构造方式
	 */
	protected View buildStyle5View(BookInfo2 book, View itemView) {
		ListItemHolder holder;
		if (itemView == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (itemView.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ListItemHolder)itemView.getTag();
			}
		}
		
		if (book == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(book, holder, state);
			ReferenceItem firstItem = state.firstItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			
			holder.iconRight.setVisibility(View.GONE);
			holder.valueText.setVisibility(View.GONE);
			holder.authorText.setVisibility(View.GONE);
			holder.subtitleText.setVisibility(View.GONE);			
			this.initLayoutParams();
			holder.titleText.setLayoutParams(this.centeredLayoutParams);
			holder.titleText.setText(firstItem == null ? "" : firstItem.getValue());
			holder.titleText.setVisibility(View.VISIBLE);	
						
			this.bindCover(book, holder, coverUrl, false);
			this.bindRating(holder, rating);
		}
		
		return itemView;
	}

	@Override
	protected void loadMore() {
		if (this.items != null) {
			this.items.add(this.placeholderItem);
		}
	}

	/**
	 * 样式0x06构造方式，绑定到当前界面上的部件
	 */
	protected View buildStyle6View(BookInfo2 book, View itemView) {
		ListItemHolder holder = new ListItemHolder();
		this.bindHolder(null, holder);
		if (book == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(book, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
						
			this.bindCover(book, holder, coverUrl, true);
			// With no cover url, the texts are centred in the space the cover would take;
			// setGravity replaces the earlier value, so CENTER is what remains.
			if (coverUrl == null || coverUrl.length() == 0) {
				holder.titleText.setGravity(Gravity.FILL);
				holder.titleText.setGravity(Gravity.CENTER);
				holder.subtitleText.setGravity(Gravity.FILL);
				holder.subtitleText.setGravity(Gravity.CENTER);
				if (holder.dateText != null) {
					holder.dateText.setGravity(Gravity.FILL);
					holder.dateText.setGravity(Gravity.CENTER);
				}
				if (holder.countText != null) {
					holder.countText.setGravity(Gravity.FILL);
					holder.countText.setGravity(Gravity.CENTER);
				}
			}
			
			this.bindRating(holder, rating);
			
			List<Section> sections = this.book.getHighlights();
			if (sections != null && sections.size() != 0) {
				// Removes every child except TextViews, so buttons from a previous bind do not
				// pile up.
				for (int i = holder.actionLayout.getChildCount() - 1; i >= 0; i--) {
					if (!(holder.actionLayout.getChildAt(i) instanceof TextView)) {
						holder.actionLayout.removeViewAt(i);
					}
				}
				
				// Buttons go in from index 1, after the first remaining child, so actionLayout
				// must keep at least one TextView. The count rises only when the element holds a
				// button; otherwise the next element takes the same index.
				int visibleCount = 1;
				int sectionTotal = sections.size();
				Section section;
				View childView;
				Button childBtn;
				for (int i = 0; i<sectionTotal; i++) {
					section = (Section)sections.get(i);
					if (section != null) {
						// Each section is handed the row's entry before its button is bound.
						section.pushValue(book);
						
						holder.actionLayout.addView(this.inflater.inflate(R.layout.toolbar_element_layout, null), visibleCount);
						childView = holder.actionLayout.getChildAt(visibleCount);
						if (i == 0) {
							// The first section's element drops its leading margin.
							childView.findViewById(R.id.tool_margin).setVisibility(View.GONE);
						}
						
						childBtn = (Button)childView.findViewById(R.id.tool_btn_id);
						if (childBtn != null) {
							this.bindToolbarButton(childBtn, book, section);
							visibleCount++;
						}
					}
				}
			} else {
				holder.actionLayout.setVisibility(View.GONE);
			}			
			
			if (secondItem == null) {
				holder.authorText.setVisibility(View.GONE);
			} else {
				String label = secondItem.getLabel();
				if (label == null || label.length() == 0) {
					holder.authorText.setVisibility(View.GONE);
				} else {
					holder.authorText.setText(new StringBuilder(label).append(": ").toString());
				}
				
				String value = secondItem.getValue();
				if (value == null) {
					holder.extraText.setText("");
				} else {
					holder.extraText.setText(Html.fromHtml(value.replace("　　", "  ").replace("  ", "<br/>　　")));
				}
			}
			
			if (firstItem != null) {
				// Builds "label: value", or the value alone when the first reference has no label.
				StringBuilder builder = new StringBuilder();
				String label = firstItem.getLabel();
				if (label == null || label.length() == 0) {
					builder.append(firstItem.getValue());
				} else {
					builder.append(label);
					builder.append(": ");
					builder.append(firstItem.getValue());
				}
				
				holder.subtitleText.setText(builder.toString());
			}
			
			String value = book.getDescription();
			if (value == null || value.length() == 0) {
				// With no description, the title falls back to the first chapter's path, so the
				// current book must have at least one chapter.
				value = ((ChapterEntry)this.book.getChapters().get(0)).getPath();
			}
			holder.titleText.setText(value);
			
			if (holder.dateText != null) {
				// dateText and countText exist only in some layouts; each is shown only when its
				// text is non-empty.
				String text = book.getDate();
				if (text == null || text.length() <= 0) {
					holder.dateText.setVisibility(View.GONE);
				} else {
					holder.dateText.setText(text);
					holder.dateText.setVisibility(View.VISIBLE);
				}
			}
			if (holder.countText != null) {
				String text = book.getType();
				if (text == null || text.length() <= 0) {
					holder.countText.setVisibility(View.GONE);
				} else {
					holder.countText.setText(text);
					holder.countText.setVisibility(View.VISIBLE);
				}
			}
		}
		
		// No row view is returned, because the widgets filled belong to the activity.
		return null;
	}

	@Override
	public int getCount() {
		// The count includes the placeholder row when there is one.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		BookInfo2 result;
		if (this.items == null) {
			result = null;
		} else if (position < 0 || position >= this.items.size()) {
			result = null;
		} else {
			// Entries are stored as BookInfo2, so the cast holds for every position in range,
			// including the placeholder.
			result = (BookInfo2)this.items.get(position);
			// The trailing placeholder is returned as null only while loading with items still to
			// come; otherwise it comes back like a normal item. getCount still includes it.
			if (position == (this.items.size() - 1) && this.loading && !this.isAllListed() && result != null) {
				String key = result.getName();
				if ( result == this.placeholderItem || 
					(key != null && key.equalsIgnoreCase(this.placeholderItem.getName()))) {
					result = null;
				}
			}
		}
		
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so a row's id changes when rows are inserted or removed before
		// it.
		return position;
	}
	
	/**
	 * 样式0x07构造方式，绑定到当前界面上的部件
	 */
	protected View buildStyle7View(BookInfo2 book, View itemView) {
		ListItemHolder holder = new ListItemHolder();
		this.bindHolder(null, holder);
		if (book == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(book, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			
			if (secondItem != null) {
				holder.titleText.setGravity(Gravity.FILL);
				holder.titleText.setGravity(Gravity.CENTER);
				holder.subtitleText.setGravity(Gravity.FILL);
				holder.subtitleText.setGravity(Gravity.CENTER);
				
				String label = secondItem.getLabel();
				if (label == null || label.length() == 0) {
					holder.authorText.setVisibility(View.GONE);
				} else {
					holder.authorText.setText(new StringBuilder(label).append(": ").toString());
				}
				
				String value = secondItem.getValue();
				if (value == null) {
					holder.extraText.setText("");
				} else {
					holder.extraText.setText(Html.fromHtml(value.replace("　　", "  ").replace("  ", "<br/>　　")));
				}
								
				if (firstItem != null) {
					StringBuilder builder = new StringBuilder();
					String includeText = firstItem.getLabel();
					if (includeText == null || includeText.length() == 0) {
						builder.append(firstItem.getValue());
					} else {
						builder.append(includeText);
						builder.append(": ");
						builder.append(firstItem.getValue());
					}
					holder.subtitleText.setText(builder.toString());
				}
				
				String description = book.getDescription();
				if (description == null || description.length() == 0) {
					description = ((ChapterEntry)this.book.getChapters().get(0)).getPath();
				}
				holder.titleText.setText(description);
			} else if (firstItem != null) {
				if (holder.infoLayout != null) {
					holder.infoLayout.setVisibility(View.GONE);
				}
				if (holder.divider != null) {
					holder.divider.setVisibility(View.GONE);
				}
				if (holder.authorText != null) {
					holder.authorText.setVisibility(View.GONE);
				}
				if (holder.extraText != null) {
					String value = firstItem.getValue();
					if (value == null) {
						holder.extraText.setText("");
					} else {
						holder.extraText.setText(Html.fromHtml(value.replace("　　", "  ").replace("  ", "<br/>　　")));
					}
					
					// The body sits in a ScrollView; scrolling it back to the top makes new text
					// start at its beginning.
					View parent = (View)holder.extraText.getParent();
					if (parent != null && parent instanceof ScrollView) {
						parent.scrollTo(0, 0);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 样式0x08构造方式
	 */
	protected View buildStyle8View(BookInfo2 item, View itemView) {
		ListItemHolder holder;
		if (itemView == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (itemView.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ListItemHolder)itemView.getTag();
			}
		}
		
		if (item == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(item, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			ReferenceItem thirdItem = state.thirdItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			
			holder.authorText.setVisibility(View.GONE);
			holder.iconRight.setVisibility(View.GONE);
			holder.subtitleText.setTypeface(null, Typeface.NORMAL);
			this.initLayoutParams();
			holder.titleText.setLayoutParams(this.marginLayoutParams);

			String description = item.getDescription();
			if (description != null && description.length() > 0) {
				holder.titleText.setText(description);
				holder.subtitleText.setText(firstItem == null ? "" : firstItem.getDisplayText());
			} else {
				holder.titleText.setText(firstItem == null ? "" : firstItem.getDisplayText());
				holder.subtitleText.setText(secondItem == null ? "" : secondItem.getDisplayText());
			}
			holder.titleText.setVisibility(View.VISIBLE);
			holder.subtitleText.setVisibility(View.VISIBLE);
						
			if (thirdItem == null || thirdItem.getDisplayText() == null) {
				holder.valueText.setVisibility(View.GONE);
			} else {
				holder.valueText.setText(thirdItem.getDisplayText());
				holder.valueText.setVisibility(View.VISIBLE);
			}
									
			this.bindCover(item, holder, coverUrl, false);
			this.bindRating(holder, rating);
		}
		
		return itemView;
	}

	/**
	 * 样式0x09构造方式
	 */
	protected View buildStyle9View(BookInfo2 item, View itemView) {
		ListItemHolder holder;
		if (itemView == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (itemView.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(itemView, holder);
				itemView.setTag(holder);
			} else {
				holder = (ListItemHolder)itemView.getTag();
			}
		}
		
		if (item == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(item, holder, state);
			ReferenceItem firstItem = state.firstItem;
			ReferenceItem secondItem = state.secondItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			
			if (secondItem == null || secondItem.getValue() == null) {
				holder.iconRight.setVisibility(View.GONE);
				holder.valueText.setVisibility(View.GONE);
				holder.authorText.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.GONE);
				this.initLayoutParams();
				holder.titleText.setLayoutParams(this.centeredLayoutParams);
				holder.titleText.setText(firstItem == null ? "" : firstItem.getValue());
				holder.titleText.setVisibility(View.VISIBLE);
			} else {
				holder.authorText.setVisibility(View.GONE);
				holder.iconRight.setVisibility(View.GONE);
				holder.valueText.setVisibility(View.GONE);
				
				holder.subtitleText.setTypeface(null, Typeface.NORMAL);
				this.initLayoutParams();
				holder.titleText.setLayoutParams(this.marginLayoutParams);
				holder.subtitleText.setText(secondItem.getValue());
				
				holder.titleText.setText(firstItem.getValue());
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.VISIBLE);			
			}
						
			this.bindCover(item, holder, coverUrl, false);
			this.bindRating(holder, rating);
		}
		
		return itemView;
	}
	
	/**
	 * 样式0x0A构造方式
	 */
	protected View buildStyle10View(BookInfo2 book, View itemView) {
		return this.buildStyle6View(book, itemView);
	}
	
	/**
	 * 样式0xB构造方式
	 */
	protected View buildStyle11View(BookInfo2 book, View itemView) {
		return this.buildStyle6View(book, itemView);
	}

	/**
	 * Read at inflate time. Styles 0x64 and 0x65 each have their own row layout; every other style
	 * uses list_item_layout.
	 */
	protected int getItemLayoutId() {
		int itemStyleId = R.layout.list_item_layout;
		switch(this.viewStyle) {
		case 0x64:
			itemStyleId = R.layout.list_item_book_layout;
			break;
			
		case 0x65:
			itemStyleId = R.layout.list_item_download_layout;
			break;
			
		default:
			break;
		}
		
		return itemStyleId;
	}

	/**
	 * 样式0x64构造方式
	 */
	protected View buildStyle100View(BookInfo2 info, View container) {
		ListItemHolder holder;
		if (container == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (container.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(container, holder);
				if (holder.thumbnail != null && this.clickListener != null) {
					holder.thumbnail.setOnClickListener(this.clickListener);
				}
				container.setTag(holder);
			} else {
				holder = (ListItemHolder)container.getTag();
			}
		}
		
		if (info == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(info, holder, state);
			ReferenceItem firstItem = state.firstItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			
			// Without a check listener the check box is hidden; otherwise it is shown and
			// restoreChecked restores its state from the entry's name.
			if (this.checkListener == null) {
				holder.iconRight.setVisibility(View.GONE);
				holder.authorText.setVisibility(View.GONE);
				holder.selectBox.setVisibility(View.GONE);
				holder.titleText.setText(info.getDescription());
				holder.subtitleText.setText(firstItem.getDisplayText());
				holder.titleText.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.VISIBLE);
			} else {
				holder.iconRight.setVisibility(View.GONE);
				holder.authorText.setVisibility(View.GONE);
				holder.titleText.setText(info.getDescription());
				holder.subtitleText.setText(firstItem.getDisplayText());
				holder.titleText.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.selectBox.setVisibility(View.VISIBLE);
				this.restoreChecked(holder.selectBox, info.getName());
			}
						
			this.bindCover(info, holder, coverUrl, true);
			
			if (holder.statusIcon != null) {
				String statusCode = info.getSource();
				// The status icon shows when the source is null, empty or "0", and is hidden for
				// any other source text.
				if (statusCode == null || statusCode.length() == 0 || statusCode.equalsIgnoreCase("0")) {
					holder.statusIcon.setVisibility(View.VISIBLE);
				} else {
					holder.statusIcon.setVisibility(View.GONE);
				}
			}
			
			this.bindRating(holder, rating);
		}
		
		return container;
	}

	/**
	 * 样式0x65构造方式，展示下载进度与状态
	 */
	protected View buildStyle101View(BookInfo2 info, View container) {
		ListItemHolder holder;
		if (container == null) {
			holder = new ListItemHolder();
			this.bindHolder(null, holder);
		} else {
			if (container.getTag() == null) {
				holder = new ListItemHolder();
				this.bindHolder(container, holder);
				if (holder.thumbnail != null && this.clickListener != null) {
					holder.thumbnail.setOnClickListener(this.clickListener);
				}
				if (this.clickListener != null) {
					if (holder.iconRight != null) {
						holder.iconRight.setOnClickListener(this.clickListener);
					}
					
					if (holder.iconLeft != null) {
						holder.iconLeft.setOnClickListener(this.clickListener);
					}
				}
				container.setTag(holder);
			} else {
				holder = (ListItemHolder)container.getTag();
			}
		}
		
		if (info == null) {
			this.clearHolder(holder);
		} else {
			PageState state = new PageState();
			this.parseItemInfo(info, holder, state);
			ReferenceItem firstItem = state.firstItem;
			String coverUrl = state.coverUrl;
			int rating = state.numberValue;
			int progress = state.sourceValue;
			
			// Progress is drawn only when no check listener is set; in selection mode the bar and
			// the percent text are left as they were.
			if (this.checkListener == null) {
				holder.iconRight.setVisibility(View.GONE);
				holder.titleText.setText(info.getDescription());
				holder.subtitleText.setText(firstItem.getDisplayText());
				holder.titleText.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				if (holder.downloadBar != null) {
					// progress comes from the source string and is shown as a percentage. For
					// example, "42" sets progress 42 and the hint "42%". Zero or unparseable text
					// hides both.
					if (progress > 0) {
						holder.downloadBar.setVisibility(View.VISIBLE);
						holder.downloadBar.setProgress(progress);
						if (holder.percentText != null) {
							holder.percentText.setVisibility(View.VISIBLE);
							holder.percentText.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
						}
					} else {
						holder.downloadBar.setVisibility(View.GONE);
						if (holder.percentText != null) {
							holder.percentText.setVisibility(View.GONE);
						}
					}
				}
			} else {
				holder.iconRight.setVisibility(View.GONE);
				holder.authorText.setVisibility(View.GONE);
				holder.titleText.setText(info.getDescription());
				holder.subtitleText.setText(firstItem.getDisplayText());
				holder.titleText.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.selectBox.setVisibility(View.VISIBLE);
				this.restoreChecked(holder.selectBox, info.getName());
			}
						
			this.bindCover(info, holder, coverUrl, true);
			
			// State 1 shows the waiting icon, 2 an animated icon on the left, 3 the failure icon
			// and 5 the pause icon. State 4 and other positive codes leave both icons unchanged,
			// and a code of 0 or less hides the right icon.
			if (holder.iconRight != null && rating > 0) {
				AnimationDrawable frameAnim;
				switch (rating) {
				case 1:
					holder.iconLeft.setVisibility(View.GONE);
					holder.iconRight.setVisibility(View.VISIBLE);
					holder.iconRight.setBackgroundResource(R.drawable.icon_download_waiting);
					break;
					
				case 2:
					holder.iconRight.setVisibility(View.GONE);
					holder.iconLeft.setVisibility(View.VISIBLE);
					frameAnim = (AnimationDrawable)holder.iconLeft.getBackground();
					// On first bind the animation is only set as the background; a later bind
					// finds it and starts it if it is not running.
					if (frameAnim == null) {
						holder.iconLeft.setBackgroundResource(R.anim.anim_download);				
					} else {
						if (!frameAnim.isRunning()) {
							frameAnim.start();
						}
					}
					break;
					
				case 3:
					holder.iconLeft.setVisibility(View.GONE);
					holder.iconRight.setVisibility(View.VISIBLE);
					holder.iconRight.setBackgroundResource(R.drawable.icon_download_failure);
					break;
				
				case 5:
					holder.iconLeft.setVisibility(View.GONE);
					holder.iconRight.setVisibility(View.VISIBLE);
					holder.iconRight.setBackgroundResource(R.drawable.icon_download_pause);
					break;
					
				default:
					break;
				}
			} else if (holder.iconRight != null) {
				holder.iconRight.setVisibility(View.GONE);
			}
		}
		
		return container;
	}

	@Override
	public void notifyDataSetChanged() {
		// Styles 0x06, 0x07, 0x0A and 0x0B draw into the activity's own widgets, so instead of
		// notifying the list, position 0 is rebound directly with no view or parent.
		switch(this.viewStyle) {
		case 0x06:
		case 0x07:
		case 0x0A:
		case 0x0B:
			// getView is called with no view or parent, and its result is not used.
			this.getView(0, null, null);
			break;
			
		default:
			super.notifyDataSetChanged();
			break;
		}
	}
}
