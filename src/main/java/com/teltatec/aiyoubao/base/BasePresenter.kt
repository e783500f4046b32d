/*
 * Empty open class bounding the presenter type of the MVP base screens.
 */
package com.teltatec.aiyoubao.base

open class BasePresenter {
}
