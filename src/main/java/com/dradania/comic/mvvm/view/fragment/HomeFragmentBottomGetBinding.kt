/*
 * Exposes HomeFragmentBottom's binding to other code in this module.
 */
package com.dradania.comic.mvvm.view.fragment

internal fun HomeFragmentBottom.getBinding() = binding
