package com.lorraro.wefound.ebook.widget;

import com.lorraro.wefound.widget.PageController;

/**
 * Adds nothing to PageController; all behaviour comes from it.
 */
public class DefaultPageWidget extends PageController {

}
