package com.obratix.lms.app.login

/**
 * Screens set up their views in initUi and their listeners in initListiner.
 */
interface BaseFunctions {
    fun initUi()
    fun initListiner()
}
