package com.lorraro.wefound.widget;

import com.lorraro.wefound.model.ReferenceItem;

/**
 * Package-private holder of what parseItemInfo finds in one list item; numbers start at zero,
 * items unset.
 */
class PageState {
	String coverUrl = null;
	int numberValue =0;
	int sourceValue = 0;
	ReferenceItem firstItem = null;
	ReferenceItem secondItem = null;
	ReferenceItem thirdItem = null;
}
