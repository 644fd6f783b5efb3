/*
 * One menu row: its text, an icon held as an Int, and a type string.
 */
package com.obratix.lms.app.menu

class Menu_model(var txt: String, var icon: Int, var type: String)
