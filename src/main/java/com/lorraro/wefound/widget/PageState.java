package com.lorraro.wefound.widget;

import com.lorraro.wefound.model.ReferenceItem;

/**
 * Package-private state holder; counts start at zero, items unset.
 */
class PageState {
	String title = null;
	int itemCount =0;
	int pageCount = 0;
	ReferenceItem firstItem = null;
	ReferenceItem lastItem = null;
	ReferenceItem currentItem = null;
}
