package com.lorraro.wefound.ebook.widget;

import com.lorraro.wefound.widget.PageBase;

/**
 * Adds nothing to PageBase; all behaviour comes from it.
 */
public class DefaultPageWidget extends PageBase {

}
